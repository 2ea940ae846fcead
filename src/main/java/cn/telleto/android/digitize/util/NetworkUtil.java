package cn.telleto.android.digitize.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 网络状态工具
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) DigitizeApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}

	/**
	 * 当前网络是否已连接
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isAvailable();
	}
}
