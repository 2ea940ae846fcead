/*
 * Background thread that releases in-memory dictionary data and local sound resources, then stops
 * and removes each download task in the application's download map. After that it resets the
 * application's download state and closes all database handles. The steps run in this fixed order
 * on every run.
 */
package cn.telleto.android.digitize.util;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.DatabaseTool;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.LocalSoundManager;
import cn.telleto.android.digitize.download.DownloadManager;

import java.util.Map;
import java.util.Set;

/**
 * 清除缓存线程
 */
class CacheClearThread extends Thread {
	CacheClearThread(DialogManager manager) {
		super();
	}
	
	@Override
	public void run() {
		/* 清除词库缓存 */
		// 释放当前词典数据对象资源
		DictionaryManager.getInstance().clear();
		
		// 释放本地发音文件资源
		LocalSoundManager.getInstance().release();
		
		// 停止所有下载任务
		Map<String, DownloadManager> downloadTasks = DigitizeApplication.getInstance().getDownloadMap();
		// A null entry in the map is left in place; only non-null tasks are stopped and removed.
		if (downloadTasks.size() > 0) {
			Set<String> keys = downloadTasks.keySet();
			for (String key : keys) {
				DownloadManager downloadTask = downloadTasks.get(key);
				if (downloadTask != null) {
					downloadTask.stop();
					
					// 移除下载任务
					downloadTasks.remove(key);
				}
			}
		}
		
		// 重置下载状态
		DigitizeApplication.getInstance().resetState();
		
		// 释放数据库资源
		DatabaseTool.closeAll();
	}
}
