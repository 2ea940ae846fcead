/*
 * Background countdown for the login screen's verification-code button. Once a second it posts a
 * what=5 message to the activity's handler, which updates the button on the UI thread. It counts
 * down from 60 unless the activity's countdownStopped flag is set; it then posts one reset message
 * and ends.
 */
package cn.telleto.android.digitize.activity;

import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;

/**
 * 获取验证码倒计时任务
 */
class CodeCountdownTask implements Runnable
{
    private int remainingSeconds;
    
    final LoginActivity activity;
    
    /**
     * 构造函数
     */
    CodeCountdownTask(LoginActivity activity)
    {
        this.activity = activity;
        
        this.remainingSeconds = 60;
    }
    
    /**
     * 倒计时线程超时，没有收到服务器请求或用户没有输入验证码则重新设置验证码
     */
    @Override
    public void run()
    {
        try
        {
            // For example, values 60 down to 1 each post arg1=-1 with the seconds put in front of
            // the tip text. At 0, or once stopped, arg1=1 restores the get-code text, and
            // remainingSeconds=-1 ends the loop after one last sleep.
            while (this.remainingSeconds >= 0)
            {
                Message message = new Message();
                message.what = 5;
                if (this.remainingSeconds > 0 && !this.activity.countdownStopped)
                {
                    message.arg1 = -1;
                    message.obj = this.remainingSeconds + this.activity.getString(R.string.register_codeTip);
                    --this.remainingSeconds;
                }
                else
                {
                    message.arg1 = 1;
                    message.obj = this.activity.getString(R.string.register_get_code);

                    this.remainingSeconds = -1;
                }
                this.activity.handler.sendMessage(message);
                Thread.sleep(1000);
            }
        }
        catch (Exception e)
        {
            // An interrupted sleep lands here and ends the countdown without sending the reset
            // message.
            Logger.logException("LoginActivity", e);
        }
    }
}
