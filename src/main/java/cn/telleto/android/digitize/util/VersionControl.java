/*
 * Reads the installed package's version name and code through the PackageManager of the
 * application instance; when the package lookup fails, it logs the error and returns a default.
 */
package cn.telleto.android.digitize.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 版本名和版本号
 * */
public class VersionControl {

	public static String getVersionName() {
		Context context = DigitizeApplication.getInstance();
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// Stays "1.0" only when the lookup throws; String.valueOf turns a null versionName into
		// "null".
		String versionName = "1.0";
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			versionName = String.valueOf(info.versionName);
		} catch (NameNotFoundException e) {
			Logger.e("VersionControl", e);
		}
		return versionName;
	}

	public static int getVersionCode() {
		Context context = DigitizeApplication.getInstance();
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			Logger.e("VersionControl", e);
		}
		return versionCode;
	}
}
