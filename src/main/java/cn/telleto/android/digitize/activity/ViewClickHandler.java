package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.StringTool;

/**
 * 设置页各项的点击处理：每一项打开对应的页面或执行对应的操作
 */
class ViewClickHandler implements View.OnClickListener {

	final SettingActivity activity;

	ViewClickHandler(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_account:
			// 已登录或有订单：账户管理；否则先登录，登录成功后（requestCode 0）进入账户管理
			if (activity.accountInfo != null
					|| !StringTool.isEmpty(UserDao.getOrderId())) {
				startActivity(AccountManagerActivity.class);
			} else {
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("tipBindPhone", true);
				activity.startActivityForResult(intent, 0);
			}
			break;
		case R.id.setting_share:
			startActivity(ShareActivity.class);
			break;
		case R.id.setting_share_manage:
			startActivity(ShareSetActivity.class);
			break;
		case R.id.setting_notify_study:
			startActivity(NotifySettingActivity.class);
			break;
		case R.id.setting_offline_file_download:
			startActivity(NewOffLineDownActivity.class);
			break;
		case R.id.setting_clear_cache:
			activity.showCacheClearDialog();
			break;
		case R.id.setting_active_software:
			activity.openAccountOrActivate();
			break;
		case R.id.setting_software_update:
			activity.checkUpdate();
			break;
		case R.id.setting_app_recommend:
			activity.openRecommendPage();
			break;
		case R.id.setting_app_intro:
		case R.id.setting_about:
			startHelp("txt/about.txt");
			break;
		case R.id.setting_user_feedback:
			startActivity(FeedbackActivity.class);
			break;
		case R.id.setting_using_help:
			startHelp("txt/help.txt");
			break;
		case R.id.setting_copyright:
			startHelp("txt/copyright.txt");
			break;
		case R.id.setting_system_msg:
			startHelp("settings_system_msg");
			break;
		default:
			break;
		}
	}

	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		activity.startActivity(intent);
	}

	/** 打开帮助/关于/版权/系统消息页 */
	private void startHelp(String type) {
		Intent intent = new Intent(activity, HelpOrAboutActivity.class);
		intent.putExtra("extra_help_type", type);
		activity.startActivity(intent);
	}
}
