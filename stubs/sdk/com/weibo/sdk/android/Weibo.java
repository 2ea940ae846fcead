// Stand-in for the Sina Weibo SDK's entry points (authorise, user info, post a status), with no network: answers from the account set below.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Weibo {
	/** 已登录的新浪账户（由测试设置）；accountUid 为 null 表示没有账户，授权按用户取消回答 */
	public static String accountUid;
	public static String accountToken;
	public static String accountScreenName;
	/** 令牌有效秒数 */
	public static String accountExpiresIn = "86400";

	/** 授权：有账户时回答 access_token、expires_in、uid，否则回答取消 */
	public void authorize(Context context, g listener) {
		if (accountUid == null) {
			listener.a();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", accountToken);
		values.putString("expires_in", accountExpiresIn);
		values.putString("uid", accountUid);
		listener.a(values);
	}

	/** 取用户信息（users/show） */
	public void show(a_2 token, String uid, com.weibo.sdk.android.net.g listener) {
		if (!signedIn(token) || !accountUid.equals(uid)) {
			listener.a(new l("invalid access token or uid"));
			return;
		}
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", uid);
		user.put("screen_name", accountScreenName);
		listener.a(new JSONObject(user).toString());
	}

	/** 发一条微博（statuses/update） */
	public void update(a_2 token, String content, com.weibo.sdk.android.net.g listener) {
		if (!signedIn(token)) {
			listener.a(new l("invalid access token"));
			return;
		}
		Map<String, Object> status = new HashMap<String, Object>();
		status.put("text", content);
		status.put("uid", accountUid);
		listener.a(new JSONObject(status).toString());
	}

	private static boolean signedIn(a_2 token) {
		return accountUid != null && token != null && token.a() && token.token.equals(accountToken);
	}
}
