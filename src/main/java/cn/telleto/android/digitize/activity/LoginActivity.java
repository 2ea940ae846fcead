package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.account.LoginSession;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.DataBusiness;
import cn.telleto.android.digitize.business.HttpAsyncTask;
import cn.telleto.android.digitize.business.HttpCallback;
import cn.telleto.android.digitize.business.HttpResult;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DialogManager;
import cn.telleto.android.digitize.util.InputValidator;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

import com.renren.api.connect.android.Renren;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

/**
 * 登录、注册（手机、邮箱）、第三方登录（QQ、新浪微博、人人网）
 * 登录成功返回RESULT_OK，需要绑定手机时带extra bindPhone=true
 */
public class LoginActivity extends Activity implements View.OnClickListener, HttpCallback,
        DialogInterface.OnDismissListener
{
    /** 词典账号（与AccountInfo.loginType一致） */
    private static final int LOGIN_TYPE_DICT = 4;
    
    Handler handler = new LoginHandler(this);
    
    AppPreferences userPrefs;
    
    /** 当前登录方式：0 QQ，1 新浪，2 人人，4 词典账号 */
    int loginPlatform = LOGIN_TYPE_DICT;
    
    Tencent tencent;
    
    Weibo weibo;
    
    com.weibo.sdk.android.a_2 weiboToken;
    
    Renren renren;
    
    TextView codeButton;
    
    /** 为true时停止验证码倒计时 */
    boolean countdownStopped = true;
    
    EditText passwordEditText;
    
    EditText phonePasswordEditText;
    
    EditText emailPasswordEditText;
    
    private EditText accountEditText;
    
    private EditText phoneEditText;
    
    private EditText codeEditText;
    
    private EditText emailEditText;
    
    private View loginView;
    
    private View phoneRegisterView;
    
    private View emailRegisterView;
    
    private LoadingDialog loadingDialog;
    
    private HttpAsyncTask requestTask = null;
    
    /** 登录成功后是否提示绑定手机 */
    private boolean tipBindPhone;
    
    private Dialog bindPhoneDialog;
    
    /** 提示对话框中选择了立即绑定 */
    private boolean bindPhoneChosen = false;
    
    private void initViews()
    {
        Button backButton = (Button) findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.centerTitle);
        titleView.setText(R.string.login);
        
        findViewById(R.id.login_tab).setOnClickListener(this);
        findViewById(R.id.phone_register_tab).setOnClickListener(this);
        findViewById(R.id.email_register_tab).setOnClickListener(this);
        loginView = findViewById(R.id.login_view);
        phoneRegisterView = findViewById(R.id.phone_register_view);
        emailRegisterView = findViewById(R.id.email_register_view);
        
        // 登录
        accountEditText = (EditText) findViewById(R.id.account_et);
        passwordEditText = (EditText) findViewById(R.id.password_et);
        ((CheckBox) findViewById(R.id.password_isVisbleCheckBox)).setOnCheckedChangeListener(new PasswordToggleListener(this));
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.sina_login).setOnClickListener(this);
        findViewById(R.id.renren_login).setOnClickListener(this);
        
        // 手机注册
        phoneEditText = (EditText) findViewById(R.id.phone_num_et);
        codeEditText = (EditText) findViewById(R.id.code_et);
        codeButton = (TextView) findViewById(R.id.code_btn);
        codeButton.setOnClickListener(this);
        phonePasswordEditText = (EditText) findViewById(R.id.phone_password_et);
        ((CheckBox) findViewById(R.id.phone_password_isVisbleCheckBox)).setOnCheckedChangeListener(new PhonePasswordToggleListener(this));
        findViewById(R.id.phone_register_btn).setOnClickListener(this);
        
        // 邮箱注册
        emailEditText = (EditText) findViewById(R.id.email_et);
        emailPasswordEditText = (EditText) findViewById(R.id.email_password_et);
        ((CheckBox) findViewById(R.id.email_password_isVisbleCheckBox)).setOnCheckedChangeListener(new EmailPasswordToggleListener(this));
        findViewById(R.id.email_register_btn).setOnClickListener(this);
    }
    
    private void showPage(View page)
    {
        loginView.setVisibility(page == loginView ? View.VISIBLE : View.GONE);
        phoneRegisterView.setVisibility(page == phoneRegisterView ? View.VISIBLE : View.GONE);
        emailRegisterView.setVisibility(page == emailRegisterView ? View.VISIBLE : View.GONE);
    }
    
    private void showLoadingDialog(int resId)
    {
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(resId));
        }
        loadingDialog.showDialog();
    }
    
    void dismissLoadingDialog()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }
    
    private void cancelRequest()
    {
        if (requestTask != null)
        {
            requestTask.cancelTask();
            requestTask = null;
        }
    }
    
    private void toast(int resId)
    {
        DialogManager.getInstance().showToastById(this, resId, 1000);
    }
    
    /**
     * 本机未绑定账号的订单，登录时与账号绑定
     */
    private String[] getOrderUidAuth()
    {
        LoginSession order = UserDao.getOrderInfo();
        if (order == null)
        {
            return new String[] { null, null };
        }
        return new String[] { order.getName(), order.getToken() };
    }
    
    /**
     * 词典账号登录
     */
    private void login(String account, String password)
    {
        if (StringTool.isEmpty(account))
        {
            toast(R.string.login_input_account);
            return;
        }
        if (StringTool.isEmpty(password))
        {
            toast(R.string.login_input_password);
            return;
        }
        if (!NetworkUtil.isNetworkConnected())
        {
            toast(R.string.no_network);
            return;
        }
        cancelRequest();
        showLoadingDialog(R.string.logining);
        loginPlatform = LOGIN_TYPE_DICT;
        String[] order = getOrderUidAuth();
        requestTask = new HttpAsyncTask(3, new Object[] { account, password, order[0], order[1] }, this, true);
        requestTask.execute(URLFactory.loginUrl(account, password));
    }
    
    /**
     * 第三方授权
     */
    private void authorize(int platform)
    {
        if (!NetworkUtil.isNetworkConnected())
        {
            toast(R.string.no_network);
            return;
        }
        loginPlatform = platform;
        switch (platform)
        {
            case 0:
                tencent.login(this, "get_user_info", new QQAuthUiListener(this));
                break;
            case 1:
                weibo.authorize(this, new WeiboAuthListener(this));
                break;
            case 2:
                renren.authorize(this, new RenrenAuthListener(this));
                break;
        }
    }
    
    /**
     * 授权成功后取第三方用户信息（昵称）
     */
    void getUserInfo(String id)
    {
        showLoadingDialog(R.string.logining);
        switch (loginPlatform)
        {
            case 0:
                tencent.getUserInfo(new QQApiListener(this), null);
                break;
            case 1:
                weibo.show(weiboToken, id, new WeiboUserInfoListener(this));
                break;
            case 2:
                renren.getUsersInfo(new RenrenLoginListener(this));
                break;
        }
    }
    
    /**
     * 用第三方账号登录词典服务器
     */
    void requestAccountTask(int platform, String openId, String nickName)
    {
        if (!NetworkUtil.isNetworkConnected())
        {
            dismissLoadingDialog();
            toast(R.string.no_network);
            return;
        }
        cancelRequest();
        showLoadingDialog(R.string.logining);
        String[] order = getOrderUidAuth();
        requestTask = new HttpAsyncTask(8, new Object[] { platform, openId, nickName, order[0], order[1] }, this, true);
        requestTask.execute(URLFactory.thirdPartyLoginUrl(platform, openId, nickName));
    }
    
    /**
     * 获取注册验证码
     */
    private void requestRegisterCode()
    {
        String phone = phoneEditText.getText().toString().trim();
        if (StringTool.isEmpty(phone))
        {
            toast(R.string.register_input_phonenumber);
        }
        else if (!InputValidator.isValidPhone(phone))
        {
            toast(R.string.register_input_right_phonenumber);
        }
        else if (!NetworkUtil.isNetworkConnected())
        {
            toast(R.string.no_network);
        }
        else
        {
            cancelRequest();
            requestTask = new HttpAsyncTask(27, null, this, true);
            requestTask.execute(URLFactory.getRegSmsUrl(phone));
        }
    }
    
    private boolean checkPassword(String password)
    {
        if (StringTool.isEmpty(password))
        {
            toast(R.string.login_input_password);
            return false;
        }
        if (!InputValidator.isValidPassword(password))
        {
            toast(R.string.register_input_password_error);
            return false;
        }
        return true;
    }
    
    private void registerByPhone()
    {
        String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        String password = phonePasswordEditText.getText().toString();
        if (StringTool.isEmpty(phone))
        {
            toast(R.string.register_input_phonenumber);
            return;
        }
        if (!InputValidator.isValidPhone(phone))
        {
            toast(R.string.register_input_right_phonenumber);
            return;
        }
        if (StringTool.isEmpty(code))
        {
            toast(R.string.register_code_null);
            return;
        }
        if (!InputValidator.isValidCode(code))
        {
            toast(R.string.register_code_error);
            return;
        }
        if (!checkPassword(password))
        {
            return;
        }
        register(phone, password, URLFactory.registerUrl(phone, password, phone, code, true));
    }
    
    private void registerByEmail()
    {
        String email = emailEditText.getText().toString().trim();
        String password = emailPasswordEditText.getText().toString();
        if (StringTool.isEmpty(email))
        {
            toast(R.string.register_input_email);
            return;
        }
        if (!InputValidator.isValidEmail(email))
        {
            toast(R.string.register_input_email_error);
            return;
        }
        if (!checkPassword(password))
        {
            return;
        }
        register(email, password, URLFactory.registerUrl(email, password, email, null, false));
    }
    
    private void register(String account, String password, String url)
    {
        if (!NetworkUtil.isNetworkConnected())
        {
            toast(R.string.no_network);
            return;
        }
        countdownStopped = true;
        cancelRequest();
        showLoadingDialog(R.string.requesting);
        requestTask = new HttpAsyncTask(7, new Object[] { account, password }, this, true);
        requestTask.execute(url);
    }
    
    /**
     * 登录成功：未绑定手机时按需提示绑定
     */
    private void onLoginSucceed()
    {
        userPrefs.setRecentUserType(loginPlatform);
        AccountInfo account = UserDao.getUserInfo();
        if (tipBindPhone && account != null && StringTool.isEmpty(account.bindPhone))
        {
            showBindPhoneDialog();
        }
        else
        {
            finishLogin(false);
        }
    }
    
    private void showBindPhoneDialog()
    {
        bindPhoneChosen = false;
        bindPhoneDialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_bindphone, null);
        bindPhoneDialog.setContentView(view);
        bindPhoneDialog.setCancelable(false);
        bindPhoneDialog.setOnDismissListener(this);
        view.findViewById(R.id.sureBtn).setOnClickListener(this);
        view.findViewById(R.id.cancelBtn).setOnClickListener(new CancelDialogListener(this, bindPhoneDialog));
        bindPhoneDialog.show();
    }
    
    private void finishLogin(boolean bindPhone)
    {
        Intent data = new Intent();
        data.putExtra("bindPhone", bindPhone);
        setResult(RESULT_OK, data);
        finish();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        bindPhoneDialog = null;
        finishLogin(bindPhoneChosen);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_btn:
                finish();
                break;
            case R.id.login_tab:
                showPage(loginView);
                break;
            case R.id.phone_register_tab:
                showPage(phoneRegisterView);
                break;
            case R.id.email_register_tab:
                showPage(emailRegisterView);
                break;
            case R.id.login_btn:
                login(accountEditText.getText().toString().trim(), passwordEditText.getText().toString());
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, GetPwdActivity.class));
                break;
            case R.id.qq_login:
                authorize(0);
                break;
            case R.id.sina_login:
                authorize(1);
                break;
            case R.id.renren_login:
                authorize(2);
                break;
            case R.id.code_btn:
                requestRegisterCode();
                break;
            case R.id.phone_register_btn:
                registerByPhone();
                break;
            case R.id.email_register_btn:
                registerByEmail();
                break;
            case R.id.sureBtn:
                // 立即绑定手机
                bindPhoneChosen = true;
                if (bindPhoneDialog != null)
                {
                    bindPhoneDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onResult(int action, HttpResult result)
    {
        requestTask = null;
        switch (action)
        {
            case 3:
            case 8:
                dismissLoadingDialog();
                if (result.content instanceof String)
                {
                    DialogManager.getInstance().showToast(this, (String) result.content, 1000);
                }
                if (DataBusiness.okStatus.equalsIgnoreCase(result.message))
                {
                    onLoginSucceed();
                }
                break;
            case 7:
                dismissLoadingDialog();
                if (DataBusiness.okStatus.equals(result.content))
                {
                    // 注册成功后用新账号登录
                    toast(R.string.register_success);
                    login((String) result.data[0], (String) result.data[1]);
                }
                else
                {
                    DialogManager.getInstance().showToast(this, (String) result.content, 1000);
                }
                break;
            case 27:
                if (!DataBusiness.okStatus.equalsIgnoreCase(result.message))
                {
                    DialogManager.getInstance().showToast(this, (String) result.content, 1000);
                    break;
                }
                countdownStopped = false;
                new Thread(new CodeCountdownTask(this)).start();
                toast(R.string.wait_for_msg);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onError(int action)
    {
        requestTask = null;
        dismissLoadingDialog();
        toast(R.string.net_requesting_error);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        tipBindPhone = getIntent().getBooleanExtra("tipBindPhone", false);
        userPrefs = AppPreferences.getInstance();
        tencent = new Tencent();
        weibo = new Weibo();
        renren = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);
        initViews();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                dismissLoadingDialog();
                cancelRequest();
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy()
    {
        // 停止验证码倒计时
        countdownStopped = true;
        cancelRequest();
        dismissLoadingDialog();
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        com.a.a.f.a(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        com.a.a.f.b(this);
        DigitizeApplication.getInstance().setCurrentActivity(this);
    }
}
