package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/** 登录失效对话框的确定按钮：关闭对话框，进入重新登录 */
class AccountDialogClickListener implements View.OnClickListener {

	final AccountManagerActivity activity;

	final Dialog dialog;

	AccountDialogClickListener(AccountManagerActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("tipBindPhone", true);
		activity.startActivityForResult(intent, 27);
	}
}
