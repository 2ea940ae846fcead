package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;
import cn.telleto.android.trade.TradeClient;

/**
 * 购买正版：支付宝或银联支付
 */
public class TradeActivity extends Activity implements HttpCallback {
	private static final String TAG = "TradeActivity";

	Dialog bindPhoneDialog = null;
	Dialog errorDialog = null;

	private String price;
	private LoadingDialog loadingDialog;
	private TradeButtonListener buttonListener;
	private HttpAsyncTask checkTask = null;

	private void initViews() {
		buttonListener = new TradeButtonListener(this);
		Button leftButton = (Button) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(buttonListener);
		Button rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setOnClickListener(buttonListener);
		TextView titleText = (TextView) findViewById(R.id.centerTitle);
		titleText.setText(R.string.product_detail);

		TextView priceText = (TextView) findViewById(R.id.trade_price);
		if (StringTool.isEmpty(price)) {
			priceText.setVisibility(View.GONE);
		} else {
			priceText.setText(getString(R.string.trade_price, price));
		}

		TradeTypeTouchListener touchListener = new TradeTypeTouchListener(this);
		findViewById(R.id.trade_type_alipay).setOnTouchListener(touchListener);
		findViewById(R.id.trade_type_upay).setOnTouchListener(touchListener);
	}

	/**
	 * 用支付宝（alipay）或银联（upay）支付
	 */
	void payWith(String tradeType) {
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
			return;
		}
		TradeClient client = new TradeClient(this, new TradeCallback(this));
		client.pay(tradeType, price);
	}

	void showLoading(int resId) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(resId));
			loadingDialog.setCancelable(false);
		}
		loadingDialog.showDialog();
	}

	void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
		}
		loadingDialog = null;
	}

	/**
	 * 支付失败提示，position为trade_error中的序号
	 */
	void showTradeError(int position) {
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		errorDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_trade_error, null);
		errorDialog.setContentView(view);
		errorDialog.setCancelable(false);
		TextView titleView = (TextView) view.findViewById(R.id.dialog_title_text);
		TextView tipText = (TextView) view.findViewById(R.id.trade_result);
		titleView.setText(R.string.category_item_tip04);
		tipText.setText(getResources().getStringArray(R.array.trade_error)[position]);
		view.findViewById(R.id.sureBtn).setOnClickListener(new TradeDialogClickListener(this, position));
		errorDialog.show();
	}

	/**
	 * 支付平台返回成功后，由服务器确认购买状态（只有服务器确认已购买才算购买成功）
	 */
	void handlePayResult(String orderInfo) {
		Logger.debug(TAG, "handlePayResult " + orderInfo);
		if (checkTask != null) {
			checkTask.cancelTask();
		}
		showLoading(R.string.trade_wait);
		checkTask = new HttpAsyncTask(20, this);
		checkTask.execute(URLFactory.currentBuyRoleUrl());
	}

	private void showBindPhoneDialog() {
		bindPhoneDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_bindphone, null);
		bindPhoneDialog.setContentView(view);
		bindPhoneDialog.setCancelable(false);
		view.findViewById(R.id.sureBtn).setOnClickListener(buttonListener);
		view.findViewById(R.id.cancelBtn).setOnClickListener(buttonListener);
		bindPhoneDialog.show();
	}

	/**
	 * 回到主界面（账号页），bindPhone为true时进入绑定手机
	 */
	void returnToHome(boolean bindPhone) {
		Intent intent = new Intent();
		intent.setClass(this, BottomTabActivity.class);
		intent.putExtra("forHome", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bindPhone", bindPhone);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResult(int action, HttpResult result) {
		checkTask = null;
		hideLoading();
		AccountInfo account = UserDao.getUserInfo();
		boolean bought = DataBusiness.okStatus.equalsIgnoreCase(result.message)
				&& ((account != null && account.isBuy == 1) || !StringTool.isEmpty(UserDao.getOrderId()));
		if (!bought) {
			// 服务器未确认购买
			showTradeError(4);
		} else if (account != null && StringTool.isEmpty(account.bindPhone)) {
			showBindPhoneDialog();
		} else {
			returnToHome(false);
		}
	}

	@Override
	public void onError(int action) {
		checkTask = null;
		hideLoading();
		showTradeError(4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade);
		price = getIntent().getStringExtra("price");
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				hideLoading();
				if (checkTask != null) {
					checkTask.cancelTask();
					checkTask = null;
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (checkTask != null) {
			checkTask.cancelTask();
			checkTask = null;
		}
		hideLoading();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.a.a.f.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.f.b(this);
		DigitizeApplication.getInstance().setCurrentActivity(this);
	}
}
