package cn.telleto.android.digitize.util;

import android.util.Log;

/**
 * 日志工具，包装android.util.Log
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, Throwable tr) {
		Log.d(tag, String.valueOf(tr), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, String.valueOf(tr), tr);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void debug(String tag, Throwable tr) {
		d(tag, tr);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, Throwable tr) {
		e(tag, tr);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, Throwable tr) {
		d(tag, tr);
	}

	public static void logMessage(String tag, String msg) {
		i(tag, msg);
	}

	public static void logException(String tag, Throwable tr) {
		e(tag, tr);
	}

	public static void print(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void print(String tag, Throwable tr) {
		Log.v(tag, String.valueOf(tr), tr);
	}
}
