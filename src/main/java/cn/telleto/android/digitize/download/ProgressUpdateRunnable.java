/*
 * Applies one progress value to the row registered under the key: the item's progress field, the
 * bar and the percent text change together. The update happens only when item, bar and percent
 * view all exist and the bar's tagged item has the same id; otherwise it is dropped. It does not
 * call notifyDataSetChanged.
 */
package cn.telleto.android.digitize.download;

import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telleto.android.digitize.util.Logger;

	/*更新下载进度*/
	class ProgressUpdateRunnable implements Runnable {
		final NewCiKuListAdapter.NumberReciver receiver;
		final String key;
		final int progress;
		
		ProgressUpdateRunnable(NewCiKuListAdapter.NumberReciver receiver, String key, int progress){
			this.receiver = receiver;
			this.key = key;
			this.progress = progress;
		}
		
		public void run() {
			Logger.info("ciku.url======", key);
			ProgressBar orgProgressBar = receiver.adapter.progressBars.get(key);
			TextView orgPercentView = receiver.adapter.percentViews.get(key);
			 DownloadItem orgItem = receiver.adapter.itemsByKey.get(key);
			if (orgProgressBar != null && orgPercentView != null && orgItem != null) {
				DownloadItem progressTag = (DownloadItem) orgProgressBar.getTag();
				
				if (progressTag.id == orgItem.id) {
					orgItem.progress = progress;
					orgProgressBar.setProgress(progress);
					orgPercentView.setText(progress + "%");
				}
			}
		}
	}
