/*
 * Handles a word dialog's cancel button by dismissing the dialog; the stored activity is not used.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 取消本次操作，关闭对话框 */
class WordCancelListener implements View.OnClickListener {

	final Dialog dialog;

	final EditWordActivity activity;

	WordCancelListener(final EditWordActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
