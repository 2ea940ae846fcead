/*
 * Shows the signed-in account's details and lets the user change the password, bind or release a
 * phone, buy, log out or switch account. Each resume re-reads the stored account through
 * refreshAccountView, which picks one of three states: an account is present; there is no account
 * but an order id; or there is neither, which opens a relogin dialog. Child screens are launched
 * for results under request codes 27 (login), 102 (bind) and 103 (release), and a successful
 * result refreshes the view. Views must be bound in onCreate before any refresh, since
 * refreshAccountView writes into them.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TrialLimit;

public class AccountManagerActivity extends Activity implements
		View.OnClickListener {
	View accountManagerView;

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private TextView modifyPasswordView;
	private TextView logoutView;

	private TextView accountLabelView;
	private TextView accountNameView;
	private TextView saftyLevelView;
	private TextView releaseBindView;
	private TextView bindPhoneView;

	private TextView toBuyView;
	private TextView authorityInstrumentView;

	private TextView buyStateView;
	private TextView saftyInstrumentView;

	/**
	 * child1Layout holds the logged-in details and child2Layout the order-only panel;
	 * refreshAccountView shows one and hides the other.
	 */
	private View child1Layout;
	private View child2Layout;

	private View orderLayout;
	private TextView orderNoView;
	private TextView noticeTextView;
	private TextView bindNowView;

	private TextView authorityBelongView;
	private TextView toCallView;
	private TextView serviceTimeView;

	/**
	 * Opens BindPhoneActivity with a "type" extra of "bind" or "release"; the request code decides
	 * which onActivityResult case refreshes the screen.
	 */
	private void startBindActivity(String type, int requestCode) {
		Intent intent = new Intent(AccountManagerActivity.this,
				BindPhoneActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Rebuilds the screen from UserDao on each call. When logged in, the label follows loginType,
	 * and only type 4 shows the password link. The safety text depends on whether bindPhone is
	 * empty, and the purchase text on whether isBuy == 1. With no account, a stored order id shows
	 * the order panel filled from AppPreferences; without one, the relogin dialog opens.
	 */
	private void refreshAccountView() {
		AccountInfo account = UserDao.getUserInfo();
		if (account != null) {
			child1Layout.setVisibility(View.VISIBLE);
			child2Layout.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);

			// The account is stored on the logout view so onClick can read its loginType without
			// reloading it.
			logoutView.setTag(account);

			int loginType = Integer.parseInt(account.loginType);
			if (loginType == 4) {
				accountLabelView.setText(R.string.account_dict);
				modifyPasswordView.setVisibility(View.VISIBLE);
			} else if (loginType == 2) {
				accountLabelView.setText(R.string.account_renren);
				modifyPasswordView.setVisibility(View.INVISIBLE);
			} else if (loginType == 1) {
				accountLabelView.setText(R.string.account_sina);
				modifyPasswordView.setVisibility(View.INVISIBLE);
			} else if (loginType == 0) {
				accountLabelView.setText(R.string.account_qq);
				modifyPasswordView.setVisibility(View.INVISIBLE);
			}

			accountNameView.setText(account.userName);

			String saftyNumber;
			if (!StringTool.isEmpty(account.bindPhone)) {
				saftyLevelView.setText(Html
						.fromHtml(getString(R.string.account_safty_level2)));
				releaseBindView.setVisibility(View.VISIBLE);
				bindPhoneView.setVisibility(View.GONE);
				saftyNumber = getString(R.string.account_bind_phone_instrument_other)
						+ account.bindPhone;
			} else {
				saftyLevelView.setText(Html
						.fromHtml(getString(R.string.account_safty_level1)));
				releaseBindView.setVisibility(View.GONE);
				bindPhoneView.setVisibility(View.VISIBLE);
				saftyNumber = getString(R.string.account_bind_phone_instrument);
			}
			saftyInstrumentView.setText(saftyNumber);

			// Role area: a bought account sees role text 1. An unbought account inside the trial
			// period sees no role area; outside it, it sees the buy link and role text 2.
			if (1 == account.isBuy) {
				toBuyView.setVisibility(View.GONE);
				findViewById(R.id.account_role_layout).setVisibility(
						View.VISIBLE);
				authorityInstrumentView.setText(AppPreferences.getInstance()
						.getAuthorityRole1());
			} else {
				if (TrialLimit.isWithinValidPeriod()) {
					findViewById(R.id.account_role_layout).setVisibility(
							View.GONE);
				} else {
					toBuyView.setVisibility(View.VISIBLE);
					authorityInstrumentView.setText(AppPreferences.getInstance()
							.getAuthorityRole2());
				}
			}

			if (1 == account.isBuy) {
				buyStateView.setText(R.string.login_isbuyed);
			} else {
				buyStateView.setText(R.string.login_not_buy);
			}
		} else {
			String orderNo = UserDao.getOrderId();
			if (StringTool.isEmpty(orderNo)) {
				openReloginDialog();
			} else {
				child1Layout.setVisibility(View.GONE);
				child2Layout.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.INVISIBLE);

				// The order panel's views are looked up here, on each refresh, rather than in
				// bindViews.
				noticeTextView = (TextView) findViewById(R.id.notice_text);
				bindNowView = (TextView) findViewById(R.id.bind_now);
				bindNowView.setOnClickListener(this);
				orderLayout = findViewById(R.id.order_layout);
				orderNoView = (TextView) findViewById(R.id.order_no);
				Logger.debug("Account", "orderNo = " + orderNo);
				if (TextUtils.isEmpty(orderNo)) {
					orderLayout.setVisibility(View.GONE);
				} else {
					orderLayout.setVisibility(View.VISIBLE);
					orderNoView.setText(orderNo);
				}
				authorityBelongView = (TextView) findViewById(R.id.authority_belong);
				toCallView = (TextView) findViewById(R.id.to_call);
				serviceTimeView = (TextView) findViewById(R.id.service_time);

				AppPreferences appPrefs = AppPreferences.getInstance();
				noticeTextView.setText(appPrefs.getAuthoritySm());
				authorityBelongView.setText(appPrefs.getAuthorityRole1());
				toCallView.setText(appPrefs.getServicePhone());
				serviceTimeView.setText(appPrefs.getServiceTime());
			}
		}
	}

	/**
	 * The product page needs the network; offline, a toast is shown instead and nothing is
	 * started.
	 */
	private void openProductPage() {
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(
					getApplicationContext(),
					R.string.net_requesting_error,
					1000);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ProductActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Looks up the logged-in panel's views and registers this activity as their click handler; it
	 * must run after setContentView and before refreshAccountView.
	 */
	public void bindViews() {
		modifyPasswordView = (TextView) findViewById(R.id.modify_password);
		modifyPasswordView.setOnClickListener(this);
		buyStateView = (TextView) findViewById(R.id.buy_state);

		toBuyView = (TextView) findViewById(R.id.to_buy);
		toBuyView.setOnClickListener(this);
		authorityInstrumentView = (TextView) findViewById(R.id.authority_instrument);

		logoutView = (TextView) findViewById(R.id.logout);
		logoutView.setOnClickListener(this);

		accountLabelView = (TextView) findViewById(R.id.account_label);
		accountNameView = (TextView) findViewById(R.id.account_name);
		saftyLevelView = (TextView) findViewById(R.id.safty_level);
		releaseBindView = (TextView) findViewById(R.id.release_bind);
		releaseBindView.setOnClickListener(this);
		bindPhoneView = (TextView) findViewById(R.id.bind_phone);
		bindPhoneView.setOnClickListener(this);
		saftyInstrumentView = (TextView) findViewById(R.id.safty_instrument);

	}

	/**
	 * Builds a dialog whose cancel button is hidden, leaving only confirm. Confirm goes to
	 * AccountDialogClickListener and key events go to AccountManagerBackKeyListener.
	 */
	public void openReloginDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_text, null);
		TextView textView = (TextView) view
				.findViewById(R.id.dialog_content_text);
		textView.setText(R.string.account_relogin);

		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new AccountDialogClickListener(this, dialog));
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setVisibility(View.GONE);

		dialog.setOnKeyListener(new AccountManagerBackKeyListener(this));
		dialog.show();
		dialog.setContentView(view);
	}

	/**
	 * Acts only on RESULT_OK. Code 27, from the login screen, refreshes the view; if the result
	 * carries bindPhone=true, it goes straight into the bind flow under code 102. Codes 102 and
	 * 103 just refresh. Every result is still passed to super afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 27: {
				refreshAccountView();
				boolean bindPhone = intent != null
						&& intent.getBooleanExtra("bindPhone", false);
				if (bindPhone) {
					startBindActivity("bind", 102);
				}
				break;
			}
			case 102:
				refreshAccountView();
				break;
			case 103:
				refreshAccountView();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; most actions log their own statistics event before acting.
		switch (v.getId()) {
		case R.id.modify_password: {
			StatisticsManager.getInstance().logEvent("f2");
			AccountInfo account = UserDao.getUserInfo();
			// Password change starts only when both auth and uid are non-empty; the bound phone is
			// passed along too.
			if (!StringTool.isEmpty(account.auth)
					&& !StringTool.isEmpty(account.uid)) {
				Intent intent = new Intent(this, ModifyPasswordActivity.class);
				intent.putExtra("auth", account.auth);
				intent.putExtra("uid", account.uid);
				intent.putExtra("phone_num", account.bindPhone);
				startActivity(intent);
			}
		}
			break;
		case R.id.release_bind: {
			startBindActivity("release", 103);
		}
			break;
		case R.id.bind_phone: {
			StatisticsManager.getInstance().logEvent("f3");
			startBindActivity("bind", 102);
		}
			break;
		case R.id.to_buy: {
			StatisticsManager.getInstance().logEvent("f5");
			openProductPage();
		}
			break;
		case R.id.logout: {
			// Logout clears the third-party login state for the tagged account's type and deletes
			// the stored user. Any failure is ignored, so finish() still runs.
			try {
				StatisticsManager.getInstance().logEvent("f6");
				AccountInfo account = (AccountInfo) v.getTag();
				AccountInfo.logoutOrChangeAccount(this, account.loginType);
				UserDao.deleteUserInfo();
			} catch (Exception e) {
			}
			finish();
		}
			break;
		case R.id.bind_now: {

			StatisticsManager.getInstance().logEvent("f7");
			
			// Both switch-account paths open LoginActivity with tipBindPhone=true under request
			// 27.
			Intent intent = new Intent(AccountManagerActivity.this,
					LoginActivity.class);
			intent.putExtra("tipBindPhone", true);
			startActivityForResult(intent, 27);
		}
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			StatisticsManager.getInstance().logEvent("f1");
			Intent intent = new Intent(AccountManagerActivity.this,
					LoginActivity.class);
			intent.putExtra("tipBindPhone", true);
			startActivityForResult(intent, 27);
			break;
		}
	}

	/**
	 * Sets up the title bar and binds views; no account data is shown until onResume calls
	 * refreshAccountView. A bindPhone=true extra, as BaseActivity forwards after login, starts the
	 * bind flow at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_account_manager_layout);
		accountManagerView = findViewById(R.id.account_manager);
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		leftButton.setText(getString(R.string.back));
		rightButton.setText(getString(R.string.account_change));
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.centerTitle);
		titleView.setText(getString(R.string.account_manager));

		child1Layout = findViewById(R.id.accout_child1);
		child2Layout = findViewById(R.id.accout_child2);

		bindViews();

		if (getIntent().getBooleanExtra("bindPhone", false)) {
			startBindActivity("bind", 102);
		}
		
		super.onCreate(savedInstanceState);
		StatisticsManager.getInstance().logEvent("f");
	}

	/**
	 * Back finishes the activity and reports the key as handled; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * A new intent for an existing instance re-reads the account, so the screen matches the stored
	 * state.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		refreshAccountView();
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.a.a.f.a(this);
	}

	/**
	 * Refreshes on every resume so the results of the bind, release, login and password screens
	 * show, then registers as the application's current activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.f.b(this);
		refreshAccountView();
		DigitizeApplication.getInstance().setCurrentActivity(this);
	}
}
