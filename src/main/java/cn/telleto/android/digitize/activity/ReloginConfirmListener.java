package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 登录已失效，确定后重新登录 */
class ReloginConfirmListener implements View.OnClickListener {

	final WordDetailActivity activity;

	final Dialog dialog;

	ReloginConfirmListener(final WordDetailActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		activity.openLogin();
	}
}
