// Stand-in for the analytics agent com.a.a.f (no network): logs page resume/pause and events via android.util.Log.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class f {
	private static final String TAG = "AnalyticsAgent";

	/** 页面暂停（应用在onPause中调用） */
	public static void a(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}

	/** 页面恢复（应用在onResume中调用） */
	public static void b(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	/** 事件 */
	public static void a(Context context, String event) {
		Log.d(TAG, "event " + event);
	}
}
