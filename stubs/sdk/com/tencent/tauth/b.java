// Stand-in for the Tencent SDK's UI (authorisation) listener (obfuscated com.tencent.tauth.b).
package com.tencent.tauth;

import org.json.JSONObject;

public interface b {
	/** 完成：access_token、expires_in、openid */
	void a(JSONObject response);

	/** 出错 */
	void a(d error);

	/** 用户取消 */
	void a();
}
