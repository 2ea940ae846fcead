/*
 * Shows the downloadable "ciku" list and the progress of an install. On create it loads the list
 * from a cached cikulist.xml. If there is no file it fetches the list over the network as request
 * 24, and if the file won't parse it deletes it first and then fetches. Either path ends with a
 * NewCiKuListAdapter set on the list view. Public fields, plus updateInstallProgress and
 * hideInstallProgress, expose selection, loading and install state to other classes. onResume
 * recomputes two static flags from the stored account and order id.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.download.DownloadItem;
import cn.telleto.android.digitize.download.NewCiKuListAdapter;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.util.List;

public class NewOffLineDownActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpCallback {
	/**
	 * Static, so the values outlive this instance; refreshLoginState rewrites both on every resume
	 * and after a result for request code 27.
	 */
	public static boolean hasLocalCiku = false;

	public static boolean hasAccount = false;

	public View parentLayout;

	NewCiKuListAdapter adapter;
	private ListView ciKuListView = null;

	private Button backButton;
	private TextView titleView;

	/**
	 * Position of the expanded list row, or -1 when no row is selected.
	 */
	public int selectedPosition = -1;

	private HttpAsyncTask requestTask = null;

	public LoadingDialog loadingDialog;
	private View waitView = null;
	private TextView progressText;
	private TextView tipInitText;
	private TextView tipInstallText;
	private ProgressBar initProgressBar;
	private ProgressBar installProgressBar;
	private TextView installTitleText;
	public String installTip;
	public int wordTotal;
	public int installedCount;

	/**
	 * A null path means no cached file: the stored list MD5 is cleared and the list is fetched. A
	 * cached file that DataBusiness cannot parse as okStatus is deleted, and then the same reset
	 * and fetch follow.
	 */
	private void loadCiKuList() {
		String xmlPath = FileUtils.resolveFilePath("cikulist.xml", 5);
		if (xmlPath == null) {
			AppPreferences.getInstance().setCikuMd5("");
			requestCiKuList();
		} else {
			HttpResult result = DataBusiness.loadCikuList(FileUtils.readFileToString(xmlPath), new HttpResult());

			if (result.message == DataBusiness.okStatus) {
				// On success the parsed content is a List, which gets a new adapter, replacing any
				// earlier one.
				List list = (List) result.content;
				adapter = null;
				adapter = new NewCiKuListAdapter(this, list);
				ciKuListView.setAdapter(adapter);
			} else {
				FileUtils.deleteFileOrDir(xmlPath);
				AppPreferences.getInstance().setCikuMd5("");
				requestCiKuList();
			}
		}
	}

	private void showLoadingDialog(int rsid) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(rsid));
		}
		loadingDialog.showDialog();
	}

	/**
	 * Offline, only a toast appears and the list stays empty. Otherwise any earlier task is
	 * cancelled so one request at a time is tracked, and request id 24 is started behind a
	 * progress dialog.
	 */
	private void requestCiKuList() {
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
		} else {
			if (requestTask != null) {
				requestTask.cancelTask();
				requestTask = null;
			}

			showLoadingDialog(R.string.net_requesting);

			requestTask = new HttpAsyncTask(24, this);
			requestTask.execute(URLFactory.cikubaoUrl());
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
	}

	/**
	 * Both callbacks clear the task and close the dialog first; only request 24 shows an error
	 * toast here.
	 */
	@Override
	public void onError(int requestId) {
		requestTask = null;
		dismissLoadingDialog();
		if (requestId == 24) {
			DialogManager.getInstance().showToastById(getApplicationContext(), R.string.net_requesting_error, 1000);
		}
	}

	@Override
	public void onResult(int requestId, HttpResult result) {
		requestTask = null;
		dismissLoadingDialog();

		if (requestId == 24) {
			if (result.message == DataBusiness.okStatus) {
				List list = (List) result.content;
				adapter = null;
				adapter = new NewCiKuListAdapter(this, list);
				ciKuListView.setAdapter(adapter);
			} else {
				// When a fetched list fails to parse, the cached list file under the ciku
				// directory is deleted, so the next load will fetch again.
				FileUtils.deleteFileOrDir(FileUtils.getCikuDir() + "cikulist.xml");
				DialogManager.getInstance().showToastById(getApplicationContext(), R.string.net_requesting_error,
						1000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ciku_down_layout);

		ciKuListView = (ListView) findViewById(R.id.ciku_list);
		ciKuListView.setOnItemClickListener(this);

		waitView = findViewById(R.id.requstingWaitView_install);
		progressText = (TextView) findViewById(R.id.num_progress);
		tipInitText = (TextView) findViewById(R.id.tip_init);
		tipInstallText = (TextView) findViewById(R.id.tip_install);
		initProgressBar = (ProgressBar) findViewById(R.id.progress_bar_install);
		installProgressBar = (ProgressBar) findViewById(R.id.sb_progress);
		installTitleText = (TextView) findViewById(R.id.title_install);
		parentLayout = findViewById(R.id.parent_layout);

		backButton = (Button) findViewById(R.id.left_btn);
		backButton.setText(getString(R.string.back));
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.centerTitle);
		titleView.setText(getString(R.string.ciku_title));

		loadCiKuList();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Rows whose item status is "0" or "5" cannot be selected. Tapping any other row toggles
		// it: tapping row 3 twice sets selectedPosition to 3 and then back to -1, and the adapter
		// redraws after each tap.
		if (adapter != null) {
			DownloadItem item = (DownloadItem) adapter.getItem(position);
			if (!item.status.equals("0") && !item.status.equals("5")) {
				if (this.selectedPosition == position) {
					this.selectedPosition = -1;
				} else {
					this.selectedPosition = position;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// During an install, back sets exitPending and asks for confirmation in a dialog, and
			// the dialog's buttons decide what happens next. The dialog is shown before its
			// content view is set.
			if (isInstalling) {
				exitPending = true;
				final Dialog dialog = new Dialog(this, R.style.MyDialog);

				View view = View.inflate(NewOffLineDownActivity.this, R.layout.dialog_text, null);
				TextView contentTextView = (TextView) view.findViewById(R.id.dialog_content_text);
				contentTextView.setText(R.string.ciku_vocabulary_install_tip);
				Button sureButton = (Button) view.findViewById(R.id.sureBtn);
				sureButton.setOnClickListener(new OffLineDownConfirmListener(this, dialog));
				Button cancelButton = (Button) view.findViewById(R.id.cancelBtn);
				cancelButton.setOnClickListener(new CancelInstallClickListener(this, dialog));
				
				dialog.show();
				dialog.setContentView(view);

			} else if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismissDialog();
				loadingDialog = null;
				if (requestTask != null) {
					requestTask.cancelTask();
					requestTask = null;
				}
			} else {
				if (waitView.getVisibility() == View.VISIBLE) {
					waitView.setVisibility(View.INVISIBLE);
				} else {
					finish();
				}
			}
		}
		return false;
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

		refreshLoginState();

	}

	/**
	 * hasAccount is true when any account is stored. hasLocalCiku is true when that account has
	 * isBuy == 1 or a non-empty order id is stored, since && binds tighter than ||: no account but
	 * order id "A1" gives true, and an account with isBuy 0 and no order id gives false.
	 */
	private void refreshLoginState() {
		boolean result = false;
		AccountInfo info = UserDao.getUserInfo();
		if (info != null) {
			result = true;
		}

		hasAccount = result;

		result = false;
		String orderId = UserDao.getOrderId();
		if (info != null && info.isBuy == 1 || !TextUtils.isEmpty(orderId)) {
			result = true;
		}

		hasLocalCiku = result;

	}

	public final int statusDownloading = 1;

	public final int statusInstalling = 2;

	public boolean isInstalling = false;

	public boolean exitPending = false;

	public Handler handler = new InstallHandler(this);

	/**
	 * Resets the text to "0%" and the bar to 0 when hiding, so the next install starts from empty.
	 */
	public void hideInstallProgress() {
		if (waitView.getVisibility() == View.VISIBLE) {
			waitView.setVisibility(View.INVISIBLE);
			progressText.setText("0%");
			installProgressBar.setProgress(0);
		}
	}

	/**
	 * Shows the wait view if it was invisible, then picks a layout from the text it receives.
	 */
	public void updateInstallProgress(String progress) {
		if (waitView.getVisibility() == View.INVISIBLE) {
			waitView.setVisibility(View.VISIBLE);
		}
		// The three phase strings (vocabulary file, ciku file, final init) switch to the
		// indeterminate view: the phase text shows, the bar and parentLayout hide, and the title
		// becomes the generic tip.
		if (progress.equals(getResources().getString(R.string.ciku_vocabulary_file)) || progress.equals(getResources().getString(R.string.ciku_ciku_file))
				|| progress.equals(getResources().getString(R.string.ciku_final_init))) {
			parentLayout.setVisibility(View.GONE);
			initProgressBar.setVisibility(View.VISIBLE);
			tipInitText.setText(progress);
			tipInitText.setVisibility(View.VISIBLE);
			installTitleText.setText(getString(R.string.tip));
		} else {
			installTitleText.setText(getResources().getString(R.string.ciku_installing));
			parentLayout.setVisibility(View.VISIBLE);
			tipInitText.setVisibility(View.GONE);
			initProgressBar.setVisibility(View.GONE);
			// Any other value must be an integer percentage string: "42" shows as "42%" and sets
			// the bar to 42, and a non-numeric string makes Integer.parseInt throw. The install
			// tip line updates only when installTip is set.
			progressText.setText(progress + "%");
			installProgressBar.setProgress(Integer.parseInt(progress));
			if (installTip != null) {
				tipInstallText.setText(installTip);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// After a successful request 27 the account flags are recomputed. If the result asks
			// to bind a phone, the returned intent is readdressed to AccountManagerActivity and
			// started, keeping its extras.
			case 27:
				refreshLoginState();
				if (data != null) {
					if (data.getBooleanExtra("bindPhone", false)) {
						data.setClass(this, AccountManagerActivity.class);
						startActivity(data);
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
