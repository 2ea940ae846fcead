package cn.telleto.android.digitize.activity;

import android.content.DialogInterface;

/** 未安装语音搜索时的“否”按钮：关闭提示 */
class VoiceCancelListener implements DialogInterface.OnClickListener {

	final QuickSearchActivity activity;

	VoiceCancelListener(QuickSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
