package cn.telleto.android.digitize.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** 邮箱输入框有内容时显示清空按钮 */
class EmailTextWatcher implements TextWatcher {

	final GetPwdActivity activity;

	EmailTextWatcher(GetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() != 0) {
			activity.emailClearBtn.setVisibility(View.VISIBLE);
		} else {
			activity.emailClearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
