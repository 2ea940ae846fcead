package cn.telleto.android.digitize.activity;

import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;

/**
 * 找回密码获取验证码倒计时任务
 */
class CountdownRunnable implements Runnable {

	private int remainingSeconds;

	final GetPwdActivity activity;

	CountdownRunnable(GetPwdActivity activity) {
		this.activity = activity;
		this.remainingSeconds = 60;
	}

	/**
	 * 每秒发送一次剩余时间；倒计时结束或被停止时恢复“获取验证码”按钮
	 */
	@Override
	public void run() {
		try {
			while (remainingSeconds >= 0) {
				Message message = new Message();
				message.what = 0;
				// arg1为-1时按钮不可点击，为1时可点击
				if (remainingSeconds > 0 && !this.activity.countdownStopped) {
					message.arg1 = -1;
					message.obj = remainingSeconds + this.activity.getString(R.string.register_codeTip);
					--remainingSeconds;
				} else {
					message.arg1 = 1;
					message.obj = this.activity.getString(R.string.register_get_code);
					remainingSeconds = -1;
				}
				this.activity.handler.sendMessage(message);
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			Logger.logException("GetPwdActivity", e);
		}
	}
}
