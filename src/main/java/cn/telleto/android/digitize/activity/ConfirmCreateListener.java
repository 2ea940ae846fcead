package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 确定新建计划：清除当前计划后进入选词页 */
class ConfirmCreateListener implements View.OnClickListener {

	final WordReadyPlanActivity activity;

	final Dialog dialog;

	ConfirmCreateListener(final WordReadyPlanActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		activity.startWordPlan(true);
	}
}
