package cn.telleto.android.digitize.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** 手机号输入框有内容时显示清空按钮 */
class PhoneTextWatcher implements TextWatcher {

	final GetPwdActivity activity;

	PhoneTextWatcher(GetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() != 0) {
			activity.phoneClearBtn.setVisibility(View.VISIBLE);
		} else {
			activity.phoneClearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
