// Stand-in for the Renren SDK's exception (obfuscated com.renren.api.connect.android.a.b).
package com.renren.api.connect.android.a;

public class b extends Exception {
	public b(String message) {
		super(message);
	}
}
