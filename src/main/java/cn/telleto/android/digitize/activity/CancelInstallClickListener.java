package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 退出安装确认框的取消按钮：不退出，继续安装
 */
class CancelInstallClickListener implements View.OnClickListener {

	final NewOffLineDownActivity activity;

	final Dialog dialog;

	CancelInstallClickListener(NewOffLineDownActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.activity.exitPending = false;
		this.dialog.dismiss();
	}
}
