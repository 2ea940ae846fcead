package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 查词输入框：按输入文字的语种选字体（中文用应用字体，英文用音标字体）
 */
public class BaseEditText extends EditText {

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置输入的文字是否中文
	 */
	public void applyInputFlag(boolean chinese) {
		DigitizeApplication app = DigitizeApplication.getInstance();
		setTypeface(chinese ? app.getTypeface() : app.getPhoneticTypeface());
	}
}
