package cn.telleto.android.digitize.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.telleto.android.digitize.fragment.PronTrainFragment;

/** 发音训练各栏目的页面，每页一个PronTrainFragment */
class PronTrainPagerAdapter extends FragmentPagerAdapter {

	final PronTrainActivity activity;

	PronTrainPagerAdapter(final PronTrainActivity activity, final FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(final int position) {
		return activity.fragments.get(position);
	}

	@Override
	public int getCount() {
		return activity.fragments == null ? 0 : activity.fragments.size();
	}

	@Override
	public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		super.setPrimaryItem(container, position, object);
		activity.currentFragment = (PronTrainFragment) object;
	}
}
