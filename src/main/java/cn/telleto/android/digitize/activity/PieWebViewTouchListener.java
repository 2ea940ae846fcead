package cn.telleto.android.digitize.activity;

import android.view.MotionEvent;
import android.view.View;

/** 饼图WebView不随手指滑动，只响应点击 */
class PieWebViewTouchListener implements View.OnTouchListener {

	final WordPlanBriefActivity activity;

	PieWebViewTouchListener(final WordPlanBriefActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
