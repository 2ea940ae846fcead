/*
 * Loads the main and auxiliary dictionaries on a worker thread, calling prepare and checking once
 * more if the first check fails. Start, success and failure are posted to LoadHandler as codes 0,
 * 1 and 2, while onDictionaryReady runs directly on the worker thread.
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.util.Logger;

/**
 * 加载词典数据的线程，加载结果通过LoadCallback的回调向外面传递
 */
public class DictLoadThread extends Thread {

	/**
	 * Created along with the thread object, so this Handler binds to the Looper of the thread that
	 * constructs it.
	 */
	private LoadHandler handler = new LoadHandler(this);
	
	public DictLoadThread(){
	}
	
	private boolean isDictionaryReady(){
		boolean loaded = DictionaryManager.getInstance().loadMain(true);
		loaded = loaded && DictionaryManager.getInstance().loadAux(false);
		return loaded;
	}
	
	public void setCallback(LoadCallback callback){
		this.handler.setCallback(callback);
	}
	
	@Override
	public void run() {
		handler.sendEmptyMessage(0);
		if(!isDictionaryReady()){
			DictionaryManager.getInstance().prepare();
			Logger.log("CdbLoadThread", "词库未加载，正在加载中");
			if(isDictionaryReady()){
				Logger.log("CdbLoadThread", "词库加载成功");
				this.handler.getCallback().onDictionaryReady();
				handler.sendEmptyMessage(1);
			}
			else{
				Logger.log("CdbLoadThread", "词库加载失败");
				handler.sendEmptyMessage(2);
			}
		}
		else{
			Logger.log("CdbLoadThread", "词库加载成功");
			this.handler.getCallback().onDictionaryReady();
			handler.sendEmptyMessage(1);
		}
		super.run();
	}
}
