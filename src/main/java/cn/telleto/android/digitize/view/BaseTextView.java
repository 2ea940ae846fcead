package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 按文字语种选字体的文本框：中文用应用字体，英文用音标字体（英文词条、释义里常带音标字符）
 */
public class BaseTextView extends TextView {

	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置显示的文字是否中文
	 */
	public void setStyleFlag(boolean chinese) {
		DigitizeApplication app = DigitizeApplication.getInstance();
		setTypeface(chinese ? app.getTypeface() : app.getPhoneticTypeface());
	}
}
