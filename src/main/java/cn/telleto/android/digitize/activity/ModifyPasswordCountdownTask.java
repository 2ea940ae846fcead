/*
 * Background countdown for the change-password screen's send-code button. It posts a what=0
 * message once a second to ModifyPasswordActivity's handler, which updates the button on the UI
 * thread. It counts from 60 down to 1 unless the activity's aborted flag is set; it then posts one
 * reset message and stops.
 */
package cn.telleto.android.digitize.activity;

import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;

/**
 * 获取验证码倒计时任务
 */
class ModifyPasswordCountdownTask implements Runnable
{
    private int remainingSeconds;
    
    final ModifyPasswordActivity activity;
    
    /**
     * 构造函数
     */
    ModifyPasswordCountdownTask(ModifyPasswordActivity activity)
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
            while (remainingSeconds >= 0)
            {
                Message message = new Message();
                message.what = 0;
                // arg1值为-1对应按钮不可点击按钮，为1时是可点击按钮
                // 获取验证码按钮不可点击时，显示剩余时间，每秒递减1
                if (remainingSeconds > 0 && !this.activity.aborted)
                {
                    message.arg1 = -1;
                    message.obj = remainingSeconds + this.activity.getString(R.string.register_codeTip);
                    --remainingSeconds;
                }
                else
                {
                    message.arg1 = 1;
                    message.obj = this.activity.getString(R.string.register_get_code);
                    // -1 ends the loop once this last message has been sent and the final sleep
                    // has passed.
                    remainingSeconds = -1;
                }
                this.activity.handler.sendMessage(message);
                Thread.sleep(1000);
            }
        }
        catch (Exception e)
        {
            // An interrupted sleep ends the countdown here without the reset message, so the
            // button keeps its last label.
            Logger.logException("ModifyPasswordActivity", e);
        }
    }
}
