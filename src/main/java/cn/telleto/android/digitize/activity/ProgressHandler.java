package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 记熟程度单词列表页的Handler：1 重新读取该记熟程度的单词并刷新列表
 */
class ProgressHandler extends Handler {

	final WordProgressFamiliarActivity activity;

	ProgressHandler(final WordProgressFamiliarActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			if (activity.progressLoader != null) {
				activity.progressLoader.open(activity.userId);
				activity.adapter.setData(activity.progressLoader);
			}
			break;
		default:
			break;
		}
	}
}
