package cn.telleto.android.digitize.activity;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * 确认密码框default与visible状态的转换监听
 */
class ConfirmPwdVisibleListener implements OnCheckedChangeListener {

	final GetPwdActivity activity;

	ConfirmPwdVisibleListener(GetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			this.activity.confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			this.activity.confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		String password = this.activity.confirmPwdInput.getText().toString();
		if (password.length() > 0) {
			this.activity.confirmPwdInput.setSelection(password.length());
		}
	}
}
