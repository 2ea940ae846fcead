package cn.telleto.android.digitize.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 请求公共参数中的设备信息：PMOD机型、MID设备号(IMEI)、ADID(ANDROID_ID)、OSV系统版本
 */
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";
	private static DeviceInfo instance = null;
	private String mid = null;
	private boolean midLoaded = false;

	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	public String getPmod() {
		return Build.MODEL;
	}

	/**
	 * 设备号(IMEI)，只取一次；无READ_PHONE_STATE权限或取不到时返回null
	 */
	public String getMid() {
		if (!midLoaded) {
			midLoaded = true;
			try {
				TelephonyManager manager = (TelephonyManager) DigitizeApplication.getContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (manager != null) {
					mid = manager.getDeviceId();
				}
			} catch (SecurityException e) {
				Logger.d(TAG, "无权限读取设备号：" + e.getMessage());
			}
		}
		return mid;
	}

	public String getAdid() {
		return AppConfig.getInstance().getDeviceId();
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
