/*
 * Resets a row after a download failure. The item, progress bar and percent view registered under
 * the key are looked up. Only when all three exist and the bar is still tagged with an item of the
 * same id does it zero the progress, mark the row paused ("3"), stop and unregister the download
 * manager, delete the DownloadDao record and show the download-error toast. The list is refreshed
 * in every case.
 */
package cn.telleto.android.digitize.download;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.DownloadDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;

	/*当下载出现异常的时候*/
    class DownloadErrorRunnable implements Runnable {
    	final NewCiKuListAdapter.NumberReciver receiver;
    	final Context context;
    	final String key;
    	
    	DownloadErrorRunnable(NewCiKuListAdapter.NumberReciver receiver, String key, Context context){
    		this.receiver = receiver;
    		this.key = key;
    		this.context = context;
    	}
    	
		public void run() {
			DownloadItem orgItem = receiver.adapter.itemsByKey.get(key);
			ProgressBar orgProgressBar = receiver.adapter.progressBars.get(key);
			TextView orgPercentView = receiver.adapter.percentViews.get(key);
			if (orgProgressBar != null && orgPercentView != null && orgItem != null) {
				DownloadItem progressTag = (DownloadItem) orgProgressBar.getTag();
				// The bar may now carry another item's tag; comparing ids keeps the reset off a
				// row that shows a different pack.
				if (progressTag.id == orgItem.id) {
				  orgItem.progress = 0;
				  orgProgressBar.setProgress(progressTag.progress);
				  orgPercentView.setText("0%");
				  orgItem.status = "3";
				  DownloadManager downloaderTask = receiver.adapter.managers.get(progressTag.packId);
				  if (downloaderTask != null) {
					  downloaderTask.stop();
					  receiver.adapter.managers.remove(progressTag.packId);
					  DigitizeApplication.getInstance().saveDownloadMap(receiver.adapter.managers);
					  DigitizeApplication.getInstance().setDownloading(false);
				  }
				  DownloadDao.deleteByPack(progressTag.packId);
				  DialogManager.getInstance().showToastById(context,R.string.ciku_down_erro, 1000);
			  }
		    }
			receiver.adapter.notifyDataSetChanged();
	   }
    }
