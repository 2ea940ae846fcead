package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.app.DictsPrepare;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import server.PassportHost;
import server.ReplacementServer;

/** 账号、购买页面测试共用：启动准备、点击输入、等待后台请求的结果 */
class AccountTestSupport {

	AccountTestSupport() {
	}

	/** 替代服务器和启动页同样的准备（目录、数据库、cid） */
	static void prepare() throws Exception {
		ReplacementServer.start();
		DictsPrepare.prepare(RuntimeEnvironment.getApplication(), false);
		UserDao.deleteUserInfo();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent == null ? new Intent() : intent).setup().get();
	}

	/** 按Activity发出的下一个Intent启动它，并确认目标 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到条件成立（后台任务在别的线程），最多10秒 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out: " + what);
	}

	/** 等到出现新的提示（先清掉旧的），返回其文字 */
	static String waitToast() throws InterruptedException {
		waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** 用词典账号从登录页登录，返回结束的登录页 */
	static LoginActivity login(String account, String password) throws InterruptedException {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.account_et, account);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		waitFor("login", login::isFinishing);
		ShadowToast.reset();
		return login;
	}

	/** 登录被拒绝：显示服务器的提示，登录页不结束 */
	static void loginRefused(String account, String password) throws InterruptedException {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.account_et, account);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		assertEquals("用户名或密码错误", waitToast());
		assertFalse(login.isFinishing());
	}

	/** 服务器上新建账号后登录 */
	static String createAndLogin(String name, String password, String mobile) throws InterruptedException {
		String uid = PassportHost.createAccount(name, password, mobile);
		login(name, password);
		return uid;
	}
}
