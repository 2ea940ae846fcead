/*
 * Installs a downloaded dictionary file for one row on a worker thread through
 * OffLineCikuInstaller. On result 0 it stores adapter.cikuPath in preferences under the pack id
 * (CikuListParser compares this with the word database path to show "9"), sets "9" and posts
 * what=1. Any other result clears the activity's exitPending and isInstalling flags, empties the
 * preference, sets "7" and posts what=2 with the code as arg1, so DownloadHandler can pick the
 * toast. Exceptions are only logged, and no message is sent then.
 */
package cn.telleto.android.digitize.download;

import android.os.Looper;
import android.os.Message;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.AppPreferences;

	/*安装词库*/
	class InstallCikuRunnable implements Runnable {
		final NewCiKuListAdapter adapter;
		final int position;
	    final String fileName;
		
		InstallCikuRunnable(NewCiKuListAdapter adapter, int position, String fileName){
			this.adapter = adapter;
			this.position = position;
			this.fileName = fileName;
		}
		
		public void run() {
			// Looper.prepare throws if this thread already has a looper, so the runnable must run
			// on a thread of its own; this call is outside the try.
			Looper.prepare();
			try{
				((NewOffLineDownActivity)adapter.context).isInstalling=true;
				OffLineCikuInstaller ciKuInstaller = OffLineCikuInstaller.create(adapter.context,adapter.items.get(position).name);
				int scode = ciKuInstaller.installFromFile(fileName);
				//0 成功，-1 数据异常，-2 内存不足，-3 取消安装，-4 失败
				if (scode == 0) {
				   //安装成功
				   DownloadItem item = adapter.items.get(position);
				   AppPreferences.getInstance().saveString(item.packId, adapter.cikuPath);
				   item.status = "9";
				   Message msg = new Message();
				   msg.what = 1;
				   msg.obj = item;
				   adapter.handler.sendMessage(msg);
				} else {
					//安装失败
					((NewOffLineDownActivity)adapter.context).exitPending = false;
					((NewOffLineDownActivity)adapter.context).isInstalling=false;
					DownloadItem item = adapter.items.get(position);
					AppPreferences.getInstance().saveString(item.packId, "");
					item.status = "7";
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = scode;
					msg.obj = item;
					adapter.handler.sendMessage(msg);
				}
			 } catch (Exception e) {
				 Logger.error(adapter.logTag, e);
		   }
		}
	}
