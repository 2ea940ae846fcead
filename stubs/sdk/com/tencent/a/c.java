// Stand-in for the Tencent SDK's HTTP status exception (obfuscated com.tencent.a.c).
package com.tencent.a;

public class c extends Exception {
}
