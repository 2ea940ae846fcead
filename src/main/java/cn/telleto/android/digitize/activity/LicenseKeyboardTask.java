package cn.telleto.android.digitize.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 进入激活码页面稍后弹出键盘，让激活码输入框获得焦点
 */
class LicenseKeyboardTask extends TimerTask {

	final LicenseActivity activity;

	LicenseKeyboardTask(LicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				activity.licenseInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(activity.licenseInput, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
}
