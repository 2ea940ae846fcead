/*
 * Builds the request URLs and query strings the app sends to its dictionary, account, feedback,
 * order and sync services. Each builder appends endpoint parameters to a StringBuilder. It usually
 * adds the client id from preferences and a token from TokenUtils computed over one raw input. It
 * then hands the builder to finishUrl, which appends the shared channel, version, device and
 * local-time parameters and returns the string. dataUrl and the sync builders start from an empty
 * builder, so they yield only a query string. The sync builders read pending changes from StudyDao
 * and send them as URL-encoded JSON in postdata.
 */
package cn.telleto.android.digitize.util;

import android.os.Build;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.memo.SyncRecord;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class URLFactory {

	/**
	 * 获取cid
	 */
	public static String getCid() {
		// The client id comes straight from preferences, and most builders below append it
		// unencoded.
		return AppPreferences.getInstance().getClientId();
	}

	/**
	 * Android客户端获取cid
	 */
	public static String getCidUrl() {
		// If encoding fails, the raw model or OS release is kept. The token signs ref, channel and
		// a fixed suffix, while the channel itself reaches the query only through the chn
		// parameter that finishUrl adds.
		StringBuilder sb = new StringBuilder("http://capi.lexicon.example/getcid.php?");
		final String channel = StringUtils.getChannel();
		String oref = "n-kj_ecyx";
		sb.append("ref=" + oref);
		String pmod = Build.MODEL;
		String paver = Build.VERSION.RELEASE;
		try {
			pmod = URLEncoder.encode(pmod, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			paver = URLEncoder.encode(paver, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("&mod=" + pmod);
		sb.append("&aver=" + paver);
		sb.append("&dt=" + "kj_ecyx");
		sb.append("&token=" + TokenUtils.safeMd5Upper(oref + channel + "dct"));
		return finishUrl(sb);
	}

	/**
	 * @param provider
	 *            (0腾讯，1新浪，2人人网的oauth认证)
	 * */
	public static String thirdPartyLoginUrl(final int provider, String openid,
			String nick) {
		StringBuilder sb = new StringBuilder("http://passport.lexicon.example//rthirduser?");
		String platForm = "";
		// Providers 0, 1 and 2 map to platform names; any other value leaves the provider
		// parameter empty, and the URL is still built.
		switch (provider) {
		case 0:
			platForm = "qzone";
			break;
		case 1:
			platForm = "weibo";
			break;
		case 2:
			platForm = "renren";
			break;
		}
		String nickEncode = nick;
		try {
			nickEncode = URLEncoder.encode(nickEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// The token input uses the raw nickname, while the query below carries the URL-encoded
		// one.
		String originToken = "provider=" + platForm + "&openid=" + openid
				+ "&nickname=" + nick + "&web=lexicon.example$";

		sb.append("provider=").append(platForm);
		sb.append("&openid=").append(openid);
		sb.append("&nickname=").append(nickEncode);
		sb.append("&token=").append(TokenUtils.safeMd5(originToken));
		sb.append("&cid=").append(getCid());
		return finishUrl(sb);
	}

	/**
	 * 反馈纠错url
	 * */
	public static String feedbackErrorUrl(String message) {
		StringBuilder sb = new StringBuilder("http://client.lexicon.example/feedback.php?");
		String messageEncode = message;
		try {
			messageEncode = URLEncoder.encode(messageEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String target = "errrpt";
		// The token signs only the fixed target name, not the message.
		String token = TokenUtils.computeSignatureUpper(target);

		sb.append("type=e");
		sb.append("&target=").append(target);
		String sub = "kj_ecyx";
		sb.append("&sub=").append(sub);
		sb.append("&message=").append(messageEncode);
		sb.append("&cid=").append(getCid());
		sb.append("&t=").append(token);

		return finishUrl(sb);
	}

	public static String dataUrl(String word, int type) {
		StringBuilder sb = new StringBuilder();
		// uid falls back to "0" when no account is stored and also when its uid is null or empty;
		// the token signs that final uid.
		String uid = "0";
		AccountInfo info = UserDao.getUserInfo();
		if (null != info) {
			uid = info.uid;
		}
		if (uid == null || uid.length() == 0) {
			uid = "0";
		}
		final String dtype = "kj_ecyx";
		sb.append("dt=" + dtype);
		sb.append("&uid=" + uid);
		sb.append("&token=" + TokenUtils.computeSignatureReversed(uid));
		sb.append("&cid=" + URLFactory.getCid());
		sb.append("&data=" + StringUtils.urlEncode(word));
		sb.append("&type=").append(type);
		return URLFactory.finishUrl(sb);
	}

	public static String audioUrl(String word, String soundId) {
		// Only the word is encoded. soundId goes into the path as given, and the parameters from
		// finishUrl follow the t value, joined with &.
		String t = word;
		try {
			t = URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		StringBuilder sb = new StringBuilder("http://audio.lexicon.example/"
				+ soundId + ".mp3" + "?t=" + t);
		return finishUrl(sb);
	}

	public static String bindMobileUrl(String mobile, String auth,
			String captcha) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/bind_mobile.json?");
		sb.append("mobile=" + mobile);
		sb.append("&auth=" + auth);
		sb.append("&captcha=" + captcha);
		sb.append("&cid=" + getCid());
		// As with the other account endpoints, the token signs auth rather than the mobile number.
		sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
		return finishUrl(sb);
	}

	public static String resetPasswordUrl(String account, String verifycCode,
			String passwd, String passwdcfm) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/resetpass.json?");
		// account and verify_code go in unencoded, while both passwords are encoded; the token
		// signs the raw account.
		sb.append("account=").append(account);
		sb.append("&verify_code=").append(verifycCode);
		sb.append("&pass=").append(StringUtils.urlEncode(passwd));
		sb.append("&passcfm=").append(StringUtils.urlEncode(passwdcfm));
		sb.append("&cid=").append(getCid());
		sb.append("&token=").append(
				TokenUtils.computeSignatureReversed(account));
		return finishUrl(sb);
	}

	/**
	 * 新注册接口
	 * 
	 * @param account
	 * @param password
	 * @param contact
	 *            手机号或邮箱
	 * @param captcha
	 * @param isMobile
	 *            true为手机注册，false为邮箱注册
	 * @return
	 */
	public static String registerUrl(String account, String password,
			String contact, String captcha, boolean isMobile) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/register.json?");
		String username = account;
		try {
			username = URLEncoder.encode(username, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String passwd = password;
		try {
			passwd = URLEncoder.encode(passwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// Username and password are encoded, and so is the email, but the mobile number is not. In
		// both branches the token signs the raw contact, and only mobile registration sends a
		// captcha.
		sb.append("&user[username]=" + username);
		if (isMobile) {
			sb.append("&rtype=mobile");
			sb.append("&user[mobile]=" + contact);
			sb.append("&token=" + TokenUtils.computeSignatureReversed(contact));
			sb.append("&user[captcha]=" + captcha);
		} else {
			String email = contact;
			try {
				email = URLEncoder.encode(contact, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			sb.append("&rtype=email");
			sb.append("&user[email]=" + email);
			sb.append("&token=" + TokenUtils.computeSignatureReversed(contact));
		}
		sb.append("&user[password]=" + passwd);
		sb.append("&cid=" + getCid());
		return finishUrl(sb);
	}

	/**
	 * 提交反馈url
	 * */
	public static String feedbackUrl(String message, String contact) {
		StringBuilder sb = new StringBuilder("http://client.lexicon.example/feedback.php?");
		String messageEncode = message;
		try {
			messageEncode = URLEncoder.encode(messageEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String contactEncode = contact;
		try {
			contactEncode = URLEncoder.encode(contactEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		String target = "feedback";
		// As in feedbackErrorUrl, the token signs only the target name; contact and version are
		// encoded the same way as the message.
		String token = TokenUtils.computeSignatureUpper(target);
		String version = VersionControl.getVersionName();
		try {
			version = URLEncoder.encode(version, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("type=e");
		sb.append("&target=").append(target);
		String sub = "kj_ecyx";
		sb.append("&sub=").append(sub);
		sb.append("&message=").append(messageEncode);
		sb.append("&contact=").append(contactEncode);
		sb.append("&version=").append(version);
		sb.append("&cid=").append(getCid());
		sb.append("&t=").append(token);
		return finishUrl(sb);
	}

	public static String unbindMobileUrl(String mobile, String auth,
			String captcha) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/unbind_mobile.json?");
		sb.append("mobile=" + mobile);
		sb.append("&auth=" + auth);
		sb.append("&captcha=" + captcha);
		sb.append("&cid=" + getCid());
		// Mirrors bindMobileUrl on the unbind endpoint; the token again signs auth, not the mobile
		// number.
		sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
		return finishUrl(sb);
	}

	public static String modifyPassByMobileUrl(String mobile, String captcha,
			String passwd, String auth) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/modify_pass_by_mobile.json?");
		sb.append("mobile=" + mobile);
		sb.append("&captcha=" + captcha);
		sb.append("&pass=" + StringUtils.urlEncode(passwd));
		// The single new password is sent as both pass and passcfm.
		sb.append("&passcfm=" + StringUtils.urlEncode(passwd));
		sb.append("&auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
		return finishUrl(sb);
	}

	public static String updateUrl() {
		StringBuilder sb = new StringBuilder("http://capi.lexicon.example/update.php?");
		sb.append("ref=n-kj_ecyx");
		sb.append("&cid=" + getCid());
		// logver is the stored send-log version read from preferences.
		sb.append("&logver=" + AppPreferences.getInstance().getSendLogVer());
		return finishUrl(sb);
	}

	public static String resetPwdSmsUrl(String mobile) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/get_reset_pwd_sms.json?");
		sb.append("mobile=" + mobile);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + TokenUtils.computeSignatureReversed(mobile));
		return finishUrl(sb);
	}

	public static String loginUrl(String account, String passwd) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/login.json?");
		String user = account;
		try {
			user = URLEncoder.encode(user, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String pass = passwd;
		try {
			pass = URLEncoder.encode(pass, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("account=" + user);
		sb.append("&password=" + pass);
		// The token is computed over the raw account, not the encoded value placed in the query.
		sb.append("&token=" + TokenUtils.computeSignatureReversed(account));
		sb.append("&cid=" + getCid());
		return finishUrl(sb);
	}

	public static String modifyPassUrl(String oldPass, String passwd,
			String auth) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/modify_pass.json?");
		sb.append("oldpass=" + StringUtils.urlEncode(oldPass));
		// Old and new passwords are encoded, passcfm repeats the new password, and the token signs
		// auth.
		sb.append("&pass=" + StringUtils.urlEncode(passwd));
		sb.append("&passcfm=" + StringUtils.urlEncode(passwd));
		sb.append("&auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
		return finishUrl(sb);
	}

	public static String searchUrl(String word, String auth, String version,
			String times, boolean checkService, long sn) {
		StringBuilder sb = new StringBuilder(
				"http://capi.lexicon.example/dict/search.php?");
		String context = word;
		String wordEncode = context;
		try {
			wordEncode = URLEncoder.encode(wordEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// URLEncoder leaves * unescaped and turns spaces into +, so * is replaced here before the
		// token is computed. Example: the word "a*b" becomes "a%2Ab".
		wordEncode = wordEncode.replace("*", "%2A");
		sb.append("q=" + wordEncode);
		sb.append("&dzip=1");
		sb.append("&dtype=kj_ecyx");
		sb.append("&cid=" + getCid());
		// An empty version defaults to "1" before it is sent as nts and used in the token.
		if (StringUtils.isEmpty(version)) {
			version = "1";
		}
		sb.append("&nts=" + version);
		// The token input is the encoded word, then the version, then the fixed type. With "a*b"
		// and no version it is "a%2Ab1kj_ecyx".
		String uid = wordEncode + version + "kj_ecyx";
		String token = TokenUtils.computeSignature(uid);
		sb.append("&token=" + token);
		// auth is added only when it is non-empty, and check=service only when checkService is
		// set; times and sn are appended as given.
		if (!StringUtils.isEmpty(auth)) {
			sb.append("&auth=" + auth);
		}
		sb.append("&dsec=" + times);
		if (checkService) {
			sb.append("&check=service");
		}
		sb.append("&sn=" + sn);
		return finishUrl(sb);
	}

	public static String emailGetPasswordUrl(String email) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/email_getpwd.json?");
		// email is not encoded here, unlike in registerUrl, and the token signs it.
		sb.append("email=" + email);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + TokenUtils.computeSignatureReversed(email));
		return finishUrl(sb);
	}

	public static String mobileGetPasswordUrl(String mobile, String captcha) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/mobile_getpwd.json?");
		sb.append("mobile=" + mobile);
		// The token signs the raw mobile number, and the captcha goes in unencoded.
		sb.append("&captcha=" + captcha);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + TokenUtils.computeSignatureReversed(mobile));
		return finishUrl(sb);
	}

	public static String bindCodeUrl(String mobile, String auth) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/bindcode.json?");
		sb.append("mobile=" + mobile);
		sb.append("&cid=" + getCid());
		sb.append("&auth=" + auth);
		sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
		return finishUrl(sb);
	}

	public static String bindOrderUserUrl(String checkCode, String trandeID,
			String auth) {
		StringBuilder sb = new StringBuilder(
				"http://capi.lexicon.example/user/bind_order_user.php?");
		sb.append("auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&dtype=kj_ecyx");
		// bid joins the trade id and the check code with a hyphen, so "T1" and "9" give "T1-9";
		// this endpoint adds no token.
		sb.append("&bid=" + trandeID + "-" + checkCode);
		return finishUrl(sb);
	}

	public static String cidianInfoUrl() {
		StringBuilder sb = new StringBuilder(
				"http://capi.lexicon.example/user/cidian_info.php?");
		sb.append("cid=").append(getCid());
		sb.append("&dtype=").append("kj_ecyx");
		sb.append("&dzip=1");
		return finishUrl(sb);
	}

	public static String recommendUrl(String rversion) {
		StringBuilder sb = new StringBuilder(
				"http://api.lexicon.example/recommend.php?");
		sb.append("cid=" + getCid());
		sb.append("&rt=wys");
		sb.append("&dtype=").append("kj_ecyx");
		sb.append("&rv=" + rversion);
		return finishUrl(sb);
	}

	public static String orderUrl(String auth, String checkCode, String trandeID) {
		StringBuilder sb = new StringBuilder(
				"http://capi.lexicon.example/user/order.php?");
		sb.append("act=");
		String action = "get";
		sb.append(action);
		// A null auth leaves the parameter out. The cid parameter here carries checkCode rather
		// than the client id, and ctype carries trandeID.
		if (auth != null) {
			sb.append("" + "&auth=");
			sb.append(auth);
		}
		sb.append("&cid=");
		sb.append(checkCode);
		sb.append("&dtype=").append("kj_ecyx");
		sb.append("&ctype=").append(trandeID);
		return finishUrl(sb);
	}

	public static String currentBuyRoleUrl() {
		// With no stored account, auth stays null and is passed to buyRoleUrl as is.
		String auth = null;
		AccountInfo info = UserDao.getUserInfo();
		if (info != null) {
			auth = info.auth;
		}
		return buyRoleUrl(auth);
	}

	public static String buyRoleUrl(String auth) {
		StringBuilder sb = new StringBuilder(
				"http://capi.lexicon.example/user/cidian_buy_role.php?");
		// String concatenation turns a null auth into the text "null" in the query.
		sb.append("auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&dtype=kj_ecyx");
		sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
		return finishUrl(sb);
	}

	/**
	 * If anything inside throws, the error is logged and null is returned. The postdata JSON holds
	 * scb, keyed by category group id, only when at least one category is listed; it also holds
	 * memo and dtype.
	 */
	public static String syncScbUrl(String ts, String auth) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject json = new JSONObject();
			JSONObject scb = null;

			// 返回当前生词本分类数据
			List<CategoryInfo> list = StudyDao.listCategories(ts, true, true);
			if (null != list && list.size() > 0) {
				int max_id = Integer.parseInt("3000000");
				int rc_id = Integer.parseInt("1000");
				for (CategoryInfo c : list) {
					JSONObject item = new JSONObject();
					String key = "" + c.getGroupId();
					item.put("ver", c.getVersion());
					// Status 1 or 2 adds the update time and the name, and status 3 adds only the
					// deletion time. Any other status leaves just ver.
					switch (c.getStatus()) {
					case 1:
					case 2:
						item.put("nupdated_at", c.getUpdateTime());
						item.put("name", c.getName());
						break;
					case 3: {
						item.put("deleted_at", c.getUpdateTime());
					}
						break;
					}

					// 编号在 (0, 3000000) 之内且不为1000的生词本逐条上传状态，其余上传移入/移出记录
					if (c.getGroupId() >= max_id || c.getGroupId() <= 0 || c.getGroupId() == rc_id) {
						List<MemoItem> items = StudyDao.listChangedMemosInTable(c.getTableName());
						if (null != items && items.size() > 0) {
							for (MemoItem word : items) {
								int ms = word.getType();
								switch (ms) {
								case 1:
									item.put(word.getUwid(), word.getUpdateTime() + "|" + "0");
									break;
								case 2:
									item.put(word.getUwid(), word.getUpdateTime() + "|" + "1");
									break;
								}
							}
						}
					} else {
						// Other categories copy every unsynced progress entry for their table
						// unchanged, under the map's own keys, then clear the returned map.
						HashMap<String, String> rlts = StudyDao
								.getUnsyncedProgressMap(c.getTableName(), ts);
						if (null != rlts && rlts.size() > 0) {
							Iterator<String> it = rlts.keySet().iterator();
							while (it.hasNext()) {
								String k = it.next();
								Object v = rlts.get(k);
								item.put(k, v);
							}
							rlts.clear();
						}
					}

					// scb is created only on demand, so with no categories the key is absent
					// rather than an empty object.
					if (scb == null) {
						scb = new JSONObject();
					}
					scb.put(key, item);
				}
			}

			if (scb != null) {
				json.put("scb", scb);
			}

			// 返回当前的memo数据
			JSONObject mi = new JSONObject();
			// memo is always sent. It holds the sync version and one "count|lastModified" value
			// per familiar record, keyed by its content.
			mi.put("ver", StudyDao.getSyncVersion(ts));
			List<SyncRecord> infos = StudyDao.listFamiliars(ts, false);
			if (null != infos && infos.size() > 0) {
				for (SyncRecord info : infos) {
					mi.put(info.getContent(), info.getCount() + "|" + info.getLastModified());
				}
			}

			if (mi != null) {
				json.put("memo", mi);
			}

			json.put("dtype", "kj_ecyx");

			Logger.i("URLFactory", "生词本同步：" + json.toString());

			// 拼接内容
			sb.append("action=syncScb");
			sb.append("&auth=" + auth);
			sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
			sb.append("&cid=" + getCid());
			// The whole JSON is URL-encoded so that it travels as a single query value.
			sb.append("&postdata="
					+ URLEncoder.encode(json.toString(), "UTF-8"));
		} catch (Exception e) {
			Logger.e("URLFactory", e);
			return null;
		}
		return finishUrl(sb);
	}

	public static String syncWordsUrl(List<MemoItem> items, String auth) {
		// A null or empty list returns null without building anything.
		if (null == items || items.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {

			StringBuffer buffer = new StringBuffer();
			// uwids are joined with dots and the last dot is dropped, so items a and b give "a.b";
			// this postdata is not URL-encoded.
			for (int i = 0; i < items.size(); i++) {
				MemoItem item = items.get(i);
				buffer.append(item.getUwid()).append(".");
			}

			String str = "";
			if (buffer.length() > 0) {
				str = buffer.deleteCharAt(buffer.length() - 1).toString();
			}

			sb.append("action=syncWords");
			sb.append("&auth=" + auth);
			sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
			sb.append("&cid=" + getCid());
			sb.append("&dtype=kj_ecyx");
			sb.append("&postdata=" + str);
		} catch (Exception e) {
			Logger.e("URLFactory", e);
		}
		return finishUrl(sb);
	}

	public static String syncVerifyUrl(String ts, String auth) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject json = new JSONObject();
			JSONObject scb = null;

			// 返回当前生词本分类数据
			List<CategoryInfo> list = StudyDao.listCategories(ts, true, true);
			if (null != list && list.size() > 0) {
				int max_id = Integer.parseInt("3000000");
				int rc_id = Integer.parseInt("1000");
				for (CategoryInfo c : list) {
					JSONObject item = new JSONObject();
					String key = "" + c.getGroupId();
					item.put("ver", c.getVersion());
					// Every category gets ver and nupdated_at, whatever its status.
					item.put("nupdated_at", c.getUpdateTime());

					// Uses the same id split as syncScbUrl, but this branch lists every memo in
					// the category table, not just the changed ones, as dot-joined uwids.
					if (c.getGroupId() >= max_id || c.getGroupId() <= 0 || c.getGroupId() == rc_id) {
						List<MemoItem> items = StudyDao
								.listAllMemosInTable(c.getTableName());
						if (null != items && items.size() > 0) {
							StringBuffer str = new StringBuffer();
							for (MemoItem word : items) {
								str.append(word.getUwid()).append(".");
							}
							if (str.length() > 0) {
								item.put("uwids",
										str.substring(0, str.length() - 1));
							}
						}
					} else {
						// All the other categories receive the same reviewed-uwid set, because it
						// is looked up by ts alone rather than per table.
						Set<String> items = StudyDao.listReviewedUwids(ts);
						if (null != items && items.size() > 0) {
							StringBuffer str = new StringBuffer();
							for (String i : items) {
								str.append(i).append(".");
							}
							if (str.length() > 0) {
								item.put("uwids",
										str.substring(0, str.length() - 1));
							}
						}
					}

					if (scb == null) {
						scb = new JSONObject();
					}
					scb.put(key, item);
				}
			}

			if (scb != null) {
				json.put("scb", scb);
			}

			json.put("dtype", "kj_ecyx");

			Logger.i("URLFactory", "生词本校验：" + json.toString());

			// 拼接内容
			sb.append("action=syncVerify");
			sb.append("&auth=" + auth);
			sb.append("&token=" + TokenUtils.computeSignatureReversed(auth));
			sb.append("&cid=" + getCid());
			sb.append("&postdata="
					+ URLEncoder.encode(json.toString(), "UTF-8"));
		} catch (Exception e) {
			Logger.e("URLFactory", e);
			return null;
		}
		return finishUrl(sb);
	}

	public static String activeCodeUrl(String code, String auth) {
		StringBuilder sb = new StringBuilder(
				"http://capi.lexicon.example/user/active_code.php?");
		sb.append("cid=").append(getCid());
		sb.append("&dtype=").append("kj_ecyx");
		// code and auth are appended unencoded, and no token is added.
		sb.append("&code=").append(code);
		sb.append("&auth=").append(auth);
		return finishUrl(sb);
	}

	public static String cikubaoUrl() {
		StringBuilder sb = new StringBuilder(
				"http://api.lexicon.example/cikubao.php?");
		sb.append("dtype=kj_ecyx");
		sb.append("&cid=" + getCid());
		String cmd5 = AppPreferences.getInstance().getCikuMd5();
		// cmd5 is read from preferences and sent unchanged.
		sb.append("&cmd5=" + cmd5);
		return finishUrl(sb);
	}

	public static String getRegSmsUrl(String mobile) {
		StringBuilder sb = new StringBuilder(
				"http://passport.lexicon.example/mobile/get_reg_sms.json?");
		sb.append("mobile=" + mobile);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + TokenUtils.computeSignatureReversed(mobile));
		return finishUrl(sb);
	}

	/**
	 * Appends to the given builder and returns its text. Each parameter it adds begins with &, so
	 * the caller is expected to have written at least one parameter already. oref joins the fixed
	 * prefix and the channel; channel "abc" gives "c-kj_ecyx-abc".
	 */
	public static String finishUrl(StringBuilder sb) {
		final String chn = StringUtils.getChannel();
		String oref = "c-kj_ecyx-" + chn;
		sb.append("&chn=" + chn);
		sb.append("&version=" + VersionControl.getVersionName());
		sb.append("&oref=" + oref);
		DeviceInfo dif = DeviceInfo.getInstance();
		// Each device field is URL-encoded and dropped when empty, so PMOD, MID, ADID and OSV may
		// be absent.
		String PMOD = StringUtils.urlEncode(dif.getPmod());
		if (!StringUtils.isEmpty(PMOD)) {
			sb.append("&PMOD=" + PMOD);
		}
		String MID = StringUtils.urlEncode(dif.getMid());
		if (!StringUtils.isEmpty(MID)) {
			sb.append("&MID=" + MID);
		}
		String ADID = StringUtils.urlEncode(dif.getAdid());
		if (!StringUtils.isEmpty(ADID)) {
			sb.append("&ADID=" + ADID);
		}
		String OSV = StringUtils.urlEncode(dif.getOsVersion());
		if (!StringUtils.isEmpty(OSV)) {
			sb.append("&OSV=" + OSV);
		}
		sb.append("&LT=" + TimeUtil.getLocalTimeMillis());
		return sb.toString();
	}
}
