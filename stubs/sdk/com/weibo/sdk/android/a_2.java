// Stand-in for the Sina Weibo SDK's access token (obfuscated com.weibo.sdk.android.a_2): token plus expiry time.
package com.weibo.sdk.android;

public class a_2 {
	final String token;
	private long expiresTime;

	/** expiresIn：有效秒数 */
	public a_2(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	/** 令牌是否有效（非空且未过期） */
	public boolean a() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
