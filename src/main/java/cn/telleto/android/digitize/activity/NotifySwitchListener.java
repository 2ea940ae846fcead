package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.setting.SlipButton;
import cn.telleto.android.digitize.util.AppPreferences;

/** 学习提醒开关：保存开关状态，并显示或隐藏提醒时间 */
class NotifySwitchListener implements SlipButton.OnSwitchListener {

	final NotifySettingActivity activity;

	NotifySwitchListener(NotifySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitched(boolean isSwitchOn) {
		activity.notifyEnabled = isSwitchOn;
		AppPreferences.getInstance().setOpenStudyNotify(isSwitchOn);
		activity.refreshTimeText();
	}
}
