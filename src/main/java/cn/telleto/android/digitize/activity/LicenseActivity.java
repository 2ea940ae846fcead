/*
 * Lets the user enter a license code, activates it with the server, then moves on to
 * BottomTabActivity. submitLicense validates the input and the network, shows a loading dialog and
 * starts an HttpAsyncTask with action 21. The task reports back through onResult or onError, which
 * both clear serverTask and the dialog. The current account is loaded from UserDao in onCreate and
 * again after a request-code-1 result. It supplies the auth value sent with the code and decides
 * whether a successful activation goes straight on or first asks to bind a phone.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.view.LoadingDialog;
import com.analytics.agent.ActivityStatistics;

import java.util.Timer;

public class LicenseActivity extends Activity implements HttpCallback {

    private Button leftButton;
    private TextView titleText;
    private TextView accountNameText;
    private TextView licenseIntroText;
    private View accountDetailView;
    EditText licenseInput;
    private Button unlockButton;

    private AccountInfo account;
    private LoadingDialog loadingDialog;
    /**
     * Created by showBindPhoneDialog after a successful activation by an account with no bound
     * phone; its buttons share clickListener.
     */
    Dialog bindPhoneDialog = null;
    /**
     * One listener instance serves the back button, the account row, the unlock button and both
     * bind-phone dialog buttons.
     */
    private LicenseClickListener clickListener;

    /**
     * Non-null only while an activation request is in flight; the back key uses it to cancel, and
     * both callbacks clear it.
     */
    private HttpAsyncTask serverTask = null;

    private void initViews() {
        findViewById(R.id.setting_content_zone).setBackgroundColor(getResources().getColor(R.color.default_background));
        leftButton = (Button) findViewById(R.id.left_btn);
        titleText = (TextView) findViewById(R.id.centerTitle);
        titleText.setText(R.string.product_license_unlock);
        accountNameText = (TextView) findViewById(R.id.account_name);
        accountDetailView = findViewById(R.id.account_detail);
        licenseInput = (EditText) findViewById(R.id.license);
        unlockButton = (Button) findViewById(R.id.license_unlock);

        clickListener = new LicenseClickListener(this);
        // With an account the row shows its user name; without one the row is removed from the
        // layout with GONE.
        if (account != null) {
            accountNameText.setText(account.userName);
            accountDetailView.setOnClickListener(null);
            accountDetailView.setVisibility(View.VISIBLE);
        } else {
            accountDetailView.setVisibility(View.GONE);
        }

        licenseIntroText = (TextView) findViewById(R.id.license_intro);
        // The intro text is read from preferences rather than from resources.
        licenseIntroText.setText(AppPreferences.getInstance().getAuthoritySm());

        // bind event listener
        leftButton.setOnClickListener(clickListener);
        accountDetailView.setOnClickListener(clickListener);
        unlockButton.setOnClickListener(clickListener);
    }

    void openBottomTab(boolean bindPhone) {
        Intent intent = new Intent();
        intent.setClass(this, BottomTabActivity.class);
        // Every caller in this activity passes false for bindPhone; CLEAR_TOP clears any
        // activities above an existing BottomTabActivity, and finish() removes this screen as
        // well.
        intent.putExtra("forHome", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bindPhone", bindPhone);
        startActivity(intent);
        finish();
    }

    private void scheduleShowKeyboard() {
        Timer timer = new Timer();
        // After 500 ms the task runs on the Timer's own thread, not on the UI thread.
        timer.schedule(new LicenseKeyboardTask(this), 500);
    }

    private void showLoading(int resId) {
        // The text is fixed when the dialog is built; dismissLoading drops the instance so the
        // next call builds a new one with its own text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(resId));
        }
        loadingDialog.showDialog();
    }

    private void refreshAccount() {
        if (account != null) {
            accountNameText.setText(account.userName);
            // Called after a login result, so the row reflects the newly stored account.
            accountDetailView.setOnClickListener(clickListener);
            accountDetailView.setVisibility(View.VISIBLE);
        } else {
            accountDetailView.setVisibility(View.GONE);
        }
    }

    final void submitLicense() {
        String licenseString = licenseInput.getText().toString();
        // Checks run in order (empty input, then network, then the request), so nothing is sent
        // for blank input or while offline.
        if (TextUtils.isEmpty(licenseString)) {
            DialogManager.getInstance().showToastById(this, R.string.trade_license_tip, 1000);
        } else if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
        } else {
            // Active license
            showLoading(R.string.wait);
            // Parameters are ordered {auth, license}, and auth is null when nobody is logged in.
            String uidOrNull = account != null ? account.auth : null;
            Object[] parameters = new Object[] { uidOrNull, licenseString };
            // Action 21 is the value both callbacks test to recognize this request.
            serverTask = new HttpAsyncTask(21, parameters, this);
            serverTask.execute("");
        }
    }

    private void dismissLoading() {
        // Only a showing dialog is dismissed and discarded; one that was created but is not
        // showing is kept for reuse.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    private void showBindPhoneDialog() {
        bindPhoneDialog = new Dialog(this, R.style.MyDialog);
        View bindPhoneView = View.inflate(this, R.layout.dialog_bindphone, null);
        bindPhoneDialog.setContentView(bindPhoneView);
        // Back and taps outside cannot close it, and only its two buttons get listeners.
        bindPhoneDialog.setCancelable(false);
        bindPhoneDialog.show();
        Button sureButton = (Button) bindPhoneView.findViewById(R.id.sureBtn);
        Button cancelButton = (Button) bindPhoneView.findViewById(R.id.cancelBtn);
        sureButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /*************************************** HttpCallback ***************************************/

    @Override
    public void onError(int action) {
        serverTask = null;
        dismissLoading();
        // The loading dialog is closed for any action, but only action 21 produces the failure
        // toast.
        if (action == 21) {
            DialogManager.getInstance().showToastById(getApplicationContext(), R.string.trade_license_active_fail1, 1000);
        }
    }

    @Override
    public void onResult(int action, HttpResult httpResult) {
        serverTask = null;
        if (action == 21) {
            dismissLoading();
            // The server text is shown whether or not activation succeeded; the cast expects
            // content to be a String for this action.
            String info = (String) httpResult.content;
            DialogManager.getInstance().showToast(getApplicationContext(), info, 1000);
            // On success, no account or an account with a bound phone goes straight on, while an
            // account without one first sees the bind-phone dialog.
            if (DataBusiness.okStatus.equals(httpResult.message)) {
                if (account == null) {
                    openBottomTab(false);
                } else {
                    if (!StringTool.isEmpty(account.bindPhone)) {
                        openBottomTab(false);
                    } else {
                        showBindPhoneDialog();
                    }
                }
            }
        }
    }

    /*************************************** LifeCycle ***************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is a login result; reloading the account keeps the row and the auth sent
        // with the next submit in step.
        if (resultCode == RESULT_OK && requestCode == 1) {
            this.account = UserDao.getUserInfo();
            refreshAccount();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license);

        account = UserDao.getUserInfo();
        initViews();
        scheduleShowKeyboard();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back during a request closes the dialog and cancels the task; otherwise it finishes
            // the screen, and either way the event is consumed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                dismissLoading();
                if (serverTask != null) {
                    serverTask.cancelTask();
                    serverTask = null;
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatistics.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStatistics.onActivityResume(this);
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }
}
