package cn.telleto.android.digitize.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;

/**
 * 通知栏快速查词：服务运行期间在通知栏常驻一条通知，点击打开快速查词页
 */
public class NotificationService extends Service {

	private static final String TAG = "NotificationService";

	private static final String CHANNEL_ID = "quick_search";

	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showNotification();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
		Logger.d(TAG, "快速查词通知已关闭");
		super.onDestroy();
	}

	private void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String title = getString(R.string.setting_notification);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
				NotificationManager.IMPORTANCE_LOW));

		Intent intent = new Intent(this, QuickSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_menu_search)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(title)
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.build();
		manager.notify(NOTIFICATION_ID, notification);
		Logger.d(TAG, "快速查词通知已显示");
	}
}
