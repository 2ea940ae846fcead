package com.solvefen.request;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

/**
 * 检查更新：组请求、保存并处理应答
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final String PREFS_NAME = "update_check";
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFICATION_ID = 0x7570;

	public static final int STATUS_NO_UPDATE = 0;
	public static final int STATUS_HAS_UPDATE = 1;

	/** 检查结果的回调 */
	public interface UpdateListener {
		void onResult(int status, String message);
	}

	public UpdateListener listener;

	/** 最近一次检查的结果（新版本信息），失败或无应答时为 null */
	public String updateInfo;

	/** 请求体：应用包名、版本和设备信息 */
	JSONObject buildRequestBody(Context context) {
		JSONObject json = new JSONObject();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			json.put("package", context.getPackageName());
			json.put("version_code", info.versionCode);
			json.put("version_name", info.versionName);
			json.put("sdk_version", Build.VERSION.SDK_INT);
			json.put("model", Build.MODEL);
		} catch (Exception e) {
			Log.e(TAG, "build request body error", e);
		}
		return json;
	}

	/** 保存应答和检查时间 */
	void storeResponse(Context context, UpdateResponse response) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong("check_time", System.currentTimeMillis());
		editor.putInt("status", response.status);
		editor.putString("message", response.message);
		editor.putString("update_info", response.updateInfo);
		editor.commit();
	}

	/** 有新版本时发通知提示用户 */
	void processResponse(Context context, UpdateResponse response) {
		if (response.status != STATUS_HAS_UPDATE) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "update", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_download_done)
				.setContentTitle(response.message)
				.setContentText(response.updateInfo)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	/** 一次检查结束（updateInfo 为 null 表示失败） */
	void finishRequest(String updateInfo) {
		this.updateInfo = updateInfo;
		Log.i(TAG, "update check finished: " + (updateInfo == null ? "failed" : updateInfo));
	}
}
