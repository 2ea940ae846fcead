/*
 * Click handler that dismisses the dialog it was built with and does nothing else.
 */
package cn.telleto.android.digitize.util;

import android.app.Dialog;
import android.view.View;

/**
 * 关闭对话框监听器
 */
class CloseDialogListener implements View.OnClickListener {
	private final Dialog dialog;
	
	CloseDialogListener(DialogManager manager, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// 关闭对话框
        this.dialog.dismiss();
	}
}
