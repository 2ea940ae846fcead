package cn.telleto.android.digitize.activity;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * 密码框default与visible状态的转换监听
 */
class Pwd2VisibleListener implements OnCheckedChangeListener {

	final GetPwdActivity activity;

	Pwd2VisibleListener(GetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			this.activity.pwd2Input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			this.activity.pwd2Input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		String password = this.activity.pwd2Input.getText().toString();
		if (password.length() > 0) {
			this.activity.pwd2Input.setSelection(password.length());
		}
	}
}
