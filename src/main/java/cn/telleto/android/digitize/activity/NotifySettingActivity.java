/*
 * Settings screen for the study reminder: an on/off switch and a reminder time, both kept in
 * AppPreferences. notifyEnabled is read from preferences before the views are built; the switch
 * starts from it and refreshTimeText uses it to show or hide the time row. Tapping the time row
 * opens a TimePickerDialog that is created once per activity.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.setting.SlipButton;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.view.TimePickerDialog;

public class NotifySettingActivity extends BaseActivity {

	private SlipButton notifySwitch;

	private View notifyTimeView;

	private TextView notifyTimeText;

	private TimePickerDialog timePickerDialog;

	private NotifyClickListener clickListener;

	boolean notifyEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_notify);

		// Created before initViews, because initTitleBar attaches this listener to the back button
		// and would otherwise attach null.
		clickListener = new NotifyClickListener(this);

		notifyEnabled = AppPreferences.getInstance().isOpenStudyNotify();

		initViews();

		notifyTimeView.setOnClickListener(clickListener);

		timePickerDialog = new TimePickerDialog(this, R.style.MyDialog);
		timePickerDialog.setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		findViewById(R.id.settings_notify_rootview).setBackgroundColor(getResources().getColor(R.color.default_background));
		initTitleBar();
		notifySwitch = (SlipButton) findViewById(R.id.open_notify);
		notifyTimeView = findViewById(R.id.notify_time_view);
		notifyTimeText = (TextView) findViewById(R.id.notify_time_text_view);

		notifySwitch.setSwitchState(notifyEnabled);
		notifySwitch.setOnSwitchListener(new NotifySwitchListener(this));

		refreshTimeText();
	}

	/**
	 * Rereads the stored time each call, so after a change it shows the saved value; the time row
	 * is visible only while notifyEnabled is true.
	 */
	final void refreshTimeText() {
		String time = AppPreferences.getInstance().getNotifyTime();
		notifyTimeText.setText(time);
		
		if (notifyEnabled) {
			notifyTimeView.setVisibility(View.VISIBLE);
		} else {
			notifyTimeView.setVisibility(View.GONE);
		}
	}

	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.centerTitle);
		titleView.setText(R.string.setting_notify_study);
		findViewById(R.id.left_btn).setOnClickListener(clickListener);
	}

	/**
	 * Each call loads the stored time into the already-shown dialog and attaches a new
	 * TimeSelectListener.
	 */
	final void showTimePicker() {
		timePickerDialog.show();

		String time = AppPreferences.getInstance().getNotifyTime();
		timePickerDialog.setTime(time);

		timePickerDialog.setOnTimeSetListener(new TimeSelectListener(this));
	}

	@Override
	protected void onDestroy() {

		// The dialog is dismissed if still showing before the activity is destroyed, and the
		// reference is dropped.
		if (timePickerDialog != null && timePickerDialog.isShowing()) {
			timePickerDialog.dismiss();
		}
		timePickerDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DigitizeApplication.getInstance().setCurrentActivity(this);
	}

}
