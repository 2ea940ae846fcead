// Stand-in for the Tencent SDK's UI error (obfuscated com.tencent.tauth.d).
package com.tencent.tauth;

public class d {
}
