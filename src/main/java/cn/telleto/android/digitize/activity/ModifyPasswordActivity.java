/*
 * Lets the user set a new password in one of two modes, chosen in initViews from the "phone_num"
 * launch extra. With a phone number the user verifies by SMS code; without one the user enters the
 * current password. Submitting runs validateAndSubmit, then sendModifyRequest, which starts an
 * HttpAsyncTask; its result comes back through onResult or onError under request id 12, 15 or 27.
 * The visibility of codeLayout is the one piece of state that records the mode, and validation and
 * sending both branch on it. requestTask holds the one request in flight; loadingDialog is the
 * progress dialog shown while a request runs.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.InputValidator;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener, HttpCallback {
	private Button backButton;
	private TextView titleView;
	EditText currentPasswordEditText;
	EditText confirmPasswordEditText;
	private EditText phoneEditText;
	private EditText codeEditText;
	private CheckBox newPasswordVisibleCheck;
	private CheckBox confirmPasswordVisibleCheck;
	private CheckBox currentPasswordVisibleCheck;
	ImageView clearPhoneButton;
	TextView sendCodeButton;
	EditText newPasswordEditText;
	View parentView;
	/**
	 * Session token and user id from the launch extras; both are passed into the requests, and
	 * validateAndSubmit sends nothing unless both are non-empty.
	 */
	private String auth;
	private String uid;
	/**
	 * Cleared by startCountdown just before each countdown thread starts, and set by markAborted
	 * on submit and on back-key exit.
	 */
	boolean aborted = false;
	private LoadingDialog loadingDialog;
	private RelativeLayout codeLayout;
	private String phoneNumber;
	private View currentPasswordView;
	private View phoneView;
	private HttpAsyncTask requestTask = null;
	private TextView submitButton;


	/**
	 * Shows a toast and returns when offline. Otherwise it cancels any earlier task so only one
	 * request is ever tracked, shows the progress dialog, and picks the endpoint from the current
	 * mode.
	 */
	private void sendModifyRequest(String phoneNumber, String code,
			String newPasswordMD5, String currentPasswordMD5) {
		if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
		} else {
			if (requestTask != null) {
				requestTask.cancelTask();
				requestTask = null;
			}
			showLoadingDialog(R.string.requesting);
			if (codeLayout.getVisibility() == View.VISIBLE) {
				// Phone mode uses request id 12 and sends phone, SMS code and new password; the
				// other mode uses id 15 and sends the current and new passwords. onResult tells
				// the two apart by this id.
				requestTask = new HttpAsyncTask(12, new String[] {phoneNumber, newPasswordMD5, uid }, this, true);
				requestTask.execute(URLFactory.modifyPassByMobileUrl(phoneNumber, code, newPasswordMD5, auth));
			} else {
				requestTask = new HttpAsyncTask(15, new String[] { newPasswordMD5, uid }, this, true);
				requestTask.execute(URLFactory.modifyPassUrl(currentPasswordMD5, newPasswordMD5, auth));
			}
		}
	}

	private void initTitleBar() {
		backButton = (Button) findViewById(R.id.left_btn);
		backButton.setText(getString(R.string.back));
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.centerTitle);
		titleView.setText(R.string.modify_password_title);
	}

	private void initViews() {
		currentPasswordView = findViewById(R.id.current_password_view);
		phoneView = findViewById(R.id.phone_view);
		codeLayout = (RelativeLayout) findViewById(R.id.modify_password_code);
		// A non-empty phone extra shows the phone and code rows and hides the current-password
		// row; an empty one does the reverse. Every later mode check reads codeLayout's
		// visibility, so this decides the whole flow.
		if (!StringTool.isEmpty(phoneNumber)) {
			codeLayout.setVisibility(View.VISIBLE);
			phoneView.setVisibility(View.VISIBLE);
			currentPasswordView.setVisibility(View.GONE);
		}else {
			codeLayout.setVisibility(View.GONE);
			phoneView.setVisibility(View.GONE);
			currentPasswordView.setVisibility(View.VISIBLE);
		}

		clearPhoneButton = (ImageView) findViewById(R.id.register_phone_account_delBtn);
		clearPhoneButton.setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.phone_num_et);

		// Prefills the phone field from the stored account's bound phone, clearing the hint first;
		// it stays empty when no account is stored or no phone is bound.
		AccountInfo userInfo = UserDao.getUserInfo();
		if (userInfo != null && !StringTool.isEmpty(userInfo.bindPhone)) {
			phoneEditText.setHint("");
			phoneEditText.setText(userInfo.bindPhone.toCharArray(), 0, userInfo.bindPhone.length());
		}

		phoneEditText.addTextChangedListener(new ClearButtonWatcher(clearPhoneButton));
		codeEditText = (EditText) findViewById(R.id.code_et);
		currentPasswordEditText = (EditText) findViewById(R.id.current_password_et);
		currentPasswordVisibleCheck = (CheckBox) findViewById(R.id.current_isVisbleCheckBox);
		// Each password field starts masked or visible to match its checkbox's state at layout
		// time; the listener attached afterwards handles later toggles.
		if (currentPasswordVisibleCheck.isChecked()) {
			currentPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			currentPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		currentPasswordVisibleCheck.setOnCheckedChangeListener(new ModifyPasswordToggleListener(this));

		newPasswordEditText = (EditText) findViewById(R.id.new_password_et);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_et);
		sendCodeButton = (TextView) findViewById(R.id.code_btn);
		sendCodeButton.setOnClickListener(this);
		submitButton = (TextView) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		newPasswordVisibleCheck=(CheckBox) findViewById(R.id.newpassword_isVisbleCheckBox);

		if (newPasswordVisibleCheck.isChecked()) {
			newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		newPasswordVisibleCheck.setOnCheckedChangeListener(new ModifyNewPasswordToggleListener(this));

		confirmPasswordVisibleCheck = (CheckBox) findViewById(R.id.confirm_password_isVisbleCheckBox);
		if (confirmPasswordVisibleCheck.isChecked()) {
			confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		confirmPasswordVisibleCheck.setOnCheckedChangeListener(new ModifyConfirmPasswordToggleListener(this));
	}

	/**
	 * Builds the dialog only when none exists, so an existing dialog keeps its first message.
	 * dismissLoadingDialog nulls the field, which lets the next call create one with a new
	 * message.
	 */
	private void showLoadingDialog(int rsid) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(rsid));
		}

		loadingDialog.showDialog();
	}

	Handler handler = new ModifyPasswordCodeHandler(this);

	/**
	 * Checks that the phone field is non-blank, that InputValidator accepts it and that the
	 * network is up, showing a toast and stopping at the first check that fails.
	 */
	private void requestSmsCode() {
		String phoneNumber = phoneEditText.getEditableText().toString();
		if (phoneNumber == null || phoneNumber.trim().length() == 0) {
			DialogManager.getInstance().showToastById(ModifyPasswordActivity.this, R.string.register_input_phonenumber, 1000);
			return;
		} else if (!InputValidator.isValidPhone(phoneNumber)) {
			DialogManager.getInstance().showToastById(ModifyPasswordActivity.this, R.string.register_input_right_phonenumber, 1000);
			return;
		} else if (!NetworkUtil.isNetworkConnected()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
		} else {
			if (requestTask != null) {
				requestTask.cancelTask();
				requestTask = null;
			}

			// Request id 27 with no extra parameters. Unlike the modify request it shows no
			// progress dialog, so back during this request finishes the screen rather than
			// cancelling it.
			requestTask = new HttpAsyncTask(27, null, this, true);
			requestTask.execute(URLFactory.resetPwdSmsUrl(phoneNumber));
		}
	}

	/**
	 * Each call starts a new thread running a countdown task built with this activity, after
	 * clearing the aborted flag.
	 */
	private void startCountdown() {
		aborted = false;
		new Thread(new ModifyPasswordCountdownTask(this)).start();
	}

	private void markAborted() {
		aborted = true;
	}


	/**
	 * Validates the fields in a fixed order and stops at the first failure with one toast, so the
	 * user sees one message at a time.
	 */
	private void validateAndSubmit() {
		String phoneNumber = phoneEditText.getEditableText().toString();
		String code = codeEditText.getEditableText().toString();
		String newPassword = newPasswordEditText.getEditableText().toString();
		String confirmPassword = confirmPasswordEditText.getEditableText().toString();
		String password = currentPasswordEditText.getEditableText().toString();

		// Phone mode checks the phone and the SMS code; the other mode only requires a non-blank
		// current password. The new-password checks below apply in both modes.
		if (codeLayout.getVisibility() == View.VISIBLE) {
			if (phoneNumber == null || phoneNumber.trim().length() == 0) {
				DialogManager.getInstance().showToastById(this, R.string.register_input_phonenumber, 1000);
				return;
			} else if (!InputValidator.isValidPhone(phoneNumber)) {
				DialogManager.getInstance().showToastById(this, R.string.register_input_right_phonenumber, 1000);
				return;
			} else if (code == null || code.trim().length() == 0) {
				DialogManager.getInstance().showToastById(this,R.string.register_code_null, 1000);
				return;
			} else if (!InputValidator.isValidCode(code)) {
				DialogManager.getInstance().showToastById(this,R.string.register_code_error, 1000);
				return;
			}
		} else {
			if (password == null || password.trim().length() == 0) {
				DialogManager.getInstance().showToastById(this, R.string.modify_input_password, 1000);
				return;
			}
		}

		if (newPassword == null || newPassword.trim().length() == 0) {
			DialogManager.getInstance().showToastById(this, R.string.register_input_password_null, 1000);
			return;
		} else if (newPassword.length() < 6 || newPassword.length() > 20) {
			DialogManager.getInstance().showToastById(this, R.string.register_input_password_error, 1000);
			return;
		} else if (!InputValidator.isValidPassword(newPassword)) {
			DialogManager.getInstance().showToastById(this, R.string.register_input_password_error, 1000);
			return;
		} else if (confirmPassword == null || confirmPassword.trim().length() == 0) {
			DialogManager.getInstance().showToastById(this, R.string.getpwd_comfirmpwd2_hint, 1000);
			return;
		} else if (!newPassword.equals(confirmPassword)) {
			DialogManager.getInstance().showToastById(this, R.string.getpwd_comfirmpwd_error, 1000);
			return;
		}

		// Marked aborted even before the auth check below. If auth or uid is empty, every check
		// has passed but no request is sent and no message appears.
		markAborted();

		if (!StringTool.isEmpty(auth) && !StringTool.isEmpty(uid)) {
			sendModifyRequest(phoneNumber, code, newPassword, password);
		}
	}

	/**
	 * Nulls the reference only when the dialog was showing, so the next showLoadingDialog builds a
	 * new one with its own message.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
	}

	/**
	 * Every failed request ends the same way: the dialog closes, the task reference clears and a
	 * generic network-error toast appears.
	 */
	@Override
	public void onError(int requestId) {
		dismissLoadingDialog();
		requestTask = null;
		DialogManager.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
	}

	@Override
	public void onResult(int requestId, HttpResult result) {
		dismissLoadingDialog();

		// For both modify requests the server's content text is always shown as a toast; the
		// screen closes only when the status message matches DataBusiness.okStatus, ignoring case.
		if (requestId == 12) {
			DialogManager.getInstance().showToast(ModifyPasswordActivity.this, (String) result.content, 1000);
			if (result.message.equalsIgnoreCase(DataBusiness.okStatus)) {
				finish();
			}
		}

		if (requestId == 15) {
			DialogManager.getInstance().showToast(ModifyPasswordActivity.this, (String) result.content, 1000);
			if (result.message.equalsIgnoreCase(DataBusiness.okStatus)) {
				finish();
			}
		}

		// A successful SMS request starts the countdown and shows a wait-for-message toast; a
		// failure shows the server's own text instead.
		if (requestId == 27) {
			if (result.message.equalsIgnoreCase(DataBusiness.okStatus)) {
				startCountdown();
				DialogManager.getInstance().showToastById(this, R.string.wait_for_msg, 1000);
			} else {
				DialogManager.getInstance().showToast(ModifyPasswordActivity.this, (String) result.content, 1000);
			}
		}

		// Cleared after every result so later requests don't try to cancel a task that has already
		// finished.
		requestTask = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// While the progress dialog shows, the first press only closes it and cancels the running
		// request; a second press finishes the activity.
		case R.id.left_btn:
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismissDialog();
				loadingDialog = null;
				if (requestTask != null) {
					requestTask.cancelTask();
					requestTask = null;
				}
			} else {
				finish();
			}

			break;
		case R.id.register_phone_account_delBtn:
			phoneEditText.setText("");
			break;
		case R.id.code_btn:
			requestSmsCode();
			break;
		case R.id.submit:
			validateAndSubmit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before initViews because it checks phoneNumber to choose the mode.
		// The launching intent is expected to carry extras, since getExtras() is used without a
		// null check.
		setContentView(R.layout.modify_password_layout);
		parentView = findViewById(R.id.parent_bg);
		initTitleBar();
		auth = getIntent().getExtras().getString("auth");
		uid = getIntent().getExtras().getString("uid");
		phoneNumber = getIntent().getExtras().getString("phone_num");
		initViews();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
	
		// Back follows the title-bar back button: it first cancels a running request, and
		// otherwise marks the flow aborted and finishes. The key is reported handled; other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismissDialog();
				loadingDialog = null;
				if (requestTask != null) {
					requestTask.cancelTask();
					requestTask = null;
				}
			} else {
				markAborted();
				finish();
			}
			flag=true;
		} else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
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
