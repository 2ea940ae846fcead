package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;

/**
 * 产品页的点击监听：返回、购买解锁、激活码解锁、重新加载
 */
class ProductClickListener implements View.OnClickListener {

	final ProductActivity activity;

	ProductClickListener(ProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:// 返回
			activity.finish();
			break;
		case R.id.bug_unlock: {// 购买解锁
			Intent intent = new Intent(activity, TradeActivity.class);
			intent.putExtra("price", activity.price);
			activity.startActivity(intent);
		}
			break;
		case R.id.license_unlock: {// 激活码解锁
			Intent intent = new Intent(activity, LicenseActivity.class);
			activity.startActivity(intent);
		}
			break;
		case R.id.reload_view:// 重新加载
			activity.requestProductInfo();
			break;
		default:
			break;
		}
	}
}
