/*
 * Receives results posted by AudioDownloadThread and InstallCikuRunnable and updates the UI on the
 * handler's thread. what=1 (success) hides the activity's install progress and refreshes the list.
 * what=2 (failure) shows a toast chosen by arg1, then hides progress and refreshes. what=3 resets
 * the item in obj to "0". Any exception raised while handling, including a context that is not
 * NewOffLineDownActivity, is swallowed.
 */
package cn.telleto.android.digitize.download;

import android.os.Handler;
import android.os.Message;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;

	class DownloadHandler extends Handler {
		final NewCiKuListAdapter adapter;
		
		DownloadHandler(NewCiKuListAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
                /*安装成功*/
					case 1:
						((NewOffLineDownActivity)adapter.context).hideInstallProgress();
						adapter.notifyDataSetChanged();
						break;
					 /*安装失败*/
					case 2:
						// Codes match the installer's results: 0 and -4 generic failure, -1 data
						// error, -2 low memory, -3 cancelled. Other codes show no toast but still
						// hide the progress.
						switch(msg.arg1){
							case 0 :
								DialogManager.getInstance().showToastById(adapter.context,R.string.ciku_install_fail, 1000);
								break;
							case -1 :
								DialogManager.getInstance().showToastById(adapter.context,R.string.ciku_data_erro, 1000);
								break;
							case -2 :
								DialogManager.getInstance().showToastById(adapter.context,R.string.ciku_memory_low, 1000);
								break;
							case -3:
								DialogManager.getInstance().showToastById(adapter.context,R.string.ciku_install_cancle, 1000);
								break;
							case -4:
								DialogManager.getInstance().showToastById(adapter.context,R.string.ciku_install_fail, 1000);
								break;
						}
						((NewOffLineDownActivity)adapter.context).hideInstallProgress();
						adapter.notifyDataSetChanged();
						break;
					case 3:
						DownloadItem item = (DownloadItem) msg.obj;
						item.status = "0";
						adapter.notifyDataSetChanged();
						break;
	                }
		   } catch (Exception e) {
            }
		}
	}
