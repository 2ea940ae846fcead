package cn.telleto.android.digitize.activity;

import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.SyncMode;
import cn.telleto.android.digitize.view.MyImageView;

/**
 * 记熟程度单词列表页的点击：返回、同步学习计划、播放单词发音；列表中的单词（tag为位置）加入或移出学习计划
 */
class ProgressClickListener implements View.OnClickListener {

	final WordProgressFamiliarActivity activity;

	ProgressClickListener(final WordProgressFamiliarActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			activity.finish();
			break;
		case R.id.right_btn:
			activity.requestMemoOperation(SyncMode.SYNC_PLAN);
			break;
		case R.id.wordSoundIV:
			MyImageView soundIcon = (MyImageView) v;
			activity.playSound(soundIcon.getWord(), soundIcon.getAudioKey(), soundIcon.getLanguage(), soundIcon);
			break;
		default:
			Object tag = v.getTag();
			if (tag instanceof Integer && activity.progressLoader != null) {
				activity.progressLoader.toggleMarkAt(((Integer) tag).intValue());
				activity.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
