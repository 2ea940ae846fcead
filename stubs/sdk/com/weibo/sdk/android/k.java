// Stand-in for the Sina Weibo SDK's dialog error (obfuscated com.weibo.sdk.android.k).
package com.weibo.sdk.android;

public class k extends Throwable {
}
