// Stand-in for the analytics agent com.analytics.agent.ActivityStatistics (no network): logs via android.util.Log.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class ActivityStatistics {
	private static final String TAG = "ActivityStatistics";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}

	public static void onActivityResume(Context context) {
		onResume(context);
	}

	public static void onActivityPause(Context context) {
		onPause(context);
	}
}
