package cn.telleto.android.digitize.util;

import java.util.Calendar;

/**
 * 日期计算工具，时间均以秒为单位
 */
public class DateTool {

	/**
	 * 在给定时间上加若干天
	 * @param seconds 时间（秒）
	 * @param days 天数，可为负
	 * @return 时间（秒）
	 */
	public static long addDays(long seconds, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * 从2013年1月1日（本地时间）起到给定时间所在日的天数
	 * @param seconds 时间（秒）
	 */
	public static int daysSince2013(long seconds) {
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(2013, Calendar.JANUARY, 1);
		return dayIndex(seconds * 1000) - dayIndex(base.getTimeInMillis());
	}

	// 本地时区下的日序号
	private static int dayIndex(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		long local = millis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		return (int) Math.floor(local / (24 * 60 * 60 * 1000.0));
	}
}
