package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * 词条详情里的小标题（释义、例句、词性等）：绿色粗体
 */
public class TitleTextView extends TextView {

	public TitleTextView(Context context) {
		super(context);
		init();
	}

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setTextColor(DictionaryStyle.COLOR_GREEN);
		setTypeface(Typeface.DEFAULT_BOLD);
		setPadding(0, DictionaryStyle.DP_6, 0, DictionaryStyle.DP_2);
	}
}
