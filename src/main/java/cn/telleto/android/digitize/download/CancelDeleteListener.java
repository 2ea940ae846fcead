/*
 * Cancel button of the delete-confirmation dialog built by DeleteCikuRunnable: it dismisses the
 * dialog and deletes nothing.
 */
package cn.telleto.android.digitize.download;

import android.app.Dialog;
import android.view.View;

	class CancelDeleteListener implements View.OnClickListener {
		final DeleteCikuRunnable owner;
		final Dialog dialog;
		
		CancelDeleteListener(DeleteCikuRunnable owner, Dialog dialog){
			this.owner = owner;
			this.dialog = dialog;
			
		}
		
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
