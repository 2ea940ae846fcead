/*
 * Runs one category sync request at a time over HTTP and reports the outcome to a SyncListener as
 * localized messages. startSync normalizes its arguments and refuses with a toast when a sync is
 * already running or the network is down. Otherwise it notifies the listener, starts an
 * HttpAsyncTask and sets the syncing flag. The task calls back onResult or onError, and each
 * reports through the listener, clears the flag and drops the task. The mode only picks the
 * message resources: SYNC_PLAN selects the word plan texts, and any other mode the general sync
 * texts.
 */
package cn.telleto.android.digitize.memo;

import android.app.Activity;

import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;

public class CategorySyncController implements HttpCallback{
	private static final String TAG = CategorySyncController.class.getSimpleName();
	private Activity activity;
	/**
	 * Guards against overlapping runs; it is set once the task starts and cleared in both
	 * callbacks.
	 */
	private boolean syncing = false;
	private SyncMode mode;
	private SyncListener listener;
	private HttpAsyncTask task;
	
	public CategorySyncController(Activity activity) {
		this.activity = activity;
		this.syncing = false;
		this.mode = SyncMode.SYNC_SCB;
	}
	
    public int getSyncingResId() {
    	int resId = R.string.syncing;
        switch (this.mode) {
            case SYNC_PLAN:
            	resId = R.string.word_plan_syncing;
                break;

        }
        return resId;
    }

    
	public void startSync(String syncTime, String syncVersion) {
		Logger.debug(TAG, "startSync");
		
		// A null or "0" sync time is sent as an empty string, and a null version likewise becomes
		// empty.
		if (syncTime == null || "0".equals(syncTime)) {
			syncTime = "";
		}
		
		if (syncVersion == null) {
			syncVersion = "";
		}
        if( isSyncing() ){
        	DialogManager.getInstance().showToastById(activity, R.string.sync_tip, 1000);
        } else if( !NetworkUtil.isNetworkConnected() ) {
        	DialogManager.getInstance().showToastById(activity, R.string.no_network, 1000);
        } else {
        	if( listener != null ) {
        		listener.onSyncStarted();
        	}
        	// Both values go to the task in its argument array; the string passed to execute is
        	// empty.
        	task = new HttpAsyncTask(26, new Object[] { syncTime, syncVersion }, this);
        	task.execute("");
            this.setSyncing( true );
        }
    }

    public void setSyncing(boolean syncState) {
    	this.syncing = syncState;
    }
    
	public int getSyncFailResId() {
        int resId = R.string.sync_fail;
        switch (this.mode) {
            case SYNC_PLAN:
            	resId = R.string.word_plan_sync_fail;
                break;
        }
        return resId;
    }

	public int getSyncSuccessResId() {
        int resId = R.string.sync_success;
        switch (this.mode) {
            case SYNC_PLAN:
            	resId = R.string.word_plan_sync_success;
                break;

        }
        return resId;
    }
	
	public boolean isSyncing() {
		return syncing;
	}

	@Override
	public void onError(int errorCode) {
		//同步失败提示
		if(listener != null) {
			Logger.debug(TAG, "OnHttpResponse-->OnSyncFailed");
			listener.onSyncFailed(activity.getString(getSyncFailResId()));
		}
		// The flag and task are cleared whether or not a listener is set, so a new sync can start
		// afterwards.
		setSyncing(false);
		this.task = null;
	}

	@Override
	public void onResult(int type, HttpResult result) {
		// Success only when the result message equals DataBusiness.okStatus; any other message is
		// reported as a failure.
		if(DataBusiness.okStatus.equals(result.message)){
			//同步成功提示
			if(listener != null) {
				Logger.debug(TAG, "OnHttpResponse-->onSyncSuccess");
				listener.onSyncSucceeded(activity.getString(getSyncSuccessResId()));
			}
		} else {
			//同步失败提示
			if(listener != null) {
				Logger.debug(TAG, "OnHttpResponse-->OnSyncFailed");
				listener.onSyncFailed(activity.getString(getSyncFailResId()));
			}
		}
		setSyncing(false);
		this.task = null;
	}

	public void setListener(SyncListener listener) {
		this.listener = listener;
	}

	/**
	 * Messages are resolved from the mode when a callback fires, so changing the mode during a
	 * running sync changes that sync's result text.
	 */
	public void setMode(SyncMode mode) {
		this.mode = mode;
	}
}
