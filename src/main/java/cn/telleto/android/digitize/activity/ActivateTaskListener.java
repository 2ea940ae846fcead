package cn.telleto.android.digitize.activity;

import android.content.Intent;

import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.model.AuthorityInfo;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;

/**
 * 激活软件：重新检查购买权限（action 20）的结果。
 * 服务器确认已购买（或已绑定订单）时进入账户管理，否则进入产品页（购买或激活码解锁）。
 */
class ActivateTaskListener implements HttpCallback {

	private static final String TAG = "ActivateTaskListener";

	final SettingActivity activity;

	ActivateTaskListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int action, HttpResult result) {
		activity.updateTask = null;
		activity.dismissLoading();
		if (action != 20) {
			return;
		}
		if (DataBusiness.okStatus.equals(result.message)
				&& result.content instanceof AuthorityInfo
				&& "1".equals(((AuthorityInfo) result.content).loginBuy)) {
			Logger.d(TAG, "已购买，打开账户管理");
			Intent intent = new Intent(activity, AccountManagerActivity.class);
			activity.startActivity(intent);
		} else if (DataBusiness.okStatus.equals(result.message)) {
			Logger.d(TAG, "未购买，打开产品页");
			Intent intent = new Intent(activity, ProductActivity.class);
			activity.startActivityForResult(intent, 0);
		} else {
			DialogManager.getInstance().showToastById(activity,
					R.string.net_requesting_error, 1000);
		}
	}

	@Override
	public void onError(int action) {
		activity.updateTask = null;
		activity.dismissLoading();
		DialogManager.getInstance().showToastById(activity,
				R.string.net_requesting_error, 1000);
	}
}
