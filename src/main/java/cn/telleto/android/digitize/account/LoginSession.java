/*
 * Stores a name and token that start as null; both getters return an empty string in place of
 * null, so callers never see null.
 */
package cn.telleto.android.digitize.account;

public class LoginSession {

	private String name = null;
	private String token = null;

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token == null ? "" : token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
