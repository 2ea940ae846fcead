package cn.telleto.android.digitize.activity;

import android.view.View;

import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.view.MyImageView;

/** 复习页点击发音图标，播放这个发音 */
class ReviewClickListener implements View.OnClickListener {

	final WordReviewActivity activity;

	ReviewClickListener(final WordReviewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		try {
			MyImageView soundImage = (MyImageView) v;
			activity.playSound(soundImage.getWord(), soundImage.getAudioKey(), soundImage.getLanguage(),
					soundImage);
		} catch (Exception e) {
			Logger.error("WordReviewActivity", e);
		}
	}
}
