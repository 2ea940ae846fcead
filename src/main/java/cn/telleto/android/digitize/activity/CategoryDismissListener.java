/*
 * Handles a category dialog's close button by dismissing the dialog; the stored activity is not
 * used.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 关闭对话框 */
class CategoryDismissListener implements View.OnClickListener {

	final EditCatergloryActivity activity;

	final Dialog dialog;

	CategoryDismissListener(final EditCatergloryActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}

}
