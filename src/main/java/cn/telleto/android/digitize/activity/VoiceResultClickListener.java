package cn.telleto.android.digitize.activity;

import android.content.DialogInterface;

/** 快速查词的语音识别结果列表：选中一项后查询该词 */
class VoiceResultClickListener implements DialogInterface.OnClickListener {

	final QuickSearchActivity activity;

	final String[] words;

	VoiceResultClickListener(QuickSearchActivity activity, String[] words) {
		this.activity = activity;
		this.words = words;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which >= 0 && which < words.length) {
			activity.search(words[which]);
		}
	}
}
