// Stand-in for the Renren SDK's request listener (obfuscated com.renren.api.connect.android.common.a_2).
package com.renren.api.connect.android.common;

import com.renren.api.connect.android.a.b;

public abstract class a_2 {
	/** 请求完成 */
	public abstract void a(c response);

	/** 人人接口返回错误 */
	public abstract void a(b error);

	/** 其他异常 */
	public abstract void a(Throwable error);
}
