// Stand-in for the Renren SDK's authorisation error (obfuscated com.renren.api.connect.android.a.a_2).
package com.renren.api.connect.android.a;

public class a_2 extends Exception {
}
