/*
 * Runs the delete action for one list row. A row that is downloading ("1") or paused ("3") loses
 * its partial download at once: a running manager is stopped and unregistered (only for "1"), then
 * the temp file and the DownloadDao record are removed and the row becomes "5". For any other
 * status, the finished file is looked up by type in the download or offline sound directory and
 * kept in adapter.currentFile. If it exists, a confirmation dialog is shown whose buttons are
 * ConfirmDeleteListener and CancelDeleteListener; if it does not exist, nothing happens.
 */
package cn.telleto.android.digitize.download;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.DownloadDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.FileUtils;

import java.io.File;

	class DeleteCikuRunnable implements Runnable {
		final NewCiKuListAdapter adapter;
		/**
		 * ".dict" or ".audio"; selects the directory here and the status handling in
		 * ConfirmDeleteListener.
		 */
		final String type;
		final String status;
		/**
		 * Pack name used as the key for adapter.managers and DownloadDao, and as the base name of
		 * the finished file.
		 */
		final String name;
		final DigitizeApplication application;
		/**
		 * Its tag must be the row's DownloadItem, from which the temp file path is derived.
		 */
		final View view;
		/**
		 * Index into adapter.items of the row being deleted; the dialog listeners read it through
		 * this object.
		 */
		final int position;
		
		DeleteCikuRunnable(NewCiKuListAdapter adapter, String status, String name, DigitizeApplication application, View view, int position, String type){
			this.adapter = adapter;
			this.status = status;
			this.name = name;
			this.application = application;
			this.view = view;
			this.position = position;
			this.type = type;
		}
		
		public void run() {
			if(status.equals("1")||status.equals("3")){
				/*取消下载安装过程*/
				if(status.equals("1")){
					DownloadManager downloaderTask = adapter.managers.get(name);
					if (downloaderTask != null) {
						downloaderTask.stop();
						adapter.managers.remove(name);
						DigitizeApplication.getInstance().saveDownloadMap(adapter.managers);
						application.setDownloading(false);
					}
			    }
				File temp = new File(FileUtils.getDownloadFilePath((DownloadItem)view.getTag(),true));
				if(temp.exists()){
				   temp.delete();
				}
				DownloadDao.deleteByPack(name);
				adapter.items.get(position).status ="5";
				((NewOffLineDownActivity)adapter.context).selectedPosition = -1;
				adapter.notifyDataSetChanged();
			}else{
				if(type.equals(".dict")){
				   adapter.currentFile = new File(FileUtils.getDownloadDir()+name+type);	
				}else if(type.equals(".audio")){
				   adapter.currentFile = new File(FileUtils.getOfflineSoundDir()+name+type);
				}
				if(adapter.currentFile.exists()){
					final Dialog dialog = new Dialog(adapter.context, R.style.MyDialog);
					View myLayout = View.inflate(adapter.context, R.layout.dialog_text, null);
					TextView deleteText = (TextView)myLayout.findViewById(R.id.dialog_content_text);
					deleteText.setText(adapter.context.getString(R.string.ciku_delete_tip)+adapter.items.get(position).name+"?");
					Button deleteBtn = (Button)myLayout.findViewById(R.id.sureBtn);
					deleteBtn.setOnClickListener(new ConfirmDeleteListener(this,dialog));
					Button cancleBtn = (Button)myLayout.findViewById(R.id.cancelBtn);
					cancleBtn.setOnClickListener(new CancelDeleteListener(this,dialog));
					dialog.show();
					dialog.setContentView(myLayout);
				}
			}
		}
	}
