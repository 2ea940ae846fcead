/*
 * Extends the word base class by loading a dictionary package on a background DictLoadThread,
 * whose results come back through DictLoadListener. It also posts a CdbReadyRunnable on every
 * resume.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;

import cn.telleto.android.digitize.load.DictLoadThread;
import cn.telleto.android.digitize.util.Logger;

public abstract class BaseCdbActivity extends BaseWordActivity {
	DictLoadThread cdbLoadThread;

	void loadCdbIfNeeded() {
		// The thread field guards the start, so each instance starts at most one load.
		if (cdbLoadThread == null) {
			Logger.debug("BaseCdbActivity", "加载词库包线程启动");
			cdbLoadThread = new DictLoadThread();
			cdbLoadThread.setCallback(new DictLoadListener(this));
			cdbLoadThread.start();
			Logger.debug("BaseCdbActivity", "cdbLoadThread start");
		}
	}

	public void scheduleCdbReady() {
		// A zero delay still defers the runnable until the current main-thread work returns.
		new Handler().postDelayed(new CdbReadyRunnable(this), 0);
	}

	public abstract void onCdbReady();

	public abstract void onCdbLoadFailed();

	public abstract void onCdbUnloaded();

	public void refreshAfterCdb() {
		refreshAccountState();
		if (soundPlayer != null) {
			soundPlayer.setUseCache(hasAccount);
		}
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		scheduleCdbReady();
	}

}
