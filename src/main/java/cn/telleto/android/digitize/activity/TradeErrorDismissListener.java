package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 产品信息获取失败提示框的确定按钮：关闭提示并返回
 */
class TradeErrorDismissListener implements View.OnClickListener {

	final ProductActivity activity;

	final Dialog dialog;

	TradeErrorDismissListener(ProductActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
