// Stand-in for the analytics agent com.stats.agent.ActivityStatistics (no network): logs via android.util.Log.
package com.stats.agent;

import android.content.Context;
import android.util.Log;

public class ActivityStatistics {
	private static final String TAG = "StatsAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}
}
