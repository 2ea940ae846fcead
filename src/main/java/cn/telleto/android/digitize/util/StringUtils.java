package cn.telleto.android.digitize.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 字符串工具：与StringTool相同的部分交给StringTool
 */
public class StringUtils {
	private static final String TAG = "StringUtils";
	// 渠道号在AndroidManifest.xml中的meta-data名
	private static final String CHANNEL_KEY = "CHANNEL";

	public static boolean isEmpty(String str) {
		return StringTool.isEmpty(str);
	}

	public static boolean isEmptyList(List list) {
		return StringTool.isEmptyList(list);
	}

	public static long getCurrentTime() {
		return StringTool.getCurrentTime();
	}

	public static String md5String(String str) {
		return StringTool.md5String(str);
	}

	/**
	 * 按UTF-8做URL编码
	 */
	public static String urlEncode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG, e);
			return str;
		}
	}

	/**
	 * 渠道号，读自AndroidManifest.xml的meta-data "CHANNEL"
	 */
	public static String getChannel() {
		String channel = "";
		try {
			Context context = DigitizeApplication.getContext();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(CHANNEL_KEY) != null) {
				channel = String.valueOf(metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, e);
		}
		return channel;
	}
}
