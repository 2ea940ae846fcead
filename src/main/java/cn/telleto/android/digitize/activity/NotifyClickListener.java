package cn.telleto.android.digitize.activity;

import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;

/** 学习提醒页的点击监听：返回、选择提醒时间 */
class NotifyClickListener implements View.OnClickListener {

	final NotifySettingActivity activity;

	NotifyClickListener(NotifySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			activity.finish();
			break;
		case R.id.notify_time_view:
			activity.showTimePicker();
			break;
		default:
			break;
		}
	}
}
