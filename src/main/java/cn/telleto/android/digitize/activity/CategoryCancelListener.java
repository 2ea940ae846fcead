/*
 * Handles the cancel button of a category-editing dialog by dismissing the dialog; the stored
 * activity is not used.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/** 取消修改对话框 */
class CategoryCancelListener implements View.OnClickListener {

	final EditCatergloryActivity activity;
	
	final Dialog dialog;

	CategoryCancelListener(final EditCatergloryActivity activity, final Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
