/*
 * Click listener whose only action is to dismiss its dialog, leaving the list and downloads
 * untouched.
 */
package cn.telleto.android.digitize.download;

import android.app.Dialog;
import android.view.View;

	class DialogDismissListener implements View.OnClickListener {
		final NewCiKuListAdapter adapter;
		final Dialog dialog;
		
		DialogDismissListener(NewCiKuListAdapter adapter, Dialog dialog){
			this.adapter = adapter;
			this.dialog = dialog;
		}
		
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
