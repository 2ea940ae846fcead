/*
 * Screen for binding a phone number to the signed-in account or releasing it, chosen by the "type"
 * intent extra ("bind" or "release"). The user first requests an SMS code, which starts a
 * 60-second countdown on a background thread. That thread posts each remaining second to a
 * Handler, which relabels the code button; the user then submits phone and code. Every network
 * call goes through the single requestTask field, which is cancelled before a new one starts and
 * cleared in onResult or onError. Results arrive by action number: 27 for the code request, 13 for
 * bind and 14 for release, and success finishes with RESULT_OK.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.InputValidator;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

/**
 * 该类为绑定和解绑手机界面
 * 
 */
public class BindPhoneActivity extends Activity implements OnClickListener, HttpCallback {
	private View rootLayout;
	private View titleBar;
	private Button leftButton;
	private TextView titleText;

	private ImageView clearPhoneButton;
	TextView attentionText;
	TextView codeButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView submitButton;
	private AccountInfo user;

	/**
	 * Read by the countdown thread after each one-second sleep; setting it true makes the thread
	 * re-enable the code button and exit.
	 */
	boolean countdownStopped = false;
	private LoadingDialog loadingDialog;
	/**
	 * The only request in flight; its action number tells onResult which kind of call it was.
	 */
	private HttpAsyncTask requestTask = null;

	private TextView userNameText;
	private TextView tipText;
	/**
	 * Taken from the launching intent; picks the labels in onCreate and the endpoint in
	 * submitBind.
	 */
	String type = null;


	private void initTitleBar() {
		leftButton = (Button) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.centerTitle);
		titleBar = findViewById(R.id.top_title);
		titleBar.setBackgroundResource(R.drawable.dialog_top_bg);
	}

	private void initContentViews() {
		tipText = (TextView) findViewById(R.id.bind_or_release_tip);
		userNameText = (TextView) findViewById(R.id.user_name);
		// The greeting shows the user name in one color followed by the hello text in another,
		// built from HTML font tags.
		if (!StringTool.isEmpty(user.userName)) {
			String name = "<font color=#7b76ad>" + user.userName + "</font><font color=#222222>" + getString(R.string.phone_hello)+"</font>";
			userNameText.setText(Html.fromHtml(name));
		}

		attentionText = (TextView) findViewById(R.id.authority_belong);
		attentionText.setText(Html
				.fromHtml(getString(R.string.phone_bind_attention)));

		clearPhoneButton = (ImageView) findViewById(R.id.register_phone_account_delBtn);
		clearPhoneButton.setOnClickListener(this);

		codeEdit = (EditText) findViewById(R.id.code_et);
		phoneEdit = (EditText) findViewById(R.id.phone_num_et);
		// An already bound number is prefilled with the hint cleared.
		if (user != null && !StringTool.isEmpty(user.bindPhone)) {
			phoneEdit.setHint("");
			phoneEdit.setText(user.bindPhone.toCharArray(), 0, user.bindPhone.length());
		}
		// Shows the clear button only while the phone field has text.
		phoneEdit.addTextChangedListener(new TextWatcher() {

			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() != 0) {
					clearPhoneButton.setVisibility(View.VISIBLE);
					return;
				}
				clearPhoneButton.setVisibility(View.GONE);
			}

			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			
			public void afterTextChanged(Editable s) {
			}

		});

		codeButton = (TextView) findViewById(R.id.code_btn);
		codeButton.setOnClickListener(this);
		submitButton = (TextView) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}

	/**
	 * The dialog is built once with the first message and reused until dismissLoading or a back
	 * press nulls it.
	 */
	private void showLoading(int resId) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(resId));
		loadingDialog.showDialog();
	}

	/**
	 * Checks empty phone, then phone format, then network, each stopping with a toast, before
	 * requesting a code for the phone with the user's auth token.
	 */
	private void sendCode() {
		String phone = phoneEdit.getEditableText().toString();
		if (phone == null || phone.trim().length() == 0) {
			DialogManager.getInstance().showToastById(this, R.string.register_input_phonenumber, 1000);
			return;
		}
		if (!InputValidator.isValidPhone(phone)) {
			DialogManager.getInstance().showToastById(this,R.string.register_input_right_phonenumber, 1000);
			return;
		}
		if (!NetworkUtil.isNetworkAvailable()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
			return;
		}
		// Any earlier request is cancelled so only one response reaches onResult.
		if (requestTask != null) {
			requestTask.cancelTask();
			requestTask = null;
		}
		// Action 27 marks this as the code request; no extra arguments are attached.
		requestTask = new HttpAsyncTask(27, null, this, true);

		requestTask.execute(new String[] { URLFactory.bindCodeUrl(phone, user.auth) });

	}

	private void stopCountdown() {
		countdownStopped = true;
	}

	/**
	 * Counts from 60 down to 0 and sleeps one second before each step, so the button reads 60
	 * after the first second and is re-enabled when 0 arrives about 61 seconds after the start.
	 */
	private void startCountdown() {
		countdownStopped = false;
		new Thread(new Runnable() {
			public void run() {
				for (int i = 60; i >= 0; i--) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					if (countdownStopped) {
						// 倒计时被停止：恢复获取验证码按钮
						handler.sendEmptyMessage(0);
						break;
					}
					Message msg = handler.obtainMessage();
					msg.arg1 = i;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}
	/**
	 * Runs on the main thread; arg1 of 0 re-enables the button, which also covers the empty
	 * message from a stopped countdown since its arg1 defaults to 0; any other value disables it
	 * and shows the seconds left between two string pieces.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				codeButton.setEnabled(true);
				codeButton.setText(R.string.register_reget_code);
			} else {
				codeButton.setEnabled(false);
				codeButton.setText(getString(R.string.register_reget_code_l)
						+ msg.arg1
						+ getString(R.string.register_reget_code_r));
			}
		}
	};

	/**
	 * Sends phone, auth token and code to the bind or release URL as action 13 or 14, passing
	 * phone, auth and uid as task arguments.
	 */
	private void submitBind(String phone, String code) {
		if (!NetworkUtil.isNetworkAvailable()) {
			DialogManager.getInstance().showToastById(this, R.string.no_network, 1000);
			return;
		}
		if (requestTask != null) {
			requestTask.cancelTask();
			requestTask = null;
		}
		showLoading(R.string.requesting);
		if(type.equals("bind")){
			requestTask = new HttpAsyncTask(
					13, new String[]{phone, user.auth, user.uid}, this, true);
			requestTask.execute(new String[] { URLFactory.bindMobileUrl(phone,user.auth, code) });
		}else if(type.equals("release")){
			requestTask = new HttpAsyncTask(
					14, new String[]{phone, user.auth, user.uid}, this, true);
			requestTask.execute(new String[] { URLFactory.unbindMobileUrl(phone, user.auth, code) });
		}
	}

	/**
	 * Validates phone, then code, each with its own toast, and will not send without both an auth
	 * token and a uid, asking the user to log in again instead.
	 */
	private void submit() {
		String phone = phoneEdit.getEditableText().toString();
		String code = codeEdit.getEditableText().toString();
		if (phone == null || phone.trim().length() == 0) {
			DialogManager.getInstance().showToastById(this, R.string.register_input_phonenumber, 1000);
			return;
		}
		if (!InputValidator.isValidPhone(phone)) {
			DialogManager.getInstance().showToastById(this, R.string.register_input_right_phonenumber, 1000);
			return;
		}
		if (code == null || code.trim().length() == 0) {
			DialogManager.getInstance().showToastById(this, R.string.register_code_null, 1000);
			return;
		}
		if(!InputValidator.isValidCode(code)){
			DialogManager.getInstance().showToastById(this, R.string.register_code_error, 1000);
			return;
		}
		if(StringTool.isEmpty(user.auth) || StringTool.isEmpty(user.uid)){
			DialogManager.getInstance().showToastById(this, R.string.account_relogin, 1000);
		}else{
			submitBind(phone, code);
		}
	}

	/**
	 * Stops any running countdown before leaving, so its thread ends at its next tick.
	 */
	private void cancelAndFinish() {
		stopCountdown();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			cancelAndFinish();
			break;
		case R.id.register_phone_account_delBtn:
			phoneEdit.setText("");
			break;
		case R.id.code_btn:
			sendCode();
			break;
		// The countdown stops before validation, so the code button becomes usable again even when
		// submit rejects the input.
		case R.id.submit:
			StatisticsManager.getInstance().logEvent("f4");
			stopCountdown();
			submit();
			break;
		default:
		}
	}

	/**
	 * The stored user is read before the views are built, since initContentViews uses its name and
	 * bound phone; labels are set afterwards because they write into titleText, submitButton and
	 * tipText.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_phone_layout);

		rootLayout = findViewById(R.id.bind_phone_layout_parent);
		user = UserDao.getUserInfo();
		initTitleBar();
		initContentViews();
		type = getIntent().getStringExtra("type");
		if (type.equals("bind")) {
			titleText.setText(R.string.account_bind_phone);
			submitButton.setText(R.string.account_bind_phone_now);
			tipText.setText(R.string.phone_bind_tip);
		} else if (type.equals("release")) {
			titleText.setText(R.string.account_release_bind);
			submitButton.setText(R.string.account_release_bind);
			tipText.setText(R.string.phone_bind_tip2);
		}

		super.onCreate(savedInstanceState);
	}

	
	/**
	 * Back while the loading dialog shows cancels the request and stays on the screen; otherwise
	 * it leaves with RESULT_CANCELED. The key is consumed in both cases.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismissDialog();
				loadingDialog = null;
				if (requestTask != null) {
					requestTask.cancelTask();
					requestTask = null;
				}
			} else {
				cancelAndFinish();
			}
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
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
		// Registers this screen as the application's current activity.
		DigitizeApplication.getInstance().setCurrentActivity(this);
	}

	/**
	 * Loading is dismissed first for every action; for bind and release, the server's content text
	 * is shown whatever the status, and an ok status also finishes with RESULT_OK. A successful
	 * code request starts the countdown.
	 */
	public void onResult(int action, HttpResult result) {
		dismissLoading();
		if (action == 13) {
			if(result.message.equals(DataBusiness.okStatus)){
				finishWithResult();
			}
			DialogManager.getInstance().showToast(this, (String)result.content, 1000);
		}
		if (action == 14) {
			if(result.message.equals(DataBusiness.okStatus)){
				setResult(RESULT_OK);
				finish();
			}
			DialogManager.getInstance().showToast(this, (String)result.content, 1000);
		}
		if (action == 27) {
			if (result.message.equals(DataBusiness.okStatus)) {
				startCountdown();
				DialogManager.getInstance().showToastById(this, R.string.wait_for_msg, 1000);
			} else {
				DialogManager.getInstance().showToast(this, (String) result.content, 1000);
			}
		}
		// Clearing the field lets the next request start without cancelling a finished task.
		requestTask = null;
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissDialog();
			loadingDialog = null;
		}
	}

	private void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Any network failure dismisses loading, clears the request and shows one generic message,
	 * whatever the action.
	 */
	public void onError(int action) {
		dismissLoading();
		requestTask = null;
		DialogManager.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
	}


}
