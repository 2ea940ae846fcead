/*
 * Handles the confirm button of the quit dialog: it dismisses the dialog, runs the owner's quit
 * sequence, then finishes the context, which must therefore be an Activity.
 */
package cn.telleto.android.digitize.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

class QuitClickListener implements View.OnClickListener {

	final Dialog dialog;
	final Context context;
	final DialogManager owner;

	QuitClickListener(DialogManager owner, Dialog dialogValue,
			Context contextValue) {
		this.owner = owner;
		dialog = dialogValue;
		context = contextValue;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		owner.quitApp();
		((Activity) context).finish();

	}
}
