package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.view.TimePickerDialog;

/** 学习提醒时间段选定后：保存并刷新显示 */
class TimeSelectListener implements TimePickerDialog.OnTimeSetListener {

	final NotifySettingActivity activity;

	TimeSelectListener(NotifySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(String time) {
		AppPreferences.getInstance().setNotifyTime(time);
		activity.refreshTimeText();
	}
}
