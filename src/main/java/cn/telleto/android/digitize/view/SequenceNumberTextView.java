package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * 义项、例句前的序号（如“1.”），放在内容左侧
 */
public class SequenceNumberTextView extends TextView {

	public SequenceNumberTextView(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setTextColor(DictionaryStyle.COLOR_TEXT_GRAY);
		setPadding(0, 0, DictionaryStyle.DP_4, 0);
	}
}
