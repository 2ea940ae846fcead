package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 找回密码邮件已发送提示框的确定按钮：关闭提示并返回 */
class EmailDialogOkListener implements View.OnClickListener {

	final GetPwdActivity activity;

	final Dialog dialog;

	EmailDialogOkListener(GetPwdActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
