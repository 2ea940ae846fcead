package cn.telleto.android.digitize.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

/**
 * 学习提醒时间段的选择框：开始时间和结束时间（时:分），时间段格式为“09:00-21:00”
 */
public class TimePickerDialog extends Dialog {
	private static final String TAG = "TimePickerDialog";

	/**
	 * 选定时间段的回调
	 */
	public interface OnTimeSetListener {
		void onTimeSet(String time);
	}

	private final NumberPicker startHour;
	private final NumberPicker startMinute;
	private final NumberPicker endHour;
	private final NumberPicker endMinute;
	private OnTimeSetListener onTimeSetListener = null;

	public TimePickerDialog(Context context, int theme) {
		super(context, theme);

		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		pickers.setGravity(Gravity.CENTER);
		startHour = addPicker(pickers, 23);
		addText(pickers, ":");
		startMinute = addPicker(pickers, 59);
		addText(pickers, "-");
		endHour = addPicker(pickers, 23);
		addText(pickers, ":");
		endMinute = addPicker(pickers, 59);

		Button sureBtn = new Button(context);
		sureBtn.setText(R.string.yes);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onTimeSetListener != null) {
					onTimeSetListener.onTimeSet(getTime());
				}
				dismiss();
			}
		});
		Button cancelBtn = new Button(context);
		cancelBtn.setText(R.string.no);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.addView(sureBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		TextView titleText = new TextView(context);
		titleText.setText(R.string.setting_notify_study);
		titleText.setGravity(Gravity.CENTER);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(titleText);
		layout.addView(pickers);
		layout.addView(buttons);
		setContentView(layout);
	}

	private NumberPicker addPicker(LinearLayout parent, int maxValue) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(0);
		picker.setMaxValue(maxValue);
		picker.setFormatter(new NumberPicker.Formatter() {
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		parent.addView(picker);
		return picker;
	}

	private void addText(LinearLayout parent, String text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		parent.addView(textView);
	}

	/**
	 * 显示已设定的时间段，格式“09:00-21:00”
	 */
	public void setTime(String time) {
		if (StringTool.isEmpty(time)) {
			return;
		}
		try {
			String[] range = time.split("-");
			String[] start = range[0].trim().split(":");
			String[] end = range[1].trim().split(":");
			startHour.setValue(Integer.parseInt(start[0]));
			startMinute.setValue(Integer.parseInt(start[1]));
			endHour.setValue(Integer.parseInt(end[0]));
			endMinute.setValue(Integer.parseInt(end[1]));
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
	}

	private String getTime() {
		return String.format("%02d:%02d-%02d:%02d", startHour.getValue(),
				startMinute.getValue(), endHour.getValue(), endMinute.getValue());
	}

	public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
		this.onTimeSetListener = onTimeSetListener;
	}
}
