// Stand-in for the Sina Weibo SDK's API request listener (obfuscated com.weibo.sdk.android.net.g).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.l;

public interface g {
	/** 请求完成，response 为应答 JSON 文本 */
	void a(String response);

	/** 请求失败 */
	void a(l e);
}
