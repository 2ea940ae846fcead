// Stand-in for the Renren SDK's com.renren.api.connect.android.Renren (authorise, session, logout, user info), with no network: answers from the account set below.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renren.api.connect.android.a.b;
import com.renren.api.connect.android.b.a_2;
import com.renren.api.connect.android.b.i;
import com.renren.api.connect.android.view.k;

import java.util.ArrayList;
import java.util.List;

public class Renren {
	private static final String PREFS_NAME = "renren_sdk";

	/** 已登录的人人账户（由测试设置）；accountUid 为 0 表示没有账户，授权按用户取消回答 */
	public static long accountUid;
	public static String accountToken;
	public static String accountName;
	/** 令牌有效秒数 */
	public static long accountExpiresIn = 86400;

	private final SharedPreferences prefs;
	private String accessToken;
	private long expireTime;
	private long uid;

	public Renren(String apiKey, String secret, String appId, Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		accessToken = prefs.getString("access_token", null);
		expireTime = prefs.getLong("expire_time", 0);
		uid = prefs.getLong("uid", 0);
	}

	/** 授权：有账户时保存会话并回答 access_token、expires_in，否则回答取消登录 */
	public void authorize(Activity activity, k listener) {
		if (accountUid == 0) {
			listener.a();
			return;
		}
		accessToken = accountToken;
		expireTime = System.currentTimeMillis() + accountExpiresIn * 1000;
		uid = accountUid;
		prefs.edit().putString("access_token", accessToken).putLong("expire_time", expireTime).putLong("uid", uid).commit();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(accountExpiresIn));
		listener.a(values);
	}

	/** 会话是否有效（知道当前用户） */
	public boolean a() {
		return uid != 0;
	}

	/** 令牌是否有效（非空且未过期） */
	public boolean b() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expireTime;
	}

	/** 当前用户 ID */
	public long h() {
		return uid;
	}

	/** 退出登录：清除保存的会话 */
	public void b(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		accessToken = null;
		expireTime = 0;
		uid = 0;
	}

	/** 发布状态（分享）：会话有效时成功 */
	public boolean publishStatus(String status) {
		return b() && a();
	}

	/** 取当前用户信息（users.getInfo） */
	public void getUsersInfo(com.renren.api.connect.android.common.a_2 listener) {
		if (!b() || !a() || uid != accountUid || !accessToken.equals(accountToken)) {
			listener.a(new b("invalid session"));
			return;
		}
		List<a_2> users = new ArrayList<a_2>();
		users.add(new a_2(accountName));
		listener.a(new i(users));
	}
}
