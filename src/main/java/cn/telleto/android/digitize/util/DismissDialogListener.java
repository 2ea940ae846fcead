/*
 * Click handler that dismisses the dialog passed to its constructor and does nothing else.
 */
package cn.telleto.android.digitize.util;

import android.app.Dialog;
import android.view.View;

/**
 * 取消对话框监听器
 */
class DismissDialogListener implements View.OnClickListener {
	private final Dialog dialog;
	
	DismissDialogListener(DialogManager manager, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
