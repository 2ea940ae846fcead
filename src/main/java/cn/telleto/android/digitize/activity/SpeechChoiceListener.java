package cn.telleto.android.digitize.activity;

import android.content.DialogInterface;

/** 语音识别结果列表：选中一项后查询该词 */
class SpeechChoiceListener implements DialogInterface.OnClickListener {

	final HomeActivity activity;

	final String[] words;

	SpeechChoiceListener(HomeActivity activity, String[] words) {
		this.activity = activity;
		this.words = words;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which >= 0 && which < words.length) {
			activity.searchFor(words[which]);
		}
	}
}
