package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 不重新登录，关闭对话框 */
class ReloginCancelListener implements View.OnClickListener {

	final WordDetailActivity activity;

	final Dialog dialog;

	ReloginCancelListener(final WordDetailActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
