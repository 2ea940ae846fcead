/*
 * Applies login-screen updates posted by background work on the thread of the looper it was
 * created on. A what=5 message from the code countdown relabels the code button and enables or
 * disables it. A 6 shows the authorization-failed toast, and a 7 closes the loading dialog and
 * shows the third-party login failure toast.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;

/**
 * 定义Handler类
 */
class LoginHandler extends Handler
{
    final LoginActivity activity;
    
    LoginHandler(LoginActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 5:
                // 设置获取验证码按钮文字
                this.activity.codeButton.setText((String) msg.obj);
                // arg1 -1 blocks clicks while the countdown runs and 1 allows them again; any
                // other value changes only the text.
                if (msg.arg1 == -1)
                {
                    this.activity.codeButton.setClickable(false);
                }
                else if (msg.arg1 == 1)
                {
                    this.activity.codeButton.setClickable(true);
                }
                break;
            case 6:
                DialogManager.getInstance().showToastById(this.activity, R.string.oauth_fail, 1000);
                break;
            case 7:
                this.activity.dismissLoadingDialog();
                DialogManager.getInstance().showToastById(this.activity, R.string.other_login_fail, 1000);
                break;
            // Any other message code is ignored.
            default:
                break;
        }
    }
}
