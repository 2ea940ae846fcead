package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import server.PassportHost;

/** 登录、手机注册、第三方登录 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	/** 设置页“账户”（未登录）→ 词典账号登录：查询购买权限（未购买）后保存用户；未绑定手机时提示绑定，“立即绑定”打开绑定手机页，“以后再说”只打开账户管理 */
	@Test
	public void loginWithAccount() throws Exception {
		String uid = PassportHost.createAccount("reader01", "secret01", null);
		AccountManagerActivity manager = loginFromSetting("reader01", "secret01", R.id.sureBtn);
		assertEquals("bind", next(manager, BindPhoneActivity.class).getIntent().getStringExtra("type"));
		AccountInfo user = UserDao.getUserInfo();
		assertEquals(uid, user.uid);
		assertEquals("reader01", user.userName);
		assertEquals("4", user.loginType);
		assertEquals(0, user.isBuy);

		UserDao.deleteUserInfo();
		PassportHost.createAccount("reader03", "secret03", null);
		manager = loginFromSetting("reader03", "secret03", R.id.cancelBtn);
		assertNull(shadowOf(manager).getNextStartedActivity());
	}

	/** 从设置页登录，在绑定手机的提示上选choice，把登录结果交回设置页，返回它打开的账户管理 */
	private static AccountManagerActivity loginFromSetting(String account, String password, int choice)
			throws Exception {
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.setting_account);
		Intent request = shadowOf(setting).getNextStartedActivity();
		LoginActivity login = start(LoginActivity.class, request);
		type(login, R.id.account_et, account);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		waitFor("bind phone tip", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(choice) != null);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(choice == R.id.sureBtn, shadowOf(login).getResultIntent().getBooleanExtra("bindPhone", false));
		shadowOf(setting).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		return next(setting, AccountManagerActivity.class);
	}

	/** 空的输入在请求前拒绝；密码错误时显示服务器的提示，不保存用户 */
	@Test
	public void wrongOrMissingInputIsRefused() throws Exception {
		PassportHost.createAccount("reader02", "secret02", null);
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.account_et, "reader02");
		click(login, R.id.login_btn);
		assertEquals(login.getString(R.string.login_input_password), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(login, R.id.password_et, "wrong99");
		click(login, R.id.login_btn);
		assertEquals("用户名或密码错误", waitToast());
		assertFalse(login.isFinishing());
		assertNull(UserDao.getUserInfo());
	}

	/** 手机注册：短信验证码、倒计时、验证码错误时服务器的提示，注册成功后用新账号登录 */
	@Test
	public void registerByPhone() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.phone_register_tab);
		assertTrue(login.findViewById(R.id.phone_register_view).isShown());
		type(login, R.id.phone_num_et, "13800000001");
		click(login, R.id.code_btn);
		waitFor("countdown", () -> text(login, R.id.code_btn).endsWith(login.getString(R.string.register_codeTip)));
		assertFalse(login.findViewById(R.id.code_btn).isClickable());
		assertEquals(login.getString(R.string.wait_for_msg), waitToast());
		String code = PassportHost.lastSmsCode("13800000001");
		type(login, R.id.code_et, code.equals("000000") ? "111111" : "000000");
		type(login, R.id.phone_password_et, "pass1234");
		click(login, R.id.phone_register_btn);
		assertEquals("验证码错误", waitToast());
		assertNull(UserDao.getUserInfo());
		type(login, R.id.code_et, code);
		click(login, R.id.phone_register_btn);
		waitFor("logged in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000001", UserDao.getUserInfo().userName);
	}

	/** 第三方登录：SDK替身授权后，以provider+openid向服务器登录（同一openid是同一用户） */
	@Test
	public void thirdPartyLogin() throws Exception {
		com.tencent.tauth.Tencent.accountOpenId = "QQOPENID1";
		com.tencent.tauth.Tencent.accountToken = "qqtoken";
		com.tencent.tauth.Tencent.accountNickname = "小企鹅";
		com.weibo.sdk.android.Weibo.accountUid = "20001";
		com.weibo.sdk.android.Weibo.accountToken = "wbtoken";
		com.weibo.sdk.android.Weibo.accountScreenName = "微博用户";
		com.renren.api.connect.android.Renren.accountUid = 30001;
		com.renren.api.connect.android.Renren.accountToken = "rrtoken";
		com.renren.api.connect.android.Renren.accountName = "人人用户";
		int[] buttons = { R.id.qq_login, R.id.sina_login, R.id.renren_login, R.id.qq_login };
		String[] names = { "小企鹅", "微博用户", "人人用户", "小企鹅" };
		String firstQqUid = null;
		for (int i = 0; i < buttons.length; i++) {
			LoginActivity login = start(LoginActivity.class, null);
			click(login, buttons[i]);
			waitFor("third-party login " + i, login::isFinishing);
			AccountInfo user = UserDao.getUserInfo();
			assertEquals(names[i], user.userName);
			assertEquals(String.valueOf(i % 3), user.loginType);
			if (i == 0) {
				firstQqUid = user.uid;
			}
		}
		assertEquals(firstQqUid, UserDao.getUserInfo().uid);
		// 没有授权的账户（用户取消）：不登录
		com.weibo.sdk.android.Weibo.accountUid = null;
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.sina_login);
		assertFalse(login.isFinishing());
	}
}
