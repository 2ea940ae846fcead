// Replacement of passport.lexicon.example (see ../shared/protocol.md §2): accounts kept in memory.
// Registration creates an account, login checks the password, SMS codes are issued per phone (the app
// gets no code in the SMS answer: tests read the last code with lastSmsCode), bind/unbind change the account's
// phone, password changes take effect on the next login, //rthirduser creates/finds a user by provider+openid.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PassportHost {
	static final String HOST = "passport.lexicon.example";

	/** One account of the store. */
	static final class Account {
		final String uid;
		final String auth;
		String username;
		String password;
		String mobile = "";
		String email = "";

		Account(String uid) {
			this.uid = uid;
			this.auth = UUID.randomUUID().toString().replace("-", "");
		}
	}

	private static final Map<String, Account> byUid = new ConcurrentHashMap<>();
	/** provider + "/" + openid -> uid */
	private static final Map<String, String> thirdParty = new ConcurrentHashMap<>();
	/** phone -> last SMS code */
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private static final AtomicInteger nextUid = new AtomicInteger(10001);
	private static final Random random = new Random();
	private static volatile boolean failNextSms;

	private PassportHost() {
	}

	static void register() {
		String m = "/mobile/";
		ReplacementServer.route(HOST, m + "login.json", e -> answer(e, login(ReplacementServer.params(e))));
		ReplacementServer.route(HOST, m + "register.json", e -> answer(e, register(ReplacementServer.params(e))));
		ReplacementServer.route(HOST, m + "get_reg_sms.json", PassportHost::sendSms);
		ReplacementServer.route(HOST, m + "get_reset_pwd_sms.json", PassportHost::sendSms);
		ReplacementServer.route(HOST, m + "bindcode.json", PassportHost::sendSms);
		ReplacementServer.route(HOST, m + "email_getpwd.json", e -> answer(e, emailGetPwd(ReplacementServer.params(e))));
		ReplacementServer.route(HOST, m + "mobile_getpwd.json", e -> answer(e, mobileGetPwd(ReplacementServer.params(e))));
		ReplacementServer.route(HOST, m + "resetpass.json", e -> answer(e, resetPass(ReplacementServer.params(e))));
		ReplacementServer.route(HOST, m + "modify_pass_by_mobile.json", e -> answer(e, modifyByMobile(ReplacementServer.params(e))));
		ReplacementServer.route(HOST, m + "modify_pass.json", e -> answer(e, modifyPass(ReplacementServer.params(e))));
		ReplacementServer.route(HOST, m + "bind_mobile.json", e -> answer(e, bindMobile(ReplacementServer.params(e), true)));
		ReplacementServer.route(HOST, m + "unbind_mobile.json", e -> answer(e, bindMobile(ReplacementServer.params(e), false)));
		// the app asks //rthirduser; the request line arrives as /rthirduser
		ReplacementServer.route(HOST, "/rthirduser", e -> answer(e, thirdUser(ReplacementServer.params(e))));
	}

	/** The uid of the user whose auth this is, or null when no user has it. */
	public static String uidForAuth(String auth) {
		Account a = accountForAuth(auth);
		return a == null ? null : a.uid;
	}

	/** The last SMS code sent to this phone, or null. */
	public static String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The next SMS request is refused (for tests). */
	public static void failNextSms() {
		failNextSms = true;
	}

	/** Creates an account (for tests that need one before the screen under test); contact is its bound
	 *  phone or, when it holds '@', its e-mail (or null); returns its uid. */
	public static synchronized String createAccount(String username, String password, String contact) {
		Account a = new Account(String.valueOf(nextUid.getAndIncrement()));
		a.username = username;
		a.password = password;
		if (contact != null) {
			if (contact.contains("@")) {
				a.email = contact;
			} else {
				a.mobile = contact;
			}
		}
		byUid.put(a.uid, a);
		return a.uid;
	}

	private static Account accountForAuth(String auth) {
		if (auth == null || auth.isEmpty()) {
			return null;
		}
		for (Account a : byUid.values()) {
			if (a.auth.equals(auth)) {
				return a;
			}
		}
		return null;
	}

	/** An account by user name, bound phone or e-mail. */
	private static Account find(String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		for (Account a : byUid.values()) {
			if (account.equals(a.username) || account.equals(a.mobile) || account.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	private static boolean codeOk(String phone, String code) {
		return phone != null && code != null && code.equals(smsCodes.get(phone));
	}

	private static void sendSms(HttpExchange exchange) throws IOException {
		String phone = ReplacementServer.params(exchange).getOrDefault("mobile", "");
		if (phone.isEmpty()) {
			answer(exchange, fail("请输入手机号"));
			return;
		}
		if (failNextSms) {
			failNextSms = false;
			answer(exchange, fail("短信发送失败，请稍后再试"));
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.err.println("server: SMS to " + phone + ": " + code);
		answer(exchange, ok());
	}

	private static String login(Map<String, String> p) {
		Account a = find(p.get("account"));
		if (a == null || !a.password.equals(p.get("password"))) {
			return fail("用户名或密码错误");
		}
		return userAnswer(a);
	}

	private static synchronized String register(Map<String, String> p) {
		boolean mobile = "mobile".equals(p.get("rtype"));
		String username = p.getOrDefault("user[username]", "");
		String contact = p.getOrDefault(mobile ? "user[mobile]" : "user[email]", "");
		String password = p.getOrDefault("user[password]", "");
		if (username.isEmpty() || contact.isEmpty() || password.isEmpty()) {
			return fail("注册信息不完整");
		}
		if (mobile && !codeOk(contact, p.get("user[captcha]"))) {
			return fail("验证码错误");
		}
		if (find(username) != null || find(contact) != null) {
			return fail("该账号已被注册");
		}
		createAccount(username, password, contact);
		return ok();
	}

	private static String emailGetPwd(Map<String, String> p) {
		String email = p.getOrDefault("email", "");
		Account a = find(email);
		if (a == null || !email.equals(a.email)) {
			return fail("该邮箱未注册");
		}
		return ok();
	}

	private static String mobileGetPwd(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (!codeOk(mobile, p.get("captcha"))) {
			return fail("验证码错误");
		}
		Account a = find(mobile);
		if (a == null || !mobile.equals(a.mobile)) {
			return fail("该手机号未绑定账号");
		}
		return ok();
	}

	private static String resetPass(Map<String, String> p) {
		String mobile = p.get("account");
		Account a = find(mobile);
		if (!codeOk(mobile, p.get("verify_code")) || a == null || !mobile.equals(a.mobile)) {
			return fail("验证码错误");
		}
		return setPassword(a, p);
	}

	private static String modifyByMobile(Map<String, String> p) {
		Account a = accountForAuth(p.get("auth"));
		if (a == null) {
			return fail("请重新登录");
		}
		String mobile = p.get("mobile");
		if (!a.mobile.equals(mobile) || !codeOk(mobile, p.get("captcha"))) {
			return fail("验证码错误");
		}
		return setPassword(a, p);
	}

	private static String modifyPass(Map<String, String> p) {
		Account a = accountForAuth(p.get("auth"));
		if (a == null) {
			return fail("请重新登录");
		}
		if (!a.password.equals(p.get("oldpass"))) {
			return fail("原密码错误");
		}
		return setPassword(a, p);
	}

	private static String setPassword(Account a, Map<String, String> p) {
		String pass = p.getOrDefault("pass", "");
		if (pass.isEmpty() || !pass.equals(p.get("passcfm"))) {
			return fail("两次输入的密码不一致");
		}
		a.password = pass;
		return ok();
	}

	private static synchronized String bindMobile(Map<String, String> p, boolean bind) {
		Account a = accountForAuth(p.get("auth"));
		if (a == null) {
			return fail("请重新登录");
		}
		String mobile = p.getOrDefault("mobile", "");
		if (!codeOk(mobile, p.get("captcha"))) {
			return fail("验证码错误");
		}
		if (bind) {
			Account other = find(mobile);
			if (other != null && other != a) {
				return fail("该手机号已绑定其他账号");
			}
			a.mobile = mobile;
		} else {
			if (!mobile.equals(a.mobile)) {
				return fail("该手机号不是账号绑定的手机号");
			}
			a.mobile = "";
		}
		return ok();
	}

	private static synchronized String thirdUser(Map<String, String> p) {
		String provider = p.getOrDefault("provider", "");
		String openid = p.getOrDefault("openid", "");
		if (provider.isEmpty() || openid.isEmpty()) {
			return fail("第三方账号信息不完整");
		}
		String uid = thirdParty.get(provider + "/" + openid);
		if (uid == null) {
			uid = createAccount(p.getOrDefault("nickname", openid), UUID.randomUUID().toString(), null);
			thirdParty.put(provider + "/" + openid, uid);
		}
		return userAnswer(byUid.get(uid));
	}

	private static String userAnswer(Account a) {
		return "{\"status\":\"OK\",\"uid\":" + ReplacementServer.quote(a.uid) + ",\"auth\":" + ReplacementServer.quote(a.auth)
				+ ",\"username\":" + ReplacementServer.quote(a.username) + ",\"mobile\":" + ReplacementServer.quote(a.mobile) + "}";
	}

	private static String ok() {
		return "{\"status\":\"OK\"}";
	}

	private static String fail(String msg) {
		return "{\"status\":\"fail\",\"msg\":" + ReplacementServer.quote(msg) + "}";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		ReplacementServer.sendJson(exchange, json);
	}
}
