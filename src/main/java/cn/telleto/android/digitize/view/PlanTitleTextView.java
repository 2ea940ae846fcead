package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * 复习计划里单词的标题：大号粗体
 */
public class PlanTitleTextView extends TextView {

	public PlanTitleTextView(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		setTextColor(DictionaryStyle.COLOR_TEXT_DARK);
		setTypeface(Typeface.DEFAULT_BOLD);
		setPadding(0, DictionaryStyle.DP_10, 0, DictionaryStyle.DP_6);
	}
}
