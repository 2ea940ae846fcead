package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 不新建计划，关闭对话框 */
class CancelCreateListener implements View.OnClickListener {

	final WordReadyPlanActivity activity;

	final Dialog dialog;

	CancelCreateListener(final WordReadyPlanActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
