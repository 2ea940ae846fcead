package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** 提示框的确定按钮：关闭提示并返回（邮件已发送、密码已重置、产品信息获取失败） */
class DismissAndFinishListener implements View.OnClickListener {

	final Activity activity;

	final Dialog dialog;

	DismissAndFinishListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
