package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.telleto.android.digitize.kj_ecyx.R;
import server.PassportHost;

/** 找回密码（手机、邮箱）、修改密码（有无绑定手机）：新密码（含+和#）照原样在下次登录时生效 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	/** 登录页“忘记密码”：手机验证码（错误时服务器的提示）→ 重设密码；邮箱找回 */
	@Test
	public void getPasswordByPhoneAndEmail() throws Exception {
		PassportHost.createAccount("reader11", "oldpass11", "13800000011");
		PassportHost.createAccount("reader12", "oldpass12", "reader12@mail.example");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forget_password);
		GetPwdActivity getPwd = next(login, GetPwdActivity.class);
		type(getPwd, R.id.phoneNumET, "13800000011");
		click(getPwd, R.id.codeBtn);
		waitFor("countdown", () -> text(getPwd, R.id.codeBtn).endsWith(getPwd.getString(R.string.register_codeTip))
				&& PassportHost.lastSmsCode("13800000011") != null);
		String code = PassportHost.lastSmsCode("13800000011");
		type(getPwd, R.id.codeET, code.equals("000000") ? "111111" : "000000");
		click(getPwd, R.id.comfirmBtn);
		assertEquals("验证码错误", waitToast());
		type(getPwd, R.id.codeET, code);
		click(getPwd, R.id.comfirmBtn);
		waitFor("reset form", () -> getPwd.findViewById(R.id.comfirmView).isShown());
		type(getPwd, R.id.comfirmPwdET, "New+Ink#11");
		type(getPwd, R.id.comfirmPwd2ET, "New+Ink#11");
		click(getPwd, R.id.comfirmPwdBtn);
		Dialog done = waitDialog(getPwd.getString(R.string.getpwd_succ));
		done.findViewById(R.id.sureBtn).performClick();
		assertTrue(getPwd.isFinishing());
		assertLoginWorks("reader11", "oldpass11", "New+Ink#11");

		GetPwdActivity byEmail = start(GetPwdActivity.class, null);
		click(byEmail, R.id.emailTab);
		type(byEmail, R.id.emailNumET, "nobody@mail.example");
		click(byEmail, R.id.comfirmBtn);
		assertEquals("该邮箱未注册", waitToast());
		type(byEmail, R.id.emailNumET, "reader12@mail.example");
		click(byEmail, R.id.comfirmBtn);
		waitDialog("\"reader12@mail.example\"").findViewById(R.id.sureBtn).performClick();
		assertTrue(byEmail.isFinishing());
	}

	/** 账号管理“修改密码”：绑定手机时用短信验证码（发送失败时服务器的提示），未绑定时用原密码（错误时服务器的提示） */
	@Test
	public void modifyPasswordWithAndWithoutPhone() throws Exception {
		createAndLogin("reader13", "oldpass13", "13800000013");
		AccountManagerActivity manager = start(AccountManagerActivity.class, null);
		click(manager, R.id.modify_password);
		ModifyPasswordActivity modify = next(manager, ModifyPasswordActivity.class);
		assertFalse(modify.findViewById(R.id.current_password_view).isShown());
		assertEquals("13800000013", text(modify, R.id.phone_num_et));
		PassportHost.failNextSms();
		click(modify, R.id.code_btn);
		assertEquals("短信发送失败，请稍后再试", waitToast());
		click(modify, R.id.code_btn);
		assertEquals(modify.getString(R.string.wait_for_msg), waitToast());
		type(modify, R.id.code_et, PassportHost.lastSmsCode("13800000013"));
		type(modify, R.id.new_password_et, "Dust+#2213");
		type(modify, R.id.confirm_password_et, "Dust+#2213");
		click(modify, R.id.submit);
		assertEquals(modify.getString(R.string.modify_password_success), waitToast());
		assertTrue(modify.isFinishing());
		assertLoginWorks("reader13", "oldpass13", "Dust+#2213");

		createAndLogin("reader14", "old+pass#14", null);
		manager = start(AccountManagerActivity.class, null);
		click(manager, R.id.modify_password);
		ModifyPasswordActivity modify2 = next(manager, ModifyPasswordActivity.class);
		assertTrue(modify2.findViewById(R.id.current_password_view).isShown());
		type(modify2, R.id.current_password_et, "wrongpass");
		type(modify2, R.id.new_password_et, "Dust+#2214");
		type(modify2, R.id.confirm_password_et, "Dust+#2214");
		click(modify2, R.id.submit);
		assertEquals("原密码错误", waitToast());
		type(modify2, R.id.current_password_et, "old+pass#14");
		click(modify2, R.id.submit);
		assertEquals(modify2.getString(R.string.modify_password_success), waitToast());
		assertLoginWorks("reader14", "old+pass#14", "Dust+#2214");
	}

	private static Dialog waitDialog(String text) throws InterruptedException {
		waitFor("dialog " + text, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_text) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_text))
						.getText().toString().contains(text));
		return ShadowDialog.getLatestDialog();
	}

	/** 旧密码不能再登录，新密码可以 */
	private static void assertLoginWorks(String account, String oldPassword, String newPassword) throws Exception {
		loginRefused(account, oldPassword);
		login(account, newPassword);
	}
}
