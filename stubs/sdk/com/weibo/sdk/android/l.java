// Stand-in for the Sina Weibo SDK's exception (obfuscated com.weibo.sdk.android.l).
package com.weibo.sdk.android;

public class l extends Exception {
	public l(String message) {
		super(message);
	}
}
