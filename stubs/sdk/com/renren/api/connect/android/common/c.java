// Stand-in for the Renren SDK's response base class (obfuscated com.renren.api.connect.android.common.c).
package com.renren.api.connect.android.common;

public abstract class c {
}
