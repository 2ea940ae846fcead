// Stand-in for the Renren SDK's users.getInfo response (obfuscated com.renren.api.connect.android.b.i).
package com.renren.api.connect.android.b;

import com.renren.api.connect.android.common.c;

import java.util.List;

public class i extends c {
	private final List<a_2> users;

	public i(List<a_2> users) {
		this.users = users;
	}

	/** 用户信息列表 */
	public List<a_2> a() {
		return users;
	}
}
