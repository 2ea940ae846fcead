/*
 * Click handler for a LoginActivity dialog button; it dismisses the dialog passed to its
 * constructor and changes no activity state or entered input.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 退出对话框按钮监听
 */
class CancelDialogListener implements OnClickListener
{
    final LoginActivity activity;
    final Dialog dialog;
    
    CancelDialogListener(LoginActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        this.dialog.dismiss();
    }
    
}
