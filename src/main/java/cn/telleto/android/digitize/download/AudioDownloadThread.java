/*
 * Activates a downloaded audio pack on a background thread. The pack id is mapped to a one-letter
 * mode, and an id not in that table makes run return before any file is touched. The ".audio" file
 * is opened through LocalSoundManager. On success the path is stored in AppPreferences under the
 * pack id, the dictionary is registered with the mode, the status becomes "9" and what=1 is posted
 * to the adapter's handler. On failure the preference is emptied, the status becomes "7" and
 * what=2 with arg1=0 is posted, which DownloadHandler shows as a generic install-failure toast.
 */
package cn.telleto.android.digitize.download;

import android.os.Message;

import cn.telleto.android.digitize.dictionary.LocalSoundManager;
import cn.telleto.android.digitize.dictionary.SoundDictionaryReader;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.StringUtils;
import cn.telleto.android.digitize.util.AppPreferences;

	class AudioDownloadThread extends Thread {
		final NewCiKuListAdapter adapter;
		final DownloadItem item;
		
		AudioDownloadThread(NewCiKuListAdapter adapter, DownloadItem item){
			this.adapter = adapter;
			this.item = item;
		}
		
		public void run(){
			// Stays null for any pack id not matched below, which ends the thread at the isEmpty
			// check.
			String mode = null;
			if(item.packId.equals("kj_ecyx-z_aud")||item.packId.equals("kj_ecyx-z_all_aud")){
				mode = "z";
			}else if(item.packId.equals("kj_ecyx-u_aud")||item.packId.equals("kj_ecyx-u_all_aud")){
				mode = "u";
			}else if(item.packId.equals("kj_ecyx-b_aud")||item.packId.equals("kj_ecyx-b_all_aud")){
				mode = "b";
			}else if(item.packId.equals("kj_ecyx-u_aud")||item.packId.equals("kj_ecyx-u_all_aud")){
				mode = "u";
			}
			
			if(StringUtils.isEmpty(mode)){
				return;
			}
			
			LocalSoundManager soundManager = LocalSoundManager.getInstance();
			String fileName = FileUtils.resolveFilePath(item.packId+".audio", FileUtils.FILE_PATH_CATEGORY_OFFLINE_OK);
			SoundDictionaryReader dictionaryReader = soundManager.openDictionary(fileName);
			if (dictionaryReader != null) {
				// CikuListParser later reads this preference and marks an ".audio" item as
				// installed ("9") whenever it is non-empty.
				AppPreferences.getInstance().saveString(item.packId, fileName);
				soundManager.setDictionary(dictionaryReader, mode);
				item.status = "9";
				Message msg = new Message();
				msg.what = 1;
				msg.obj = item;
				// Posting through the adapter's handler lets DownloadHandler do the list refresh
				// instead of this worker thread.
				adapter.handler.sendMessage(msg);
		   } else {
		      // An empty value counts as "not installed" for CikuListParser's isEmpty checks.
		      AppPreferences.getInstance().saveString(item.packId, "");
		      item.status = "7";
		      Message msg = new Message();
		      msg.what = 2;
		      msg.arg1 = 0;
		      msg.obj = item;
		      adapter.handler.sendMessage(msg);
		   }
		}
	}
