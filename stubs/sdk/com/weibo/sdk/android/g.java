// Stand-in for the Sina Weibo SDK's authorisation listener (obfuscated com.weibo.sdk.android.g).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface g {
	/** 授权完成：access_token、expires_in、uid */
	void a(Bundle values);

	/** 用户取消 */
	void a();

	/** 授权页出错 */
	void a(k e);

	/** 微博异常 */
	void a(l e);
}
