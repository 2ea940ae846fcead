package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 公告对话框的确定按钮：关闭对话框，公告已读，一天内不再显示公告栏 */
class NoticeConfirmListener implements View.OnClickListener {

	final HomeActivity activity;

	final Dialog dialog;

	NoticeConfirmListener(HomeActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.noticeView.setVisibility(View.INVISIBLE);
		activity.settings.setLastCloseNoticeTime(System.currentTimeMillis());
	}
}
