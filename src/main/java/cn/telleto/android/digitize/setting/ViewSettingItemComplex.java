package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.util.DensityUtils;

/**
 * 设置页带开关的一行：标题（布局里的android:text），右侧为勾选框
 */
public class ViewSettingItemComplex extends LinearLayout {
	private final TextView titleText;
	private final CheckBox checkBox;

	public ViewSettingItemComplex(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtils.dpToPx(context, 14);
		setPadding(padding, padding / 2, padding, padding / 2);

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence title = a.getText(0);
		a.recycle();

		titleText = new TextView(context);
		titleText.setText(title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setTextColor(Color.parseColor("#323232"));
		addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		checkBox = new CheckBox(context);
		addView(checkBox);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}
}
