/*
 * Dialog button that dismisses its dialog and starts the stored intent through the adapter's
 * context. When no activity can handle the intent, it shows the ciku_bluetooth_null toast instead.
 */
package cn.telleto.android.digitize.download;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;

	class OpenIntentClickListener implements View.OnClickListener {
		final NewCiKuListAdapter adapter;
		final Dialog dialog;
		final Intent intent;
		
		OpenIntentClickListener(NewCiKuListAdapter adapter, Dialog dialog, Intent intent){
			this.adapter = adapter;
			this.dialog = dialog;
			this.intent = intent;
		}
		
		public void onClick(View v) {
			dialog.dismiss();
		    try {
		    	adapter.context.startActivity(intent);
		    } catch (ActivityNotFoundException e) {
		    	DialogManager.getInstance().showToastById(adapter.context,R.string.ciku_bluetooth_null, 1000);
		    }
		}
	}
