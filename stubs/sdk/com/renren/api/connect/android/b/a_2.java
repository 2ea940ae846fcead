// Stand-in for the Renren SDK's user info (obfuscated com.renren.api.connect.android.b.a_2).
package com.renren.api.connect.android.b;

public class a_2 {
	private final String name;

	public a_2(String name) {
		this.name = name;
	}

	/** 用户名 */
	public String a() {
		return name;
	}
}
