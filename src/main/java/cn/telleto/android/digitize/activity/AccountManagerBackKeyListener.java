/*
 * Dialog key listener that closes the owning AccountManagerActivity when the back key reaches the
 * dialog, and consumes only that key.
 */
package cn.telleto.android.digitize.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 
 * 处理点击后退键监听事件
 */
class AccountManagerBackKeyListener implements DialogInterface.OnKeyListener
{
    final AccountManagerActivity activity;
    
    AccountManagerBackKeyListener(AccountManagerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Returning true for back marks the key as handled; every other key returns false, so the
        // dialog's own handling still runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handled = true;
            this.activity.finish();
        }
        return handled;
    }
    
}
