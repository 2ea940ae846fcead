package cn.telleto.android.digitize.activity;

/** 页面恢复后检查词库包，未加载时启动加载线程 */
class CdbReadyRunnable implements Runnable {

	final BaseCdbActivity activity;

	CdbReadyRunnable(final BaseCdbActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCdbIfNeeded();
	}
}
