// Stand-in for the Tencent open-platform SDK's entry point (login, session, user info, share), with no network: answers from the account set below.
package com.tencent.tauth;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
	/** 已登录的 QQ 账户（由测试设置）；accountOpenId 为 null 表示没有账户，登录按用户取消回答 */
	public static String accountOpenId;
	public static String accountToken;
	public static String accountNickname;
	/** 令牌有效秒数 */
	public static long accountExpiresIn = 86400;

	private String accessToken;
	/** 过期时刻（毫秒） */
	private String expires;
	private String openId;

	/** 设置令牌，expires 为过期时刻（毫秒） */
	public void a(String accessToken, String expires) {
		this.accessToken = accessToken;
		this.expires = expires;
	}

	/** 设置 openid */
	public void a(String openId) {
		this.openId = openId;
	}

	/** 取 openid */
	public String b() {
		return openId;
	}

	/** 会话是否有效（有令牌且未过期） */
	public boolean a() {
		if (accessToken == null || accessToken.length() == 0 || expires == null) {
			return false;
		}
		try {
			return System.currentTimeMillis() < Long.parseLong(expires);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 登录授权：有账户时回答 access_token、expires_in、openid，否则回答取消 */
	public void login(Activity activity, String scope, b listener) {
		if (accountOpenId == null) {
			listener.a();
			return;
		}
		a(accountToken, String.valueOf(System.currentTimeMillis() + accountExpiresIn * 1000));
		a(accountOpenId);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("access_token", accountToken);
		values.put("expires_in", String.valueOf(accountExpiresIn));
		values.put("openid", accountOpenId);
		listener.a(new JSONObject(values));
	}

	/** 取用户信息：ret 0 时带 nickname */
	public void getUserInfo(a_2 listener, Object state) {
		Map<String, Object> values;
		if (signedIn()) {
			values = result();
			values.put("nickname", accountNickname);
		} else {
			values = invalidToken();
		}
		listener.a(new JSONObject(values), state);
	}

	/** 分享（腾讯微博或 QQ 空间，由 state 区分） */
	public void share(String content, a_2 listener, Object state) {
		listener.a(new JSONObject(signedIn() ? result() : invalidToken()), state);
	}

	private boolean signedIn() {
		return accountOpenId != null && a() && accountOpenId.equals(openId) && accessToken.equals(accountToken);
	}

	private static Map<String, Object> result() {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		values.put("msg", "");
		return values;
	}

	private static Map<String, Object> invalidToken() {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 100016);
		values.put("msg", "access token验证失败");
		return values;
	}
}
