package cn.telleto.android.digitize.activity;

import android.view.ViewTreeObserver;

/**
 * 饼图WebView布局完成后按它的大小设置图表尺寸，尺寸变化时重新绘制饼图
 */
class PieWebViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final WordPlanBriefActivity activity;

	PieWebViewLayoutListener(final WordPlanBriefActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		int width = activity.pieWebView.getWidth();
		int height = activity.pieWebView.getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (width == activity.chartWidth && height == activity.chartHeight) {
			return;
		}
		activity.chartWidth = width;
		activity.chartHeight = height;
		// 饼面占图表高度的pieRatio，其余一半作为饼的厚度
		activity.pieYHeight = (int) (height * (1 - activity.pieRatio) / 2);
		activity.handler.sendEmptyMessage(1);
	}
}
