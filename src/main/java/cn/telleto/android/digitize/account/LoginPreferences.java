/*
 * Holds four public login fields, defaulting to status "0", type 2, and null uid and token.
 */
package cn.telleto.android.digitize.account;

public class LoginPreferences {
	public String status = "0";
	public int loginType = 2;
	public String uid = null;
	public String token = null;
}
