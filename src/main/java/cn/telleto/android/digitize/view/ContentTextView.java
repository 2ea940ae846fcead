package cn.telleto.android.digitize.view;

import android.content.Context;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * 词条详情里的正文（释义、例句等）
 * 类型：0正文，1例句，2链接（文字里的链接指向另一词条）
 */
public class ContentTextView extends TextView {
	private int type = 0;

	public ContentTextView(Context context) {
		this(context, 0);
	}

	public ContentTextView(Context context, int type) {
		super(context);
		this.type = type;
		init();
	}

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setTextColor(DictionaryStyle.COLOR_TEXT_DARK);
		setLineSpacing(DictionaryStyle.DP_2, 1.0f);
	}

	public int getType() {
		return type;
	}

	/**
	 * 正文即要查的词
	 */
	public String getWord() {
		return getText().toString().trim();
	}

	/**
	 * 链接指向的词条代码：文字里第一个链接的地址
	 */
	public String getNavigateCode() {
		URLSpan[] urls = getUrls();
		return urls.length > 0 ? urls[0].getURL() : null;
	}

	/**
	 * 链接的简要说明：显示的文字
	 */
	public String getNavigateBrief() {
		return getText().toString().trim();
	}
}
