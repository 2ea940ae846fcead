package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 找回密码页的Handler：刷新获取验证码按钮的倒计时文字
 */
class GetPwdCodeHandler extends Handler {

	final GetPwdActivity activity;

	GetPwdCodeHandler(GetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.activity.codeBtn.setText((String) msg.obj);
			if (msg.arg1 == -1) {
				this.activity.codeBtn.setClickable(false);
			} else if (msg.arg1 == 1) {
				this.activity.codeBtn.setClickable(true);
			}
			break;
		default:
			break;
		}
	}
}
