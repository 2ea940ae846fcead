package cn.telleto.android.digitize.app;

import android.content.Context;
import android.content.Intent;

import cn.telleto.android.digitize.activity.BottomTabActivity;
import cn.telleto.android.digitize.cache.DatabaseTool;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;

/**
 * 应用数据初始化
 */
public class AppInitializer {
	private static final String TAG = "AppInitializer";

	/**
	 * 创建应用目录和数据库表，在工作线程中调用
	 * @param context 应用Context
	 * @param loadDicts 是否同时加载词库
	 */
	public static void initApplication(Context context, boolean loadDicts) {
		Logger.i(TAG, "initApplication 开始");
		// 创建应用目录
		if (!FileUtils.createAppDirs()) {
			Logger.error(TAG, "创建应用目录失败");
		}
		// 创建数据库表
		DatabaseTool.createTables();
		if (loadDicts) {
			// 将词库加载到内存中
			DictionaryManager.getInstance().loadDictionaries();
		}
		Logger.i(TAG, "initApplication 结束");
	}

	/**
	 * 打开主界面（可以从非Activity的Context调用）
	 * @param forHome true只回到首页，false时已打开的主界面会转到账户管理
	 */
	public static void startMain(Context context, boolean forHome) {
		Intent intent = new Intent(context, BottomTabActivity.class);
		intent.putExtra("forHome", forHome);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
