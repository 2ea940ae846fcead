/*
 * Runs the first step of a package download off the UI thread. It fetches the JSON descriptor at
 * item.dsdUrl and compares its "length" with free storage, and only when the file fits does it let
 * the adapter split the file into slice downloads. doInBackground packs the outcome into one int:
 * -2 when the request failed, the byte length when space is short, 0 when parsing or slicing
 * throws, and otherwise whatever downloadSlices returns. onPostExecute acts on that int on the UI
 * thread, tearing down the package's manager and adapter entries on failure.
 */
package cn.telleto.android.digitize.download;

import android.content.Intent;
import android.os.AsyncTask;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.DownloadDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONObject;

class DownloadStartTask extends AsyncTask<Void, Void, Integer> {
	final DownloadItem item;
	final DownloadManager manager;
	final DownloadItem holder;
	final NewCiKuListAdapter adapter;

	DownloadStartTask(NewCiKuListAdapter adapter, DownloadItem item,
			DownloadManager manager, DownloadItem holder) {
		this.adapter = adapter;
		this.item = item;
		this.manager = manager;
		this.holder = holder;
	}

	protected Integer doInBackground(Void... arg0) {
		String result = HttpUtil.sendRequest(item.dsdUrl, true);
		if (result == null)
			return -2;

		try {
			JSONObject temp = new JSONObject(result);
			long length = temp.getLong("length");

			// Example: a 200 MB length with only 100 MB free returns 209715200, which
			// onPostExecute later shows as "200M".
			return (length > FileUtils.getAvailableSpace()) ? (int) length
					: adapter.downloadSlices(result, item, manager);
		} catch (Exception e) {
		}
		// Reached when the JSON has no numeric "length" or when downloadSlices throws.
		return 0;
	}

	protected void onPostExecute(Integer result) {
		DownloadManager tempDownloadManager = adapter.managers
				.get(holder.packId);
		// If the manager was already removed, nothing is left to update.
		if (tempDownloadManager == null)
			return;
		// 1 broadcasts the starting progress value 2 on the "digital.dict.loadnumber" action.
		if (result.intValue() == 1) {
			Intent intent = new Intent();
			intent.setAction("digital.dict.loadnumber");
			intent.putExtra("id", 1);
			intent.putExtra("progress", 2);
			intent.putExtra("url", item.url);
			adapter.context.sendBroadcast(intent);
		} else if (result.intValue() == -2) {
			ArrayList urls = holder.urls;
			boolean retry=false;
			// Scans the mirror URLs from adapter.retryIndex onward and takes the first non-empty
			// one, but only while DownloadDao reports no slices for the package. Bumping
			// retryIndex makes the next -2 start at the following URL.
			for (int i = adapter.retryIndex; i < urls.size(); i++) {
				if (holder.urls != null&&!retry) {
					String dsdUrl = holder.urls.get(i);
					
					if (dsdUrl != null && dsdUrl.length()>0 && DownloadDao.hasNoSlices(holder.name)) {
						holder.currentUrl = dsdUrl;
						adapter.retryIndex++;
						retry=true;
						adapter.startDownload(DigitizeApplication.getInstance(), holder);
						break;
					} 
				}
				
			}
			// No usable mirror was found, so retryIndex goes back to 0 for the next attempt and
			// the package is marked status "3" and dropped from every adapter map.
			if(!retry){
				holder.status = "3";
				adapter.retryIndex=0;
				DigitizeApplication app = DigitizeApplication.getInstance();
				app.setDownloading(false);
				DownloadManager oldmanager = adapter.managers.get(holder.packId);
					if (oldmanager != null) {
						oldmanager.stop();
						adapter.managers.remove(holder.packId);
					}
					adapter.downloadItems.remove(holder.name);
					adapter.downloadUrls.remove(holder.name);
					DialogManager.getInstance().showToastById(adapter.context,R.string.ciku_down_erro1,1000);
				adapter.notifyDataSetChanged();
			}
		} else
		{
			// Any other code also tears down the manager and its entries, and it persists the
			// reduced manager map.
			holder.status = "3";
			DigitizeApplication app = DigitizeApplication.getInstance();
			app.setDownloading(false);
			// Remove task
			tempDownloadManager.stop();
			adapter.managers.remove(holder.packId);
			adapter.downloadItems.remove(holder.name);
			adapter.downloadUrls.remove(holder.name);
			app.saveDownloadMap(adapter.managers);
			if (result.intValue() == 0)
			{
				DialogManager.getInstance().showToastById(
						adapter.context,
						R.string.ciku_down_erro1, 1000);
			} else
			{
				// Integer division in MB, for example 52428800 bytes shows as "50M".
				long length = result.intValue();
				DialogManager.getInstance().showToast(
						adapter.context,
						adapter.context.getString(R.string.ciku_sd_full)
								+ length / (1024 * 1024) + "M", 1000);
			}
			adapter.notifyDataSetChanged();
		} 
	}
}
