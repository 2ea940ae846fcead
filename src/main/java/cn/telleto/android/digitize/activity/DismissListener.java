package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.content.DialogInterface;

/** 不安装语音搜索，关闭对话框 */
class DismissListener implements DialogInterface.OnClickListener {

	final Activity activity;

	DismissListener(final Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
