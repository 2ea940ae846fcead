// Stand-in for the Tencent SDK's network-unavailable exception (obfuscated com.tencent.a.e).
package com.tencent.a;

public class e extends Exception {
}
