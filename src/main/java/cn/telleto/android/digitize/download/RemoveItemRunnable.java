/*
 * Pauses the download of the row whose view is tagged with a DownloadItem. A running manager is
 * stopped and removed from adapter.managers, the bar and percent view under item.key are
 * unregistered, and the manager map is saved. Then the downloading flag is cleared, the item
 * becomes "3" and the list refreshes. Exceptions are logged.
 */
package cn.telleto.android.digitize.download;

import android.view.View;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.util.Logger;

	class RemoveItemRunnable implements Runnable {
		final NewCiKuListAdapter adapter;
		final View view;
		final DigitizeApplication application;
		
		RemoveItemRunnable(NewCiKuListAdapter adapter, View view, DigitizeApplication application){
			this.adapter = adapter;
			this.view = view;
			this.application = application;
		}
		
		public void run() {
			try {
				DownloadItem item = (DownloadItem) view.getTag();
				String key = item.key;
				DownloadManager downloaderTask = adapter.managers.get(item.packId);
				if (downloaderTask != null) {
					downloaderTask.stop();
					adapter.managers.remove(item.packId);
					adapter.progressBars.remove(key);
					adapter.percentViews.remove(key);
					DigitizeApplication.getInstance().saveDownloadMap(adapter.managers);
				}
				// These steps run even without a manager, so a row with no running task still ends
				// as paused.
				application.setDownloading(false);
				item.status = "3";
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				Logger.error(adapter.logTag, e);
			}
		}
	}
