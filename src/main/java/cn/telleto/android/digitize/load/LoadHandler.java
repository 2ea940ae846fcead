/*
 * Relays the codes posted by DictLoadThread to the current callback: 0 goes to onLoadStart, 1 to
 * onLoadSuccess and 2 to onLoadFailure.
 */
package cn.telleto.android.digitize.load;

import android.os.Handler;
import android.os.Message;

class LoadHandler extends Handler {

	private LoadCallback callback;

	final DictLoadThread loadThread;

	LoadHandler(DictLoadThread loadThread) {
		super();
		this.loadThread = loadThread;
	}

	public LoadCallback getCallback() {
		return callback;
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no callback set, messages are dropped, and any other code is ignored.
		if(callback!=null){
			switch(msg.what){
			case 0:callback.onLoadStart();
			break;
			case 1:callback.onLoadSuccess();
			break;
			case 2:callback.onLoadFailure();
			break;
			}
		}
		super.handleMessage(msg);
	}
	
}
