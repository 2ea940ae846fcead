package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 显示音标的文本框：用音标字体
 */
public class SymbolTextView extends TextView {

	public SymbolTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(DigitizeApplication.getInstance().getPhoneticTypeface());
	}
}
