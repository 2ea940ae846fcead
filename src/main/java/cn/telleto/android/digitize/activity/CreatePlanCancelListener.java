package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/** 不清除当前计划，直接打开选词页 */
class CreatePlanCancelListener implements View.OnClickListener {

	final WordPlanBriefActivity activity;

	final Intent intent;

	final Dialog dialog;

	CreatePlanCancelListener(final WordPlanBriefActivity activity, final Intent intent, final Dialog dialog) {
		super();
		this.activity = activity;
		this.intent = intent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		activity.startActivity(intent);
	}
}
