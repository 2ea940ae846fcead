/*
 * Confirm-button handler for NewOffLineDownActivity: it sets isInstalling to false, dismisses the
 * dialog, then hides the install progress, in that order.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 返回确认按钮的监听
 */
class OffLineDownConfirmListener implements OnClickListener{
    final NewOffLineDownActivity activity;
    final Dialog dialog;
    
    OffLineDownConfirmListener(NewOffLineDownActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

	@Override
	public void onClick(View v) {
        this.activity.isInstalling = false;
        this.dialog.dismiss();
        this.activity.hideInstallProgress();
	}

    
}
