package cn.telleto.android.digitize.util;

import android.os.Build;
import android.provider.Settings;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 设备配置信息（Build及ANDROID_ID），用于数据库口令
 */
public class AppConfig {
	private static AppConfig instance = null;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getBoard() {
		return Build.BOARD;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getCpuAbi() {
		return Build.CPU_ABI;
	}

	/**
	 * 设备标识：Settings.Secure.ANDROID_ID
	 */
	public String getDeviceId() {
		return Settings.Secure.getString(DigitizeApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
