/*
 * Confirm button of a download prompt. After dismissing the dialog, it takes the first address
 * from item.urls (filled from the dsd array by CikuListParser), stores it as item.url, sets
 * adapter.downloadMode to 1 and starts the download. An empty list or an empty first entry just
 * closes the dialog.
 */
package cn.telleto.android.digitize.download;

import android.app.Dialog;
import android.view.View;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.util.List;

	class DownloadConfirmListener implements View.OnClickListener {
		final NewCiKuListAdapter adapter;
		final Dialog dialog;
		final DownloadItem item;
		final DigitizeApplication application;
		
		DownloadConfirmListener(NewCiKuListAdapter adapter, Dialog dialog, DownloadItem item, DigitizeApplication application){
			this.adapter = adapter;
			this.dialog = dialog;
			this.item = item;
			this.application = application;
		}
		
		public void onClick(View v) {
			dialog.dismiss();
			List<String> downUrls = item.urls;
			if (downUrls != null && downUrls.size() > 0) {
				String tmpUrl = downUrls.get(0);
				if (tmpUrl != null && tmpUrl.length() > 0) {
					item.url = tmpUrl;
					adapter.downloadMode = 1;
					adapter.startDownload(application, item);
				}
			}
		}
	}
