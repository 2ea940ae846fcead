package cn.telleto.android.digitize.activity;

import android.view.View;

/** 推荐中心的返回按钮 */
class RecommendBackListener implements View.OnClickListener {

	final RecommendActivity activity;

	RecommendBackListener(RecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
