package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.util.DensityUtils;

/**
 * 设置页的一行：标题（布局里的android:text），右侧可显示“有新内容”的红点
 */
public class ViewSettingItemSimple extends LinearLayout {
	private final TextView titleText;
	private final View newMark;

	public ViewSettingItemSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		int padding = DensityUtils.dpToPx(context, 14);
		setPadding(padding, padding, padding, padding);

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence title = a.getText(0);
		a.recycle();

		titleText = new TextView(context);
		titleText.setText(title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setTextColor(Color.parseColor("#323232"));
		addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		int size = DensityUtils.dpToPx(context, 8);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		newMark = new View(context);
		newMark.setBackground(dot);
		newMark.setVisibility(View.GONE);
		addView(newMark, new LinearLayout.LayoutParams(size, size));
	}

	/**
	 * 显示或隐藏“有新内容”的红点
	 */
	public void setNewVisible(boolean visible) {
		newMark.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
