/*
 * Applies countdown updates posted with what=0 to the change-password screen's send-code button.
 * The string in obj becomes the label, arg1 -1 disables clicks and 1 enables them again.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 定义Handler类
 */
class ModifyPasswordCodeHandler extends Handler
{
    final ModifyPasswordActivity activity;

    ModifyPasswordCodeHandler(ModifyPasswordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 0:
            this.activity.sendCodeButton.setText((String) msg.obj);
            if (msg.arg1 == -1)
            {
                this.activity.sendCodeButton.setClickable(false);
            }
            else if (msg.arg1 == 1)
            {
                this.activity.sendCodeButton.setClickable(true);
            }
            break;
        // Any other message code is ignored.
        default:
            break;
        }
    }
}
