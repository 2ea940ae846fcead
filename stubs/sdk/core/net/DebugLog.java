// Stand-in for the update SDK's core.net.DebugLog: writes through android.util.Log.
package core.net;

import android.util.Log;

public class DebugLog {

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
