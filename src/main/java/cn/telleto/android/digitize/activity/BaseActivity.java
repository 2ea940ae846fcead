/*
 * Serves as a shared base for screens that open word details, play sounds and sync memo
 * categories. onResume calls refreshAccountState, which re-reads the stored account into userId,
 * userAuth, phone, isLogin, hasAccount and isVipNetwork. It then tells the SoundPlayer whether it
 * may use its cache; subclasses read these protected fields. The sync callbacks show and hide one
 * shared loading dialog, and a cache miss shows a login or limit tip. Login is launched under
 * request code 27, and its result refreshes state.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryData;
import cn.telleto.android.digitize.memo.CategorySyncController;
import cn.telleto.android.digitize.memo.SyncListener;
import cn.telleto.android.digitize.memo.SyncMode;
import cn.telleto.android.digitize.playback.CacheMissListener;
import cn.telleto.android.digitize.playback.SoundPlayer;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TrialLimit;
import cn.telleto.android.digitize.view.LoadingDialog;

public abstract class BaseActivity extends FragmentActivity implements
		CacheMissListener, SyncListener {
	/**
	 * userId becomes "0" when no account is stored; requestMemoOperation treats "0" or empty as
	 * signed out.
	 */
	protected String userId = null;
	protected String userAuth = null;
	protected String phone = null;
	protected boolean isVipNetwork = false;
	// 已购买或有订单号
	protected boolean hasAccount = false;
	protected boolean isLogin = false;

	/**
	 * Reset to false in onCreate; it picks which dialog showLoginTip opens.
	 */
	protected boolean isBindPhoneFlag = false;
	// 账号信息
	protected AccountInfo accountInfo;

	private LoadingDialog loadingDialog;

	protected SoundPlayer soundPlayer;

	protected CategorySyncController memoManager;

	@Override
	public void onSyncStarted() {
		showLoadingRes(memoManager.getSyncingResId());
	}

	/**
	 * filter is dereferenced, so it must be non-null. It is attached only when its status is 0 or
	 * more and updateIndex is false. For example, status -1 or updateIndex=true sends no filter.
	 */
	public void startWordDetailWithFilter(final int startIndex,
			final String title, final boolean updateIndex,
			final CategoryData filter) {
		Intent intent = new Intent();
		intent.putExtra("extra_mode", true);
		intent.putExtra("extra_index", startIndex);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_update_index", updateIndex);
		if (filter.getStatus() >= 0 && !updateIndex) {
			intent.putExtra("extra_filter", filter);
		}
		intent.setClass(this, WordDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * When signed out, this opens login under request 27 with no phone tip, and the sync is
	 * skipped. Otherwise this activity becomes the listener, and the sync starts with the current
	 * id and auth.
	 */
	public void requestMemoOperation(SyncMode mode) {
		StatisticsManager.getInstance().logEvent("d1");

		if (StringTool.isEmpty(userId) || "0".equals(userId)) {
			Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
			intent.putExtra("tipBindPhone", false);
			startActivityForResult(intent, 27);
		} else {
			if (memoManager != null) {
				memoManager.setMode(mode);
				memoManager.setListener(this);
				memoManager.startSync(userId, userAuth);
			}
		}
	}

	/**
	 * Dismisses the dialog, shows a toast, then calls the overridable onLoadingDismissed hook; the
	 * failure path skips that hook.
	 */
	@Override
	public void onSyncSucceeded(String informText) {
		dismissLoading();
		DialogManager.getInstance().showToast(getApplicationContext(),
				informText, 1000);
		onLoadingDismissed();
	}

	public void playWordSound(String word, ImageView soundIcon) {
		soundPlayer.setWord(word).play(soundIcon);
	}

	public void playSound(String word, String audioKey, String language) {
		playSound(word, audioKey, language, null);
	}

	public void playSound(String word, String audioKey, String language,
			ImageView soundIcon) {
		soundPlayer.setSound(word, audioKey, language).play(soundIcon);
	}

	public void startWordDetailBySearch(String searchText, boolean forceNetwork) {
		startWordDetail(searchText, true, forceNetwork);
	}

	public void startWordDetail(String searchText, boolean showSearchTitle,
			boolean forceNetwork) {
		Intent intent = new Intent();
		intent.putExtra("extra_mode", false);
		intent.putExtra("extra_search_key", searchText);
		intent.putExtra("extra_show_search_title",
				showSearchTitle);
		intent.putExtra("extra_quick_search", forceNetwork);
		intent.setClass(this, WordDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * A true isBindPhoneFlag shows the quick-search limit dialog, otherwise the expired dialog;
	 * both get isLogin and the caller's operation code.
	 */
	public void showLoginTip(int operateCode) {
		if (isBindPhoneFlag) {
			TrialLimit.showQuickSearchLimitDialog(this, isLogin, operateCode);
		} else {
			TrialLimit.showExpiredDialog(this, isLogin, operateCode);
		}
	}

	@Override
	public void onCacheMissed() {
		showLoginTip(2);
	}

	public void showLoadingRes(int messageId) {
		showLoading(getString(messageId));
	}

	@Override
	public void onSyncFailed(String errorText) {
		dismissLoading();
		DialogManager.getInstance().showToast(getApplicationContext(),
				errorText, 1000);
	}

	public SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}

	public void playWordSound(String word) {
		soundPlayer.setWord(word).replay();
	}

	/**
	 * 刷新可能使用到的状态。。。
	 */
	public void refreshAccountState() {
		// Defaults are set first, so a missing account leaves userId "0" and auth empty; phone is
		// not reset and keeps its previous value.
		accountInfo = UserDao.getUserInfo();
		userId = "0";
		userAuth = "";

		if (accountInfo != null) {
			userId = accountInfo.uid;
			userAuth = accountInfo.auth;
			phone = accountInfo.bindPhone;
		}

		String orderId = UserDao.getOrderId();

		if (accountInfo != null) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		// hasAccount is true for a bought account or for any non-empty stored order id, even with
		// no account loaded.
		if ((accountInfo != null && accountInfo.isBuy == 1)
				|| !TextUtils.isEmpty(orderId)) {
			hasAccount = true;
		} else {
			hasAccount = false;
		}
		refreshVipState();
	}

	/**
	 * A showing dialog is dismissed and dropped, so a new one is built with this message. An
	 * existing dialog that isn't showing is reused with its first message.
	 */
	public void showLoading(String message) {
		dismissLoading();
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(this, R.style.MyDialog, message);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.showDialog();
	}

	public void refreshVipState() {
		if (TrialLimit.isWithinValidPeriod()) {
			isVipNetwork = true;
		} else {
			isVipNetwork = false;
		}
	}

	public void onLoadingDismissed() {

	}

	public boolean isLoadingShowing() {
		if (loadingDialog == null) {
			return false;
		}
		return loadingDialog.isShowing();
	}

	public void dismissLoading() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
	}

	/**
	 * After login (27 with RESULT_OK), state is refreshed. If bindPhone=true comes back, the same
	 * intent is redirected to AccountManagerActivity, whose onCreate reads that extra and opens
	 * the bind flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 27) {
				refreshAccountState();
				if (intent != null
						&& intent.getBooleanExtra("bindPhone", false)) {
					intent.setClass(BaseActivity.this, AccountManagerActivity.class);
					startActivity(intent);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBindPhoneFlag = false;
		Logger.print(
				"TAG",
				"有效期内查词次数:"
						+ AppPreferences.getInstance().getValidateSearchWordTime());
		Logger.print(
				"TAG",
				"有效期外查词次数:"
						+ AppPreferences.getInstance().getInvalidateSearchWordTime());
		soundPlayer = new SoundPlayer(this);
		memoManager = new CategorySyncController(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
		soundPlayer = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.a.a.f.a(this);
		if (soundPlayer != null) {
			soundPlayer.reset();
		}
	}

	/**
	 * Account state must be refreshed before setUseCache, so the player gets the current
	 * hasAccount.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.f.b(this);
		refreshAccountState();
		soundPlayer.setUseCache(hasAccount);
		soundPlayer.setFallbackListener(this);
		DigitizeApplication.getInstance().setCurrentActivity(this);
	}

}
