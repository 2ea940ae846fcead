package cn.telleto.android.digitize.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/** 进入搜索状态后弹出键盘 */
class ShowSearchTask extends TimerTask {

	final WordReadyPlanActivity activity;

	ShowSearchTask(final WordReadyPlanActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.searchText, InputMethodManager.SHOW_IMPLICIT);
	}
}
