package cn.telleto.android.digitize.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/** 滚动单词列表时关闭弹出的筛选框 */
class PlanScrollListener implements OnScrollListener {

	final WordPlanActivity planActivity;

	final WordReadyPlanActivity readyActivity;

	PlanScrollListener(final WordPlanActivity activity) {
		super();
		this.planActivity = activity;
		this.readyActivity = null;
	}

	PlanScrollListener(final WordReadyPlanActivity activity) {
		super();
		this.planActivity = null;
		this.readyActivity = activity;
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		if (planActivity != null) {
			planActivity.dismissPopups();
		} else if (readyActivity != null) {
			readyActivity.dismissPopups();
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}
