package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/** 进入搜索模式后弹出键盘 */
class ShowKeyboardTask extends TimerTask {

	final Activity activity;

	final View input;

	ShowKeyboardTask(final Activity activity, final View input) {
		super();
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}
}
