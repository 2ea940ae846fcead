package cn.telleto.android.digitize.util;

import android.content.Context;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具：本地时间、按服务器校准的时间及格式化
 */
public class TimeUtil {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	/**
	 * 本地时间（毫秒）
	 */
	public static long getLocalTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 服务器时间（毫秒）：取最近一次同步的服务器时间加上此后经过的开机时长，未同步过则用本地时间
	 */
	public static long getServerTimeMillis() {
		AppPreferences prefs = AppPreferences.getInstance();
		long serverTime = prefs.getServerTime();
		long startTime = prefs.getAppStartTime();
		long elapsed = SystemClock.elapsedRealtime();
		if (serverTime > 0 && startTime > 0 && elapsed >= startTime) {
			return serverTime + (elapsed - startTime);
		}
		return getLocalTimeMillis();
	}

	/**
	 * 服务器时间（秒）
	 */
	public static long getServerTimeSeconds() {
		return getServerTimeMillis() / 1000;
	}

	/**
	 * 格式化时间
	 * @param millis 毫秒
	 * @param pattern 格式，null时为yyyy-MM-dd
	 */
	public static String formatDate(long millis, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern);
		return format.format(new Date(millis));
	}

	/**
	 * 按格式输出当前（服务器）时间
	 */
	public static String formatNow(String pattern) {
		return formatDate(getServerTimeMillis(), pattern);
	}

	/**
	 * 相对当前的时间描述：刚刚、n分钟前、n小时前、昨天、n天前，更早的显示日期
	 * @param seconds 时间（秒）
	 */
	public static String formatRelativeTime(long seconds, Context context) {
		long millis = seconds * 1000;
		long now = getLocalTimeMillis();
		long diff = now - millis;
		if (diff < 0) {
			diff = 0;
		}
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		int days = dayIndex(now) - dayIndex(millis);
		if (days == 0) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days < 7) {
			return days + "天前";
		}
		return android.text.format.DateFormat.getDateFormat(context).format(new Date(millis));
	}

	// 本地时区下的日序号
	private static int dayIndex(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return (int) ((millis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L));
	}
}
