package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;

/**
 * 激活码解锁页的点击监听
 */
class LicenseClickListener implements View.OnClickListener {

	final LicenseActivity activity;

	LicenseClickListener(LicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:// 返回
			activity.finish();
			break;
		case R.id.account_detail: {// 切换账号，登录成功后刷新（requestCode 1）
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("tipBindPhone", false);
			activity.startActivityForResult(intent, 1);
		}
			break;
		case R.id.license_unlock:// 提交激活码
			activity.submitLicense();
			break;
		case R.id.sureBtn:// 绑定手机提示框：现在绑定
			if (activity.bindPhoneDialog != null) {
				activity.bindPhoneDialog.dismiss();
			}
			activity.openBottomTab(true);
			break;
		case R.id.cancelBtn:// 绑定手机提示框：以后再说
			if (activity.bindPhoneDialog != null) {
				activity.bindPhoneDialog.dismiss();
			}
			activity.openBottomTab(false);
			break;
		default:
			break;
		}
	}
}
