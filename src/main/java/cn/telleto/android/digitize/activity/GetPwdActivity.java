/*
 * Runs a two-tab password recovery screen: by phone (send an SMS code, verify it, then set a new
 * password) or by email. initViews wires the views and opens the phone tab. Clicks go through
 * onClick to switchTab, sendPhoneCode or submit, which validate input and start a request. Only
 * one request is tracked at a time: each sender cancels the previous one held in requestTask. Each
 * request carries an integer class (5 email, 6 reset, 7 verify code, 27 send SMS) that onResult
 * switches on. A verified code hides contentView and shows confirmView; submit and goBack both
 * branch on which of the two is visible.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.InputValidator;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

/**
 * 找回密码
 *
 */
public class GetPwdActivity extends Activity implements View.OnClickListener , HttpCallback {

    /**
     * Built lazily by showLoading and set back to null by dismissLoading or a back press, so the
     * next request builds a fresh dialog with its own message.
     */
    private LoadingDialog loadingDialog;
    private View parentView;
    private Button leftBtn;
    private TextView titleView;
    private View contentView;
    private TextView phoneTab;
    private View phoneLine;
    private TextView emailTab;
    private View emailLine;
    private View phoneView;
    private EditText phoneNumber;
    private EditText codeInput;
    TextView codeBtn;
    ImageView phoneClearBtn;
    private View emailView;
    private EditText emailInput;
    ImageView emailClearBtn;
    private Button confirmBtn;
    private View confirmView;
    EditText pwdInput;
    EditText confirmPwdInput;
    private Button confirmPwdBtn;
    private CheckBox pwdVisibleCheck;
    private CheckBox confirmPwdVisibleCheck;
    /**
     * Holds the single tracked request. Each sender cancels and replaces it, onError clears it,
     * and a back press cancels it while the loading dialog is showing.
     */
    private HttpAsyncTask requestTask;
    /**
     * Cleared by startCountdown. Set by stopCountdown (tab switch to email, comfirmBtn, onPause)
     * and by a failed class-27 reply in onResult.
     */
    boolean countdownStopped = false;
    Handler handler = new GetPwdCodeHandler(this);

    /**
     * 页面初始化
     */
    private void initViews() {
        // 顶部条
        parentView = findViewById(R.id.parent);
        leftBtn = (Button) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
        titleView = ((TextView) findViewById(R.id.centerTitle));
        titleView.setText(R.string.getpwd);

        contentView = findViewById(R.id.contentView);
        // 页签
        phoneTab = (TextView) findViewById(R.id.phoneTab);
        phoneTab.setOnClickListener(this);
        phoneLine = findViewById(R.id.phoneLine);
        emailTab = (TextView) findViewById(R.id.emailTab);
        emailTab.setOnClickListener(this);
        emailLine = findViewById(R.id.emailLine);
        // 手机号重置密码页面
        phoneView = findViewById(R.id.phoneView);
        phoneNumber = (EditText) findViewById(R.id.phoneNumET);
        codeInput = (EditText) findViewById(R.id.codeET);
        codeBtn = (TextView) findViewById(R.id.codeBtn);
        codeBtn.setOnClickListener(this);
        phoneClearBtn = (ImageView) findViewById(R.id.getpassword_phone_delBtn);
        phoneClearBtn.setOnClickListener(this);

        //电话号码输入框添加文本监听,控制是否显示清空按钮
        phoneNumber.addTextChangedListener(new ClearButtonWatcher(phoneClearBtn));

        // 邮箱重置密码页面
        emailView = findViewById(R.id.emailView);
        emailInput = (EditText) findViewById(R.id.emailNumET);
        emailClearBtn = (ImageView) findViewById(R.id.getpassword_email_delBtn);
        emailClearBtn.setOnClickListener(this);

        //邮件账号输入框文本监听
        emailInput.addTextChangedListener(new ClearButtonWatcher(emailClearBtn));

        // 底部提交按钮栏
        confirmBtn = (Button) findViewById(R.id.comfirmBtn);
        confirmBtn.setOnClickListener(this);
        confirmView = findViewById(R.id.comfirmView);


        // 手机号重置密码页面 确认新密码
        pwdInput = (EditText) findViewById(R.id.comfirmPwdET);
        confirmPwdInput = (EditText) findViewById(R.id.comfirmPwd2ET);
        confirmPwdBtn = (Button) findViewById(R.id.comfirmPwdBtn);
        confirmPwdBtn.setOnClickListener(this);
        // 密码可见性选择框
        pwdVisibleCheck = (CheckBox) findViewById(R.id.iscomfirmPwdETVisbleCheckBox);
        confirmPwdVisibleCheck = (CheckBox) findViewById(R.id.iscomfirmPwd2ETVisbleCheckBox);

        // Each field's input type is set from its checkbox's initial state, so the field matches
        // the box before any change listener is attached; the listeners set next handle later
        // toggles.
        if (pwdVisibleCheck.isChecked()) {
            pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        pwdVisibleCheck.setOnCheckedChangeListener(new PwdVisibleListener(this));

        if (confirmPwdVisibleCheck.isChecked()) {
            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        confirmPwdVisibleCheck.setOnCheckedChangeListener(new ConfirmPwdVisibleListener(this));

        // Opens on the phone tab. This also clears the email field and shows phoneView, so the
        // first submit takes the phone branch.
        switchTab(true);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 邮箱找回密码
     */
    private void sendEmailReset(String email) {
        // The network check comes before the cancel, so an offline tap shows a toast and leaves
        // any earlier request running.
        if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this,
                    R.string.no_network, 1000);
            return;
        }
        // Cancelling the earlier task keeps a single request in flight, so onResult is driven by
        // one request class at a time.
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }
        showLoading(R.string.net_requesting);
        // onResult case 5 casts result.data[0] to the email String it shows in the success dialog.
        Object[] arg = new Object[1];
        arg[0] = email;
        requestTask = new HttpAsyncTask(5, arg, this, true);
        requestTask.execute(URLFactory.emailGetPasswordUrl(email));
    }

    /**
     * 验证手机号和验证码
     */
    private void verifyPhoneCode(String phone, String code) {
        if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this,
                    R.string.no_network, 1000);
            return;
        }
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }
        showLoading(R.string.requesting);
        Object[] arg = new Object[2];
        arg[0] = phone;
        arg[1] = code;
        // Class 7 is checked in onResult against result.content, not result.message; a match swaps
        // to the new-password panel.
        requestTask = new HttpAsyncTask(7, arg, this, true);
        requestTask.execute(URLFactory.mobileGetPasswordUrl(phone, code));
    }

    /**
     * 手机号找回密码
     */
    private void resetPassword(String phone, String code, String pwd, String confirmPwd) {
        if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this,
                    R.string.no_network, 1000);
            return;
        }
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }
        showLoading(R.string.net_requesting);

        // Only phone and pwd go into the task arguments; code and confirmPwd reach the server only
        // through the URL.
        Object[] arg = new Object[2];
        arg[0] = phone;
        arg[1] = pwd;
        requestTask = new HttpAsyncTask(6, arg, this, true);
        requestTask.execute(URLFactory.resetPasswordUrl(phone, code, pwd, confirmPwd));
    }

    /**
     * 切换页签
     *
     * @param isPhone true:手机号重置,false:邮箱重置
     */
    private void switchTab(boolean isPhone) {
        // The chosen tab gets the selected background, colored text, a home_default_bg underline
        // and a visible form. The other tab gets grey text, a stroke_bg line and a hidden form.
        // Switching to email also clears the phone number and code and stops the countdown.
        // Switching to phone clears only the email field.
        if (isPhone) {
            // 手机号
            phoneLine.setBackgroundResource(R.color.home_default_bg);
            phoneTab.setBackgroundResource(R.drawable.pwd_tab_s);
            phoneTab.setText(Html.fromHtml("<font color='#7b76ad'>" +
                    getResources().getString(R.string.getpwd_phone_tab) + "</font>"));
            phoneView.setVisibility(View.VISIBLE);
            // 邮箱
            emailLine.setBackgroundResource(R.color.stroke_bg);
            emailTab.setBackgroundResource(R.drawable.email_tab_n);
            emailTab.setText(Html.fromHtml("<font color='#888888'>" +
                    getResources().getString(R.string.getpwd_email_tab) + "</font>"));
            emailView.setVisibility(View.GONE);
            emailInput.setText("");
        } else {
            // 手机号
            phoneLine.setBackgroundResource(R.color.stroke_bg);
            phoneTab.setBackgroundResource(R.drawable.phone_tab_n);
            phoneTab.setText(Html.fromHtml("<font color='#888888'>" +
                    getResources().getString(R.string.getpwd_phone_tab) + "</font>"));
            phoneView.setVisibility(View.GONE);
            // 页面恢复
            phoneNumber.setText("");
            codeInput.setText("");
            // Flags the countdown to stop when the phone form is left, since its inputs were just
            // cleared.
            stopCountdown();
            // 邮箱
            emailLine.setBackgroundResource(R.color.home_default_bg);
            emailTab.setBackgroundResource(R.drawable.pwd_tab_s);
            emailTab.setText(Html.fromHtml("<font color='#7b76ad'>" +
                    getResources().getString(R.string.getpwd_email_tab) + "</font>"));
            emailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结束倒计时
     */
    private void stopCountdown() {
        countdownStopped = true;
    }

    /**
     * 显示Loading
     */
    private void showLoading(int msg_id) {
        // If a dialog still exists, it keeps the message it was built with; msg_id only applies to
        // a newly built dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(msg_id));
        }
        loadingDialog.showDialog();
    }

    /**
     * 倒计时交互
     */
    private void startCountdown() {
        countdownStopped = false;
        // Each call starts a new thread. The flag is cleared first, so a stop flagged earlier by a
        // tab switch, pause or submit is undone for this run.
        new Thread(new CountdownRunnable(this)).start();
    }

    /**
     * 发送手机验证码
     */
    private void sendPhoneCode() {
        // These are the same phone checks as submit's phone branch. They run before the network
        // check, so an empty or invalid number gets its own toast even when offline.
        String phone = phoneNumber.getEditableText().toString();
        if (phone == null || phone.trim().length() == 0) {
            DialogManager.getInstance().showToastById(this,
                    R.string.register_input_phonenumber, 1000);
            return;
        }
        if (!InputValidator.isValidPhone(phone)) {
            DialogManager.getInstance().showToastById(this,
                    R.string.register_input_right_phonenumber, 1000);
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            DialogManager.getInstance().showToastById(this,
                    R.string.no_network, 1000);
            return;
        }
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }
        // No loading dialog is shown and no arguments are passed. The countdown starts as soon as
        // the request is queued, without waiting for the reply. onResult case 27 acts only on
        // failure, stopping the countdown and toasting the server's content.
        requestTask = new HttpAsyncTask(27, null, this, true);
        requestTask.execute(URLFactory.resetPwdSmsUrl(phone));
        startCountdown();
    }

    /**
     * 提交
     */
    private void submit() {
        // The branch follows which panel is visible: contentView (phone or email tab) until a code
        // is verified, confirmView afterwards. Example: after case 7 succeeds, contentView is
        // GONE, so a tap on comfirmPwdBtn lands in the new-password branch.
        if (contentView.getVisibility() == View.VISIBLE) {
            // 手机号
            if (phoneView.getVisibility() == View.VISIBLE) {
                // The event is logged before validation, so it is counted even when the input is
                // rejected.
                StatisticsManager.getInstance().logEvent("e8"); //统计
                String phone = phoneNumber.getEditableText().toString();
                String code = codeInput.getEditableText().toString();
                if (phone == null || phone.trim().length() == 0) {
                    DialogManager.getInstance().showToastById(this,
                            R.string.register_input_phonenumber, 1000);
                    return;
                }
                if (!InputValidator.isValidPhone(phone)) {
                    DialogManager.getInstance().showToastById(this,
                            R.string.register_input_right_phonenumber, 1000);
                    return;
                }
                if (code == null || code.trim().length() == 0) {
                    DialogManager.getInstance().showToastById(this,
                            R.string.register_code_null, 1000);
                    return;
                }

                if (!InputValidator.isValidCode(code)) {
                    DialogManager.getInstance().showToastById(this,
                            R.string.register_code_error, 1000);
                    return;
                }

                // The keyboard is hidden before the request, so it does not cover the loading
                // dialog.
                hideKeyboard(codeInput);
                verifyPhoneCode(phone, code);
            } else if (emailView.getVisibility() == View.VISIBLE) {
                // 邮箱
                StatisticsManager.getInstance().logEvent("e6"); //统计
                String email = emailInput.getEditableText().toString();
                if (email == null || email.trim().length() == 0) {
                    DialogManager.getInstance().showToastById(this,
                            R.string.register_input_email, 1000);
                    return;
                }
                if (!InputValidator.isValidEmail(email)) {
                    DialogManager.getInstance().showToastById(this,
                            R.string.register_input_email_error, 1000);
                    return;
                }
                hideKeyboard(emailInput);
                sendEmailReset(email);
            }
        } else {
            // 手机号重设密码
            String phone = phoneNumber.getEditableText().toString();
            String code = codeInput.getEditableText().toString();

            String pwd = pwdInput.getEditableText().toString();
            String confirmPwd = confirmPwdInput.getEditableText().toString();
            // trim makes an all-space password count as empty; the length check below uses the
            // untrimmed string.
            if (pwd == null || pwd.trim().length() == 0) {
                DialogManager.getInstance().showToastById(this,
                        R.string.getpwd_comfirmpwd_hint, 1000);
                return;
            }

            // Length counts every character, spaces included. Example: 5 characters fail, 6
            // through 20 go on to isValidPassword, and 21 fail. Both failures show the same
            // message.
            if (pwd.length() < 6 || pwd.length() > 20) {
                DialogManager.getInstance().showToastById(this,
                        R.string.register_input_password_error, 1000);
                return;
            }

            if (!InputValidator.isValidPassword(pwd)) {
                DialogManager.getInstance().showToastById(this,
                        R.string.register_input_password_error, 1000);
                return;
            }

            if (confirmPwd == null || confirmPwd.trim().length() == 0) {
                DialogManager.getInstance().showToastById(this,
                        R.string.getpwd_comfirmpwd2_hint, 1000);
                return;
            }

            // Exact comparison: a difference in case or spacing is a mismatch.
            if (!pwd.equals(confirmPwd)) {
                DialogManager.getInstance().showToastById(this,
                        R.string.getpwd_comfirmpwd_error, 1000);
                return;
            }


            hideKeyboard(confirmPwdInput);
            resetPassword(phone, code, pwd, confirmPwd);
        }
    }

    /**
     * 返回
     */
    private void goBack() {
        // From the new-password panel, back returns to the code form and clears both password
        // fields and the title; the phone and code stay filled. From the code form it closes the
        // screen.
        if (confirmView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            pwdInput.setText("");
            confirmPwdInput.setText("");
            titleView.setText(R.string.getpwd);
        } else {
            finish();
        }
    }

    /**
     * 隐藏Loading
     */
    private void dismissLoading() {
        // The dialog is released only while it is showing; a dialog that is built but not showing
        // is kept and reused by showLoading.
        if (loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    @Override
    public void onError(int requestClass) {
        // Every request class fails the same way. Clearing requestTask keeps a later back press
        // from cancelling a task that has already ended.
        dismissLoading();
        requestTask = null;
        DialogManager.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
    }

    @Override
    public void onResult(int requestClass, HttpResult result) {
        dismissLoading();
        switch (requestClass) {
            case 5:
                String content = (String) result.content;
                // Success means result.message equals okStatus; the dialog text then combines the
                // two tip strings with the quoted email. On failure, result.content is shown as
                // the toast.
                if (DataBusiness.okStatus.equals(result.message)) {
                    String email = (String) result.data[0];
                    String dialogContent = getResources().getString(R.string.getpwd_email_tip1)
                            + "\"" + email + "\"" + getResources().getString(R.string.getpwd_email_tip2);

                    final Dialog mineDialog = new Dialog(this, R.style.MyDialog);
                    View dialog_view = View.inflate(this, R.layout.dialog_text,
                            null);
                    ((TextView) dialog_view.findViewById(R.id.dialog_content_text))
                            .setText(dialogContent);
                    dialog_view.findViewById(R.id.sureBtn)
                            .setOnClickListener(new DismissAndFinishListener(this, mineDialog));
                    // With cancel hidden, the sure button is the only button on the dialog; its
                    // listener gets both the dialog and this activity.
                    dialog_view.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                    mineDialog.show();
                    mineDialog.setContentView(dialog_view);
                } else {
                    DialogManager.getInstance().showToast(this, content, 1000);
                }
                break;
            case 6:
                // On success, the server's content text goes into the dialog; on failure, it goes
                // into the toast.
                content = (String) result.content;
                if (DataBusiness.okStatus.equals(result.message)) {
                    final Dialog dialog = new Dialog(this, R.style.MyDialog);
                    View dialog_view = View.inflate(this, R.layout.dialog_text, null);
                    ((TextView) dialog_view.findViewById(R.id.dialog_content_text))
                            .setText(content);
                    dialog_view.findViewById(R.id.sureBtn)
                            .setOnClickListener(new DismissAndFinishListener(this, dialog));
                    dialog_view.findViewById(R.id.cancelBtn).setVisibility(View.GONE);
                    dialog.show();
                    dialog.setContentView(dialog_view);
                } else {
                    DialogManager.getInstance().showToast(this, content, 1000);
                }
                break;
            case 7:
                // Success hides contentView and shows confirmView, and the title changes to
                // reset_password, so the next submit runs the new-password branch.
                if (DataBusiness.okStatus.equals(result.content)) {
                    contentView.setVisibility(View.GONE);
                    titleView.setText(R.string.reset_password);
                    confirmView.setVisibility(View.VISIBLE);
                } else {
                    DialogManager.getInstance().showToast(this, (String) result.content, 1000);
                }
                break;
            case 27:
                // A successful SMS send needs no action, because the countdown was already started
                // by sendPhoneCode.
                if (!DataBusiness.okStatus.equals(result.message)) {
                    countdownStopped = true;
                    DialogManager.getInstance().showToast(this, (String) result.content, 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.left_btn:
                goBack();
                break;
            case R.id.phoneTab:
                switchTab(true);
                break;
            case R.id.emailTab:
                switchTab(false);
                break;
            case R.id.getpassword_phone_delBtn:
                if (phoneNumber.getText().toString().length() >= 0) {
                    phoneNumber.setText("");
                }
                break;
            case R.id.codeBtn:
                StatisticsManager.getInstance().logEvent("e7"); //统计
                sendPhoneCode();
                break;
            case R.id.getpassword_email_delBtn:
                if (emailInput.getText().toString().length() >= 0) {
                    emailInput.setText("");
                }
                break;
            case R.id.comfirmBtn:
                // comfirmBtn flags the countdown to stop before submitting; comfirmPwdBtn submits
                // without touching it.
                stopCountdown();
                submit();
                break;
            case R.id.comfirmPwdBtn:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id that initViews looks up, or the casts and listener
        // calls there fail.
        setContentView(R.layout.forgetpwd);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. If a request is loading, back cancels it and stays on the page;
        // otherwise it runs goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog!=null && loadingDialog.isShowing()) {
                loadingDialog.dismissDialog();
                loadingDialog = null;
                if (requestTask != null) {
                    requestTask.cancelTask();
                    requestTask = null;
                }
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.a.a.f.a(this);
        // Flags any running countdown to stop when the screen goes to the background.
        stopCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.a.a.f.b(this);
        // Registers this screen as the application's current activity each time it resumes.
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }
}
