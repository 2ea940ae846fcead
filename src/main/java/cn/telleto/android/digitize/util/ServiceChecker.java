package cn.telleto.android.digitize.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 检测一个服务是否在运行
 */
public class ServiceChecker {

	/**
	 * 在正在运行的服务（最多100个）中查找指定类名的服务。
	 *
	 * @param context the context object
	 * @param serviceName the service to check
	 * @return true if a service with the specified classname is running
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are searched, so a service beyond that is reported
		// as not running. serviceName must be the full class name, as getClassName returns it.
		List<ActivityManager.RunningServiceInfo> servicesList = manager.getRunningServices(100);
		for (int i = 0; i < servicesList.size(); i++) {
			if (serviceName.equals(servicesList.get(i).service.getClassName())) {
				isServiceRunning = true;
				break;
			}
		}
		return isServiceRunning;
	}
}
