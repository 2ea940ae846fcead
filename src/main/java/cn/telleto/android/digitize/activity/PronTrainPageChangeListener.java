package cn.telleto.android.digitize.activity;

import android.support.v4.view.ViewPager;

/** 滑动切换页面时同步栏目选择器 */
class PronTrainPageChangeListener implements ViewPager.OnPageChangeListener {

	final PronTrainActivity activity;

	PronTrainPageChangeListener(final PronTrainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		activity.switchPage(position);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}
}
