package cn.telleto.android.digitize.activity;

import android.content.DialogInterface;

/** 选中一个语音识别结果后查词 */
class VoiceChoiceListener implements DialogInterface.OnClickListener {

	final WordDetailActivity activity;

	final String[] choices;

	VoiceChoiceListener(final WordDetailActivity activity, final String[] choices) {
		super();
		this.activity = activity;
		this.choices = choices;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		if (which >= 0 && which < choices.length) {
			activity.searchWord(choices[which]);
		}
	}
}
