package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.AppPreferences;
import server.PassportHost;

/** 账号管理：账号信息、绑定/解绑手机、切换账号、去购买、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	/** 账号类型、安全等级、购买状态和权限说明（购买权限应答）；切换账号 → 登录页，去购买 → 产品页 */
	@Test
	public void showsAccountAndNavigates() throws Exception {
		// 试用期已过：显示未购买用户的权限说明
		AppPreferences.getInstance().setStartLine(System.currentTimeMillis() - 40L * 86400000);
		AppPreferences.getInstance().setDeadLine(System.currentTimeMillis() - 10L * 86400000);
		createAndLogin("reader21", "pass2121", null);
		AccountManagerActivity manager = start(AccountManagerActivity.class, null);
		assertEquals(manager.getString(R.string.account_dict), text(manager, R.id.account_label));
		assertEquals("reader21", text(manager, R.id.account_name));
		assertEquals(manager.getString(R.string.account_safty_level1), text(manager, R.id.safty_level));
		assertTrue(manager.findViewById(R.id.bind_phone).isShown());
		assertFalse(manager.findViewById(R.id.release_bind).isShown());
		assertEquals(manager.getString(R.string.login_not_buy), text(manager, R.id.buy_state));
		assertEquals("试用用户：每天查词次数有限\n购买后可使用全部功能", text(manager, R.id.authority_instrument));
		click(manager, R.id.to_buy);
		next(manager, ProductActivity.class);
		click(manager, R.id.right_btn);
		ShadowActivity.IntentForResult login = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(27, login.requestCode);
	}

	/** 绑定手机（短信验证码，发送失败和验证码错误时服务器的提示）后账号显示手机号；再解除绑定 */
	@Test
	public void bindAndUnbindPhone() throws Exception {
		createAndLogin("reader22", "pass2222", null);
		AccountManagerActivity manager = start(AccountManagerActivity.class, null);
		click(manager, R.id.bind_phone);
		BindPhoneActivity bind = next(manager, BindPhoneActivity.class);
		type(bind, R.id.phone_num_et, "13800000022");
		PassportHost.failNextSms();
		click(bind, R.id.code_btn);
		assertEquals("短信发送失败，请稍后再试", waitToast());
		click(bind, R.id.code_btn);
		assertEquals(bind.getString(R.string.wait_for_msg), waitToast());
		waitFor("countdown", () -> !bind.findViewById(R.id.code_btn).isEnabled());
		String code = PassportHost.lastSmsCode("13800000022");
		type(bind, R.id.code_et, code.equals("000000") ? "111111" : "000000");
		click(bind, R.id.submit);
		assertEquals("验证码错误", waitToast());
		// 提交停止了倒计时：可以重新获取验证码
		waitFor("code button", () -> bind.findViewById(R.id.code_btn).isEnabled());
		type(bind, R.id.code_et, code);
		click(bind, R.id.submit);
		assertEquals(bind.getString(R.string.phone_bind_success), waitToast());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("13800000022", UserDao.getUserInfo().bindPhone);
		shadowOf(manager).receiveResult(bind.getIntent(), Activity.RESULT_OK, null);
		assertEquals(manager.getString(R.string.account_safty_level2), text(manager, R.id.safty_level));
		assertTrue(text(manager, R.id.safty_instrument).endsWith("13800000022"));

		click(manager, R.id.release_bind);
		BindPhoneActivity release = next(manager, BindPhoneActivity.class);
		assertEquals("13800000022", text(release, R.id.phone_num_et));
		click(release, R.id.code_btn);
		waitToast();
		type(release, R.id.code_et, PassportHost.lastSmsCode("13800000022"));
		click(release, R.id.submit);
		assertEquals(release.getString(R.string.phone_unbind_success), waitToast());
		assertEquals("", UserDao.getUserInfo().bindPhone);
		// 手机号已解绑，不能再用它登录
		loginRefused("13800000022", "pass2222");
	}

	/** 退出登录：清除账号和第三方SDK的令牌；再进账号管理时提示重新登录 */
	@Test
	public void logoutClearsAccount() throws Exception {
		com.tencent.tauth.Tencent.accountOpenId = "QQOPENID2";
		com.tencent.tauth.Tencent.accountToken = "qqtoken2";
		com.tencent.tauth.Tencent.accountNickname = "QQ读者";
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.qq_login);
		waitFor("qq login", login::isFinishing);
		assertEquals("qqtoken2", AppPreferences.getInstance().getQqToken());
		AccountManagerActivity manager = start(AccountManagerActivity.class, null);
		assertEquals(manager.getString(R.string.account_qq), text(manager, R.id.account_label));
		assertEquals(View.INVISIBLE, manager.findViewById(R.id.modify_password).getVisibility());
		click(manager, R.id.logout);
		assertTrue(manager.isFinishing());
		assertNull(UserDao.getUserInfo());
		assertEquals("", AppPreferences.getInstance().getQqToken());
		AccountManagerActivity again = start(AccountManagerActivity.class, null);
		TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_text);
		assertEquals(again.getString(R.string.account_relogin), tip.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
		assertEquals(27, shadowOf(again).getNextStartedActivityForResult().requestCode);
	}
}
