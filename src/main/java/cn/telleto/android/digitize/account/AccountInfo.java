/*
 * Holds one user's account fields as public values and, on logout or account switch, clears the
 * stored third-party login state for a given login type.
 */
package cn.telleto.android.digitize.account;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.Logger;

import com.renren.api.connect.android.Renren;

/**
 * 用户信息
 * 
 */
public class AccountInfo {
	/**
	 * 用户名
	 */
	public String userName;
	/**
	 * 用户验证码 authcode
	 */
	public String auth;
	/**
	 * 用户ID
	 */
	public String uid;
	/**
	 * 0 QQ 1 sina 2 renren 4 dict
	 */
	public String loginType;

	public String authority;
	/**
	 * 是否购买
	 */
	public int isBuy;
	/**
	 * 绑定的电话
	 */
	public String bindPhone;

	public String password;
	public String accountExtraA;
	public String openId;

	/**
	 * Parses loginType as an int, so null or non-numeric input is caught and only logged. Types 0
	 * and 1 blank the stored token and open id and set the expiry to "0". Type 1 also clears
	 * WebView cookies. Type 2 goes through the imported SDK client. Type 4 and any other value
	 * change nothing.
	 */
	public static void logoutOrChangeAccount(Context context, String loginType) {
		try {
			final AppPreferences appPrefs = AppPreferences.getInstance();
			int type = Integer.parseInt(loginType);
			if (type == 2) {
				// renren
				Renren renren = new Renren("YOUR_RENREN_API_KEY",
						"YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", context);
				renren.b(context);
			} else if (type == 0) {
				// qq
				appPrefs.setQqToken("");
				appPrefs.setQqExpiresIn("0");
				appPrefs.setQqOpenId("");
			} else if (type == 1) {
				// sina
				appPrefs.setSinaToken("");
				appPrefs.setSinaExpiresIn("0");
				appPrefs.setSinaOpenId("");
				// The sync manager is created first, as older Android versions require before
				// CookieManager is used.
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
			}
		} catch (Exception ex) {
			Logger.print("AccountInfo", ex);
		}
	}

	@Override
	public String toString() {
		// Leaves out password, accountExtraA and openId.
		return "AccountInfo:[" + ",user_name=" + userName + ",auth=" + auth
				+ ",uid=" + uid + ",login_type=" + loginType + ",authority="
				+ authority + ",isbuy=" + isBuy + ",bindphone=" + bindPhone
				+ "]";
	}
}
