// Stand-in for the Renren SDK's authorisation listener (obfuscated com.renren.api.connect.android.view.k).
package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.a.a_2;

public interface k {
	/** 授权完成 */
	void a(Bundle values);

	/** 授权出错 */
	void a(a_2 error);

	/** 用户取消登录 */
	void a();

	/** 用户取消授权 */
	void b(Bundle values);
}
