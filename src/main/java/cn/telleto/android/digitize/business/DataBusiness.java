/*
 * Turns server responses, the local word cache and the study database into HttpResult objects for
 * the UI. It covers word lookup against a versioned cache, password and third-party login with
 * order binding, purchase checks, license activation, session keep-alive, phone and password
 * handlers, app start-up and study-record sync. Most public methods read positional inputs from
 * httpResult.data and overwrite its success, message (okStatus or failStatus) and content. The
 * login paths share one sequence: fetchRaw gets the authority response, applyOrderResponse parses
 * and stores it, then the account is either bound or saved, and guest study data moves to the new
 * uid.
 */
package cn.telleto.android.digitize.business;

import android.os.SystemClock;

import cn.telleto.android.digitize.app.AppInitializer;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.cache.WordCacheDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.download.CikuListParser;
import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.model.AuthorityInfo;
import cn.telleto.android.digitize.parser.DictHomeParser;
import cn.telleto.android.digitize.parser.JsonFieldParser;
import cn.telleto.android.digitize.parser.JsonUtil;
import cn.telleto.android.digitize.parser.RecommendParser;
import cn.telleto.android.digitize.parser.SyncDataParser;
import cn.telleto.android.digitize.parser.WordParser;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.InputValidator;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeStamps;
import cn.telleto.android.digitize.util.TimeUtil;
import cn.telleto.android.digitize.util.URLFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBusiness {
	/**
	 * Compared case-insensitively with the server's "status" field and also written into
	 * HttpResult.message as the success marker. Because it is a non-final static, reassigning it
	 * changes both the comparison and the marker callers see.
	 */
	public static String okStatus = "OK";

	/**
	 * Most handlers write this into message first, so an early return or a caught exception still
	 * reports failure.
	 */
	public static String failStatus = "fail";

	public static String tag = "DataBusiness";

	/**
	 * Returns 0 when parseSyncData rejects the response, 1 when the response parsed but
	 * parser.verified is false, and 2 when it is verified. syncData treats any nonzero value as
	 * permission to continue, and 2 forces the category sync.
	 */
	private static int checkRemoteSign(String uid, String auth, String url) {
		// 调用接口，获取云端最新数据
		String content = HttpUtil.postForm(url,
				URLFactory.syncScbUrl(uid, auth));
		SyncDataParser parser = new SyncDataParser();
		if (parser.parseSyncData(uid, content)) {
			if (parser.verified) {
				return 2;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Runs the category verification request only when forced, when it has never run (lastTime 0),
	 * or when more than 60 days have passed. It returns 1 after a successful sync and 0 otherwise.
	 */
	private static int syncIfDue(String uid, String auth, String url,
			boolean initFlag) {
		// 间隔60天
		long time = 60 * 24 * 3600 * 1000L;
		long lastTime = AppPreferences.getInstance().getLastVerifyTime();

		// time is 5,184,000,000 ms. The trailing L matters because 60*24*3600*1000 is larger than
		// the int maximum of 2,147,483,647. The last-verify time is recorded only on success, so a
		// failed sync is attempted again on the next call instead of waiting another 60 days.
		if (initFlag || lastTime == 0 || lastTime + time < System.currentTimeMillis()) {
			String content = HttpUtil.postForm(url,
					URLFactory.syncVerifyUrl(uid, auth));
			if (SyncDataParser.syncCategoryData(uid, content)) {
				AppPreferences.getInstance().setLastVerifyTime(
						System.currentTimeMillis());
				return 1;
			}
		}
		return 0;
	}

	// ................query word by uwid.................................
	public static WordInfo queryWordByUwid(String uwid, boolean flag, String auth) {
		// 本地缓存的单词信息
		WordInfo wordInfo = null;

		// 本地缓存的内容
		String cachedContent = null;

		// 当前单词信息的版本号
		String ver = null;

		// 本地缓存是否需要检测更新
		boolean ready = false;

		// 是否需要缓存，或者更新缓存
		boolean cached = false;

		// 返回的xml
		String xml = null;

		// The cache is consulted only when flag is set or the uwid is in study history. After
		// that, one of three paths runs: with no cached content the word is fetched with no
		// version and marked for caching; with expired content the cached version is sent and the
		// server status decides; with fresh content the cache is parsed directly. Any exception
		// returns null.
		Logger.error(tag, "根据uwid查找单词,uwid=" + uwid);
		try {
			if (flag || StudyDao.existsInHistory(uwid)) {
				Logger.error(tag, "本地查词,uwid=" + uwid);
				wordInfo = WordCacheDao.findWordByUwid(uwid);
				if (wordInfo != null) {
					cachedContent = wordInfo.getContent();
					// ready holds isExpired(), so true means the cached copy must be checked
					// against the server before use.
					ready = wordInfo.isExpired();
					ver = wordInfo.getVersion();
				}
			}

			String type = "kj_ecyx";
			// The same type string is passed to both searchUrl and parseWordResult, so any change
			// here must keep the two consistent.
			if (StringTool.checkFlag(uwid)) {
				type = "";
			}

			if (StringTool.isEmpty(cachedContent)) {
				// 本地没有缓存，则进行网络操作
				Logger.error(tag, "无本地缓存,网络查词,uwid=" + uwid);
				// The version is null here because there is no cached copy to compare against.
				xml = HttpUtil.requestString(URLFactory.searchUrl(uwid, auth,
						null, type, false, TimeStamps.getInstance()
								.recordTime(1)), false, true);
				if (!StringTool.isEmpty(xml)) {
					cached = true;
				}
			} else if (ready) {
				// 已经存在本地，但是要根据ver来判断是否有更新，如果有更新，则需要获取最新的xml并更新本地信息
				Logger.error(tag, "本地缓存过期,检测服务器是否有更新,uwid=" + uwid);
				xml = HttpUtil.requestString(URLFactory.searchUrl(uwid, auth,
						ver, type, false, TimeStamps.getInstance()
								.recordTime(1)), false, true);
				if (!StringTool.isEmpty(xml)) {
					// Status 1 keeps the new xml and marks it for caching. Status 2 reuses the
					// cached content and calls updateCacheTime. Status 3 returns a bare WordInfo
					// with status "2", which searchWord treats as a lost login and answers by
					// deleting the local user. Any other status, or an empty response, falls back
					// to the cached content.
					int status = WordParser.parseStatus(xml);
					switch (status) {
					case 1:
						Logger.error(tag, "服务器有更新");
						// 服务器有更新内容
						cached = true;
						break;
					case 2:
						Logger.error(tag, "服务器无更新");
						// 服务器没有更新内容
						WordCacheDao.updateCacheTime(uwid);
						xml = cachedContent;
						break;
					case 3:
						Logger.error(tag, "重新登录");
						// 需要重新登录
						WordInfo wordInfo2 = new WordInfo();
						wordInfo2.setStatus("2");
						return wordInfo2;
					default:
						xml = cachedContent;
						break;
					}
				} else {
					xml = cachedContent;
				}
			} else {
				xml = cachedContent;
			}

			// cached is true only for fresh network content, which tells the parser the xml did
			// not come from the cache.
			wordInfo = WordParser.parseWordResult(xml, cached, type);

			// Only new network content is saved, and only when isValid() holds, so an invalid
			// response never replaces a stored entry.
			if (cached) {
				// 是否需要缓存，或者更新缓存
				if (wordInfo != null && wordInfo.isValid()) {
					// 如果数据有效，则，需要进行缓存
					WordCacheDao.saveWord(wordInfo);
				}
			}
			return wordInfo;
		} catch (Exception e) {
			Logger.error(tag, e);
		}

		// Reached only through the catch, so callers such as searchWord see null and report
		// failStatus.
		return null;
	}

	// ......query word...................................................
	public static WordInfo queryWord(String word, boolean flag, String auth) {
		// 本地缓存的单词信息
		WordInfo wordInfo = null;

		// 本地缓存的内容
		String cachedContent = null;

		// 当前单词信息的版本号
		String version = null;

		// 本地缓存是否需要检测更新
		boolean ready = false;

		// 当前单词的拼写
		String dbWord = null;

		// 是否需要缓存，或者更新缓存
		boolean cached = false;

		// 返回的xml
		String xml = null;

		// Follows the same cache-then-network flow as queryWordByUwid but is keyed by spelling,
		// clears type when StringTool.isGbk(word) holds, and skips parsing when the xml is empty.
		// When the result is a phrase, it returns the phrase's parent entry instead.
		Logger.error(tag, "通过key查询单词,word=" + word);
		try {
			if (flag || StudyDao.existsHistoryWord(word)) {
				Logger.error(tag, "本地查词,word=" + word);

				wordInfo = WordCacheDao.findWord(word);
				if (wordInfo != null) {
					cachedContent = wordInfo.getContent();
					ready = wordInfo.isExpired();
					version = wordInfo.getVersion();
					// The cached entry's uwid is kept for updateCacheTime in status 2, which is
					// given a uwid, as in queryWordByUwid. It stays null without a cache, but
					// status 2 is reachable only when cached content exists.
					dbWord = wordInfo.getUwid();
				}
			}

			// 类型设置
			String type = "kj_ecyx";
			if (StringTool.isGbk(word)) {
				type = "";
			}

			if (StringTool.isEmpty(cachedContent)) {
				// 本地没有缓存，则进行网络操作
				Logger.error(tag, "无本地缓存,网络查词,word=" + word);
				xml = HttpUtil.requestString(URLFactory.searchUrl(word, auth,
						null, type, false, TimeStamps.getInstance()
								.recordTime(1)), false, true);
				if (!StringTool.isEmpty(xml)) {
					cached = true;
				}
			} else if (ready) {
				// 已经存在本地，但是要根据ver来判断是否有更新，如果有更新，则需要获取最新的xml并更新本地信息
				Logger.error(tag, "缓存过期,检测服务器是否有更新,word=" + word);
				xml = HttpUtil.requestString(URLFactory.searchUrl(word, auth,
						version, type, false, TimeStamps.getInstance()
								.recordTime(1)), false, true);
				if (!StringTool.isEmpty(xml)) {
					int status = WordParser.parseStatus(xml);
					switch (status) {
					case 1:
						Logger.error(tag, "服务器有更新");
						// 服务器有更新内容
						cached = true;
						break;
					case 2:
						Logger.error(tag, "服务器无更新");
						// 服务器没有更新内容
						WordCacheDao.updateCacheTime(dbWord);
						xml = cachedContent;
						break;
					case 3:
						Logger.error(tag, "重新登录");
						// 需要重新登录
						WordInfo wordInfo2 = new WordInfo();
						wordInfo2.setStatus("2");
						return wordInfo2;
					default:
						xml = cachedContent;
						break;
					}
				} else {
					xml = cachedContent;
				}
			} else {
				xml = cachedContent;
			}

			// An empty xml here means both the network and the cache gave nothing, so the method
			// returns null.
			if (!StringTool.isEmpty(xml)) {
				wordInfo = WordParser.parseWordResult(xml, cached, type);

				if (cached) {
					// 是否需要缓存，或者更新缓存
					if (wordInfo != null && wordInfo.isValid()) {
						// 如果数据有效，则，需要进行缓存
						WordCacheDao.saveWord(wordInfo);
					}
				}

				// 如果是词组，则查找父词条
				if (wordInfo != null && "phrase".equals(wordInfo.getType())) {
					// The parent is fetched by getParentId through queryWordByUwid with the same
					// flag and auth. When the parent's status is "0", the phrase's uwid is stored
					// in the parent's extra field, and the parent is returned in place of the
					// phrase. If the parent lookup returns null, the phrase itself is returned.
					Logger.error(tag, "该词的是词组,获取父类词条,word=" + word);
					WordInfo parentWord = queryWordByUwid(wordInfo.getParentId(), flag,
							auth);
					if (parentWord != null) {
						if ("0".equals(parentWord.getStatus()))
							parentWord.setExtra(wordInfo.getUwid());
						return parentWord;
					}
				}
			} else {
				wordInfo = null;
			}
		} catch (Exception ex) {
			// Any failure, including one in the parent lookup, yields null rather than a partly
			// built entry.
			wordInfo = null;
			Logger.error(tag, ex);
		}

		return wordInfo;
	}

	/**
	 * 查词，按key或uwid查询
	 */
	public static HttpResult searchWord(HttpResult httpResult) {
		// data[0] is the key, data[1] is a Boolean flag passed to the lookups, and data[2] is the
		// auth. success is set true whatever happens, and message becomes okStatus only when a
		// WordInfo comes back.
		httpResult.success = true;
		httpResult.message = failStatus;
		try {
			String key = String.valueOf(httpResult.data[0]);
			boolean flag = (Boolean) httpResult.data[1];
			String auth = String.valueOf(httpResult.data[2]);
			WordInfo wordInfo;
			// A key that InputValidator accepts as a uwid goes to queryWordByUwid; any other key
			// is looked up by spelling.
			if (!InputValidator.isUwid(key)) {
				wordInfo = queryWord(key, flag, auth);
			} else {
				wordInfo = queryWordByUwid(key, flag, auth);
			}
			if (wordInfo != null) {
				// Status "2" comes from status 3 in the lookups. The local user is deleted, but
				// the result is still okStatus with that WordInfo as content, so the caller can
				// read the status.
				if ("2".equals(wordInfo.getStatus())) {
					// 需要重新登录，删除用户本地信息
					UserDao.deleteUserInfo();
				}
				httpResult.message = okStatus;
				httpResult.content = wordInfo;
			}
		} catch (Exception e) {
			httpResult.message = failStatus;
			Logger.error(tag, e);
		}
		return httpResult;
	}

	/**
	 * 第三方登陆
	 */
	public static HttpResult handleOtherLogin(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// data[0] must be an Integer login type, data[1] the open id, and data[3] and data[4] an
		// existing uid and auth. The first try block parses the login and runs the authority
		// check. The second decides between binding an order account and saving the user. Every
		// failure leaves other_login_fail or a server message in content.
		httpResult.message = failStatus;
		httpResult.content = DigitizeApplication.getInstance().getString(
				R.string.other_login_fail);
		String str = baos.toString();

		AccountInfo info = null;
		String oldUid = null;
		String oldAuth = null;
		try {
			oldUid = (String) httpResult.data[3];
			oldAuth = (String) httpResult.data[4];
			JSONObject jsonObject = new JSONObject(str);
			String status = jsonObject.getString("status");
			if (okStatus.equalsIgnoreCase(status)) {
				String uid = jsonObject.getString("uid");
				String auth = jsonObject.getString("auth");
				if (!StringTool.isEmpty(auth) && !StringTool.isEmpty(uid)) {
					String username = jsonObject.getString("username");

					// 设置用户信息
					info = new AccountInfo();
					info.userName = username;
					info.uid = uid;
					info.auth = auth;

					// A data[0] that is not an Integer throws ClassCastException, which the catch
					// below turns into the default failure.
					info.loginType = (Integer) httpResult.data[0] + "";

					info.openId = "" + httpResult.data[1];
					info.accountExtraA = "" + System.currentTimeMillis();

					// 查询包月信息成功，status是1或者2
					String authority = fetchRaw(info.auth);
					// With isRecheck false, a response without a "from" pair returns okStatus
					// without touching the stored user; the user is saved further down.
					httpResult = applyOrderResponse(authority, httpResult, false);
				} else {
					// A success response missing uid or auth is treated as a failed login.
					return httpResult;
				}
			} else {
				// A server "msg" replaces the generic failure text when present.
				String msg = JsonFieldParser.getString(str, "msg");
				if (!StringTool.isEmpty(msg)) {
					httpResult.content = msg;
				}
				return httpResult;
			}
		} catch (Exception e) {
			Logger.error(tag, e);
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.other_login_fail);
			return httpResult;
		}

		try {
			// message is okStatus here only if applyOrderResponse succeeded, in which case content
			// is an AuthorityInfo.
			if (okStatus.equalsIgnoreCase(httpResult.message)) {
				AuthorityInfo authorityInfo = (AuthorityInfo) httpResult.content;
				// Status 2 means the authority response carried a uid-auth pair that was already
				// saved as an order. That pair replaces any old pair passed in data.
				if (authorityInfo.status == 2) {
					oldUid = authorityInfo.dictUid;
					oldAuth = authorityInfo.dictAuth;
				}
				// 明确新旧两组auth
				if (!StringTool.isEmpty(oldUid) && !StringTool.isEmpty(oldAuth)) {
					// binduser_net_error is preset so an empty bind response reports a network
					// error. On "succ" the user is saved with isBuy 1 and the orders cleared.
					// Guest data moves only if that save succeeds, and otherwise the server's msg
					// is shown.
					httpResult.message = failStatus;
					httpResult.content = DigitizeApplication.getInstance()
							.getString(R.string.binduser_net_error);
					String url = URLFactory.bindOrderUserUrl(oldUid, oldAuth,
							info.auth);
					String xml = HttpUtil.requestString(url, false, false);
					if (!StringTool.isEmpty(xml)) {
						String status = JsonUtil.getString(xml, "status");
						String msg = JsonUtil.getString(xml, "msg");
						if (status.equalsIgnoreCase("succ")) {
							info.isBuy = 1;
							if (UserDao.saveUserAndClearOrders(info)) {
								httpResult.message = okStatus;
								httpResult.content = DigitizeApplication
										.getInstance().getString(
												R.string.account_bind_order_success);
								// 转移数据
								StudyDao.transferGuestData(info.uid);
								StudyDao.transferGuestFamiliars(info.uid);
							}
						} else {
							httpResult.content = msg;
						}
					}
				} else {
					// loginBuy is "0" or "1" here, because applyOrderResponse returns okStatus
					// only for those flags, so parseInt gets a digit.
					httpResult.message = failStatus;
					// 获取是否已经购买
					info.isBuy = Integer.parseInt(authorityInfo.loginBuy);
					// 保存用户信息
					if (UserDao.replaceUserInfo(info)) {
						httpResult.message = okStatus;
						httpResult.content = DigitizeApplication.getInstance()
								.getString(R.string.login_success);
						// 转移数据
						StudyDao.transferGuestData(info.uid);
						// Guest records move only after the user row was written, so they never
						// point at a uid missing from the local store.
						StudyDao.transferGuestFamiliars(info.uid);
					}
				}
			} else {
				httpResult.message = failStatus;
				httpResult.content = DigitizeApplication.getInstance()
						.getString(R.string.other_login_fail);
			}
		} catch (Exception e) {
			Logger.error(tag, e);
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.other_login_fail);
		}

		return httpResult;
	}

	/**
	 * 解析是否有包月的接口
	 */
	public static HttpResult applyOrderResponse(String str,
			HttpResult httpResult, boolean isRecheck) {
		// Resets message and content, and goes further only when status is "succ". It stores the
		// service phone and time, joins each of the four array fields into preferences, and then
		// the "msg" flag ("1" or "0") and the "from" field decide the AuthorityInfo returned.
		// Preferences are written even when the method ends in failure.
		httpResult.message = failStatus;
		httpResult.content = null;
		if (!StringTool.isEmpty(str)) {
			String status = JsonUtil.getString(str, "status");
			if ("succ".equalsIgnoreCase(status)) {
				// 存储
				AppPreferences app = AppPreferences.getInstance();

				String phone = JsonUtil.getString(str, "phone");
				String time = JsonUtil.getString(str, "service");
				app.setServicePhone(phone);
				app.setServiceTime(time);

				// Each key holds a JSON array string. For example ["a","b","c"] is stored as
				// "a\nb\nc". An empty array stores nothing, so the earlier preference value stays.
				// A malformed array is logged and skipped without stopping the other keys.
				String[] keys = { "sm", "role1", "role2", "role3" };
				String authority = "";

				for (int i = 0; i < keys.length; i++) {
					String sStr = JsonUtil.getString(str, keys[i]);
					if (!StringTool.isEmpty(sStr)) {
						try {
							StringBuilder stringBuilder = new StringBuilder();
							JSONArray jsonArray = new JSONArray(sStr);
							for (int j = 0; j < jsonArray.length(); j++) {
								stringBuilder.append(jsonArray.getString(j));

								// The newline goes between items only, so the stored text has no
								// trailing line break.
								if (j != (jsonArray.length() - 1)) {
									stringBuilder.append("\n");
								}
							}
							authority = stringBuilder.toString();
							if (stringBuilder.length() > 0) {
								if ("sm".equals(keys[i])) {
									app.setAuthoritySm(authority);
								} else if ("role1".equals(keys[i])) {
									app.setAuthorityRole1(authority);
								} else if ("role2".equals(keys[i])) {
									app.setAuthorityRole2(authority);
								} else if ("role3".equals(keys[i])) {
									app.setAuthorityRole3(authority);
								}
							}
						} catch (Exception e) {
							Logger.error(tag, e);
						}

					}
				}

				// Any flag other than "1" or "0" leaves the failure state set above.
				String flag = JsonUtil.getString(str, "msg");
				if ("1".equals(flag) || "0".equals(flag)) {
					String orderStr = JsonUtil.getString(str, "from");

					Logger.debug("TAG", "orderStr = " + orderStr);

					// A non-empty "from" must contain "-". The part before it becomes dictAuth and
					// the part after becomes dictUid: "abc-123" gives dictAuth "abc" and dictUid
					// "123". Without "-", or with flag "0", the result stays failStatus.
					if (!StringTool.isEmpty(orderStr)) {
						if (orderStr.contains("-")) {
							String[] uid_auth = orderStr.split("-");
							if (!StringTool.isEmpty(uid_auth[0])
									&& !StringTool.isEmpty(uid_auth[1])) {
								AuthorityInfo info = new AuthorityInfo();
								info.status = 2;
								info.loginBuy = flag;
								info.dictUid = uid_auth[1];
								info.dictAuth = uid_auth[0];
								// saveOrder takes uid first and auth second, the reverse of their
								// order in "from".
								if ("1".equals(flag)
										&& UserDao.saveOrder(uid_auth[1],
												uid_auth[0])) {
									httpResult.message = okStatus;
									httpResult.content = info;
								}
							}
						}
					} else {
						// With no "from" pair, status 1 means only the purchase flag matters.
						AuthorityInfo info = new AuthorityInfo();
						info.status = 1;
						info.loginBuy = flag;
						// 调用的不是检查购买
						if (!isRecheck) {
							// With isRecheck false, the caller decides how to store the account.
							// With true, the stored account's isBuy is updated here; when it is 1,
							// the recent user type and name are copied to the buy fields. okStatus
							// is returned only if replaceUserInfo succeeds.
							httpResult.message = okStatus;
							httpResult.content = info;
						} else {
							AccountInfo accountInfo = UserDao.getUserInfo();
							if (accountInfo != null) {
								// flag is "0" or "1" on this path, so valueOf yields 0 or 1.
								accountInfo.isBuy = Integer.valueOf(flag);
								if (accountInfo.isBuy == 1) {
									AppPreferences.getInstance()
											.setBuyUserType(
													AppPreferences.getInstance()
															.getRecentUserType());
									AppPreferences.getInstance().setBuyUserName(
											accountInfo.userName);
								}
								if (UserDao.replaceUserInfo(accountInfo)) {
									httpResult.message = okStatus;
									httpResult.content = info;
								}
							} else {
								// With no logged-in user there is nothing to update, so the call
								// still succeeds but any stored order accounts are cleared.
								httpResult.message = okStatus;
								httpResult.content = info;

								// 没有登录用户，但是获取到逻辑账号的情况，则需要删除所有逻辑账号即可
								UserDao.clearOrders();

							}
						}
					}
				}
			}
		}
		return httpResult;
	}

	/**
	 * 获取购买权限信息的原始返回内容，失败时返回null
	 */
	private static String fetchRaw(String auth) {
		// Returns the raw body, or null when fetchBytes returns null. A null reaches
		// applyOrderResponse as an empty string and becomes failStatus.
		ByteArrayOutputStream baos = HttpUtil.fetchBytes(
				URLFactory.buyRoleUrl(auth), true);
		if (baos != null)
			return baos.toString();
		return null;
	}

	/**
	 * 上传本地未完成的记录，并根据返回结果更新状态
	 * */
	private static void uploadRecord(String url, String auth) {
		// 从数据库中获取数据并上传
		String postString = URLFactory.syncWordsUrl(
				StudyDao.listMemosMissingDetail(), auth);
		// The post lists the study records that StudyDao reports as missing detail.
		// updateMemoDetails then updates their state from whatever content the server returns.
		String content = HttpUtil.postForm(url, postString);

		// 根据返回结果，更新状态
		SyncDataParser.updateMemoDetails(content);
	}

	/**
	 * 检测是否进行了购买和绑定
	 * */
	private static int checkOrder(String dictUid) {
		// Whatever string is passed in is used as the auth in buyRoleUrl. The result is 1 for
		// bought, 0 for not bought, and 2 when the request or parse failed. Because isRecheck is
		// true, a status-1 response also rewrites the stored user's isBuy. A "from" pair with flag
		// "1" also counts as bought.
		HttpResult httpResult = new HttpResult();
		String result = fetchRaw(dictUid);
		httpResult = applyOrderResponse(result, httpResult, true);

		// 判断成功
		if (okStatus.equalsIgnoreCase(httpResult.message)) {
			AuthorityInfo authorityInfo = (AuthorityInfo) httpResult.content;
			if ("1".equals(authorityInfo.loginBuy)) {
				return 1;// 已经购买
			} else {
				return 0;// 没购买
			}
		}
		return 2;
	}

	/**
	 * 查询购买价格信息，content为1已购买、2查询失败、3请求失败，成功时为价格信息
	 */
	public static HttpResult queryOrderPrice(HttpResult httpResult) {
		// content codes: it starts at 3, becomes 2 when checkOrder fails and 1 when already
		// bought. Only when checkOrder returns 0 is the price fetched. A successful price response
		// replaces content with a map holding "price" and "content". An empty response, a
		// non-"succ" status or a JSON error leaves content at 3.
		httpResult.success = true;
		httpResult.message = failStatus;
		httpResult.content = 3;
		AccountInfo accountInfo = UserDao.getUserInfo();
		// With no stored user, null is passed on as the auth.
		int check = checkOrder(accountInfo != null ? accountInfo.auth : null);
		if (check == 2) {
			httpResult.content = 2;
		} else if (check == 1) {
			httpResult.content = 1;
		} else {
			String xml = HttpUtil.requestString(URLFactory.cidianInfoUrl(),
					false, true);
			if (!StringTool.isEmpty(xml)) {
				try {
					JSONObject jsonObject = new JSONObject(xml);
					if ("succ".equalsIgnoreCase(jsonObject.getString("status"))) {
						httpResult.message = okStatus;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("price", jsonObject.getString("price"));
						map.put("content", jsonObject.getString("content"));
						httpResult.content = map;
					}
				} catch (Exception e) {
					Logger.error(tag, e);
				}
			}
		}
		return httpResult;
	}

	/**
	 * 激活交易许可码
	 */
	public static HttpResult activateTradeLicense(HttpResult httpResult) {
		// data[0] is the uid, possibly null, and data[1] is the license code. The code is sent
		// only when checkOrder returns 0. Already bought gives trade_license_active_fail2 and a
		// failed check gives fail1.
		httpResult.success = true;
		httpResult.message = failStatus;
		String uid = null;
		if (httpResult.data[0] != null)
			uid = (String) httpResult.data[0];
		// 检查是否购买和绑定
		int check = checkOrder(uid);

		if (check == 1) {
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.trade_license_active_fail2);
		} else if (check == 2) {
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.trade_license_active_fail1);
		} else {
			// 进行网络请求
			String postString = URLFactory.activeCodeUrl(
					(String) httpResult.data[1], uid);

			String xml = HttpUtil.requestString(postString, false, false);
			if (StringTool.isEmpty(xml)) {
				httpResult.content = DigitizeApplication.getInstance()
						.getString(R.string.trade_license_active_fail1);
			} else {
				String status = JsonUtil.getString(xml, "status");
				String msg = JsonUtil.getString(xml, "msg");

				if ("succ".equalsIgnoreCase(status)) {
					// A "succ" from the activation server is confirmed by a second purchase check.
					// For example, if the recheck still returns 0, the user sees fail1 and message
					// stays failStatus. Only a recheck result of 1 reports success.
					int check1 = checkOrder(uid);
					if (check1 == 1) {
						httpResult.message = okStatus;
						httpResult.content = DigitizeApplication.getInstance()
								.getString(R.string.trade_license_active_succ);
					}

					if (check1 == 2 || check1 == 0) {
						httpResult.content = DigitizeApplication.getInstance()
								.getString(R.string.trade_license_active_fail1);
					}
				} else {
					if (!StringTool.isEmpty(msg)) {
						httpResult.content = msg;
					} else {
						httpResult.content = DigitizeApplication.getInstance()
								.getString(R.string.trade_license_active_fail1);
					}
				}
			}
		}

		return httpResult;
	}

	/**
	 * 保持长连接(包括session)
	 * */
	public static HttpResult keepSessionAlive(HttpResult httpResult) {
		// success and okStatus are set whenever the session request returns anything, even when
		// the login flag says the user is gone.
		httpResult.message = failStatus;
		try {
			// 进行session请求，
			AccountInfo accountInfo = UserDao.getUserInfo();
			if (accountInfo != null) {
				String url = URLFactory.searchUrl("session", accountInfo.auth,
						null, "kj_ecyx", true, TimeStamps.getInstance()
								.recordTime(2));
				String xml = HttpUtil.requestString(url, false, true);
				if (!StringTool.isEmpty(xml)) {
					httpResult.success = true;
					httpResult.message = okStatus;
					// 解析
					int login = WordParser.parseFlag(xml);
					// Flag 0 records the local login time, flag 2 deletes the stored user, and any
					// other value changes nothing.
					if (login == 0) {
						// 成功
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("login_time", TimeUtil.getLocalTimeMillis()
								+ "");
						UserDao.updateUserInfo(map, accountInfo.uid);
					} else if (login == 2) {
						// 删除用户本地信息
						UserDao.deleteUserInfo();
					}
				}

			}
		} catch (Exception e) {
			Logger.error(tag, e);
		}
		return httpResult;
	}

	/**
	 * 请求cid
	 * */
	public static boolean requestCid() {
		// Records a "get_cid" statistics event, then fetches the client id. The method returns
		// true only when a non-empty cid was stored in AppPreferences. The stream is closed in
		// finally whatever the outcome.
		boolean result = false;
		ByteArrayOutputStream baos = null;
		try {
			StatisticsManager.getInstance().logEvent("get_cid");
			baos = HttpUtil.fetchBytes(URLFactory.getCidUrl(), false);
			if (baos != null) {
				String jsonString = baos.toString();
				String cid = JsonUtil.getJsonValue(jsonString, "cid");
				if (!StringTool.isEmpty(cid)) {
					AppPreferences.getInstance().setClientId(cid);
					result = true;
				}
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Logger.error(tag, e);
				}
			}
		}
		return result;
	}

	/**
	 * 保存音频数据
	 */
	public static HttpResult handleSoundResponse(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// data[0] is the target file path. On success content is left as the caller set it.
		boolean success = FileUtils.writeStreamToFile(
				String.valueOf(httpResult.data[0]), baos);
		if (success) {
			httpResult.message = okStatus;
		} else {
			httpResult.message = failStatus;
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.sound_requesting_fail);
		}
		return httpResult;
	}

	public static HttpResult handleRequestResponse(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// Failure and net_requesting_error are preset, so a response with no status still reads as
		// a network error. On success content becomes the empty string.
		httpResult.message = failStatus;
		httpResult.content = DigitizeApplication.getInstance().getString(
				R.string.net_requesting_error);
		String status = JsonFieldParser.getString(baos.toString(), "status");
		if (okStatus.equalsIgnoreCase(status)) {
			httpResult.message = okStatus;
			httpResult.content = "";
		} else {
			String msg = JsonFieldParser.getString(baos.toString(), "msg");
			if (!StringTool.isEmpty(msg)) {
				httpResult.content = msg;
			}
		}
		httpResult.success = true;
		return httpResult;
	}

	public static HttpResult handleStatusResponse(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		String str = baos.toString();
		String status = JsonFieldParser.getString(str, "status");
		// A status that is neither okStatus nor failStatus leaves message and content as the
		// caller set them.
		if (okStatus.equalsIgnoreCase(status)) {
			httpResult.message = okStatus;
		} else if (failStatus.equalsIgnoreCase(status)) {
			httpResult.message = failStatus;
			httpResult.content = JsonFieldParser.getString(baos.toString(), "msg");
		}
		httpResult.success = true;
		return httpResult;
	}

	public static HttpResult handleBindPhone(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// data[0] is the phone number and data[2] the uid whose local row is updated. The local
		// row changes only after the server confirms.
		String status = JsonFieldParser.getString(baos.toString(), "status");
		if (okStatus.equalsIgnoreCase(status)) {
			httpResult.message = okStatus;
			String bindPhone = (String) httpResult.data[0];
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("bindphone", bindPhone);
			UserDao.updateUserInfo(map, (String) httpResult.data[2]);
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.phone_bind_success);
		} else {
			httpResult.message = failStatus;
			String msg = JsonFieldParser.getString(baos.toString(), "msg");
			if (StringTool.isEmpty(msg)) {
				httpResult.content = DigitizeApplication.getInstance()
						.getString(R.string.phone_bind_fail);
			} else {
				httpResult.content = msg;
			}
		}
		httpResult.success = true;
		return httpResult;
	}

	public static HttpResult handleUnbindPhone(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		String status = JsonFieldParser.getString(baos.toString(), "status");
		// On success the stored bindphone is cleared to the empty string for the uid in data[2].
		if (okStatus.equalsIgnoreCase(status)) {
			httpResult.message = okStatus;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("bindphone", "");
			UserDao.updateUserInfo(map, (String) httpResult.data[2]);
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.phone_unbind_success);
		} else {
			httpResult.message = failStatus;
			String msg = JsonFieldParser.getString(baos.toString(), "msg");
			if (StringTool.isEmpty(msg)) {
				httpResult.content = DigitizeApplication.getInstance()
						.getString(R.string.phone_unbind_fail);
			} else {
				httpResult.content = msg;
			}
		}
		httpResult.success = true;
		return httpResult;
	}

	public static HttpResult handleModifyPassword(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		try {
			// The body is parsed as strict JSON, so a non-JSON body throws and falls into the
			// catch, giving modify_password_fail. data[1] is the new password and data[2] the uid.
			String status = new JSONObject(baos.toString()).getString("status");
			if (okStatus.equalsIgnoreCase(status)) {
				httpResult.message = okStatus;
				String password = (String) httpResult.data[1];
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("password", password);
				UserDao.updateUserInfo(map, (String) httpResult.data[2]);
				httpResult.content = DigitizeApplication.getInstance()
						.getString(R.string.modify_password_success);
			} else {
				httpResult.message = failStatus;
				String msg = JsonFieldParser.getString(baos.toString(), "msg");
				if (StringTool.isEmpty(msg)) {
					httpResult.content = DigitizeApplication.getInstance()
							.getString(R.string.modify_password_fail);
				} else {
					httpResult.content = msg;
				}
			}
		} catch (Exception e) {
			httpResult.message = failStatus;
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.modify_password_fail);
			Logger.error(tag, e);
		}
		httpResult.success = true;
		return httpResult;
	}

	public static HttpResult handleResetPassword(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		try {
			// The indices differ from handleModifyPassword: data[0] is the password and data[1] is
			// the uid.
			String status = new JSONObject(baos.toString()).getString("status");
			if (okStatus.equalsIgnoreCase(status)) {
				httpResult.message = okStatus;
				String password = (String) httpResult.data[0];
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("password", password);
				UserDao.updateUserInfo(map, (String) httpResult.data[1]);
				httpResult.content = DigitizeApplication.getInstance()
						.getString(R.string.modify_password_success);
			} else {
				httpResult.message = failStatus;
				String msg = JsonFieldParser.getString(baos.toString(), "msg");
				if (StringTool.isEmpty(msg)) {
					httpResult.content = DigitizeApplication.getInstance()
							.getString(R.string.modify_password_fail);
				} else {
					httpResult.content = msg;
				}
			}
		} catch (Exception e) {
			httpResult.message = failStatus;
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.modify_password_fail);
			Logger.error(tag, e);
		}
		httpResult.success = true;
		return httpResult;
	}

	public static HttpResult initApp(HttpResult httpResult) {
		// Always returns okStatus. The steps run in order: fetch a cid once if none is known (the
		// result of requestCid is not checked), run AppInitializer only when data[0] is true, then
		// load dictionaries on every call.
		httpResult.success = true;
		httpResult.message = okStatus;
		boolean initFirst = (Boolean) httpResult.data[0];
		// 如果URLFactory.getCid()没有，那就通过http请求获取
		if (StringTool.isEmpty(URLFactory.getCid())) {
			Logger.error(tag, "请求cid");
			int tryTimes = 0;
			Logger.error(tag, "tryTimes" + tryTimes);
			requestCid();
		}

		// 进行数据初始化工作
		if (initFirst) {
			Logger.error(tag, "initApplication 开始");
			AppInitializer.initApplication(DigitizeApplication.getInstance()
					.getApplicationContext(), false);
			Logger.error(tag, "initApplication 结束");
		}

		Logger.error(tag, "加载词库包开始");
		// 将词库加载到内存中
		DictionaryManager.getInstance().loadDictionaries();
		Logger.error(tag, "加载词库包结束");
		return httpResult;
	}

	public static HttpResult handleLoginResponse(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// data[2] and data[3] carry an old uid and auth. The flow after authority parsing matches
		// handleOtherLogin, but here the login type is "4" and the password is stored as an empty
		// string. Any status other than ok or fail returns the preset no_network message.
		String str = null;
		String oldUid = null;
		String oldAuth = null;
		httpResult.message = failStatus;
		httpResult.content = DigitizeApplication.getInstance().getString(
				R.string.no_network);
		try {
			oldUid = (String) httpResult.data[2];
			oldAuth = (String) httpResult.data[3];
			str = baos.toString();
			String status = JsonFieldParser.getString(str, "status");
			if (failStatus.equalsIgnoreCase(status)) {
				String msg = JsonFieldParser.getString(str, "msg");
				if (!StringTool.isEmpty(msg)) {
					httpResult.content = msg;
				}
				return httpResult;
			} else if (okStatus.equalsIgnoreCase(status)) {
				String auth = JsonFieldParser.getString(str, "auth");
				String uid = JsonFieldParser.getString(str, "uid");
				if (StringTool.isEmpty(auth) || StringTool.isEmpty(uid)) {
					return httpResult;
				}
				String bindPhone = JsonFieldParser.getString(str, "mobile");
				String username = JsonFieldParser.getString(str, "username");

				// 设置用户信息
				AccountInfo info = new AccountInfo();
				info.userName = username;
				info.uid = uid;
				info.auth = auth;
				info.loginType = "4";
				info.password = "";
				info.bindPhone = bindPhone;
				info.accountExtraA = "" + System.currentTimeMillis();

				// 查询包月信息成功，status是1或者2
				String authority = fetchRaw(auth);
				httpResult = applyOrderResponse(authority, httpResult, false);
				// A failed authority check is shown to the user as a network failure, not as a
				// login failure.
				if (!okStatus.equalsIgnoreCase(httpResult.message)) {
					httpResult.message = failStatus;
					httpResult.content = DigitizeApplication.getInstance()
							.getString(R.string.no_network);
				} else {
					AuthorityInfo authorityInfo = (AuthorityInfo) httpResult.content;
					// Status 2 means a saved order pair exists, and it takes priority over the
					// pair passed in data.
					if (authorityInfo.status == 2) {
						oldUid = authorityInfo.dictUid;
						oldAuth = authorityInfo.dictAuth;
					}
					// 明确新旧两组auth
					if (!StringTool.isEmpty(oldUid)
							&& !StringTool.isEmpty(oldAuth)) {
						httpResult.message = failStatus;
						httpResult.content = DigitizeApplication.getInstance()
								.getString(R.string.binduser_net_error);
						String url = URLFactory.bindOrderUserUrl(oldUid,
								oldAuth, info.auth);
						String xml = HttpUtil.requestString(url, false, false);
						if (!StringTool.isEmpty(xml)) {
							String xmlStatus = JsonUtil.getString(xml, "status");
							String msg = JsonUtil.getString(xml, "msg");
							if (xmlStatus.equalsIgnoreCase("succ")) {
								info.isBuy = 1;
								if (UserDao.saveUserAndClearOrders(info)) {
									httpResult.message = okStatus;
									httpResult.content = DigitizeApplication
											.getInstance()
											.getString(
													R.string.account_bind_order_success);
									// 转移数据
									StudyDao.transferGuestData(info.uid);
									StudyDao.transferGuestFamiliars(info.uid);
								}
							} else {
								httpResult.content = msg;
							}
						}
					} else {
						// Without a pair to bind, isBuy comes from loginBuy, which is "0" or "1"
						// here.
						httpResult.message = failStatus;
						// 获取是否已经购买
						info.isBuy = Integer.parseInt(authorityInfo.loginBuy);
						// 保存用户信息
						if (UserDao.replaceUserInfo(info)) {
							httpResult.message = okStatus;
							httpResult.content = DigitizeApplication
									.getInstance().getString(
											R.string.login_success);
							// 转移数据
							StudyDao.transferGuestData(info.uid);
							StudyDao.transferGuestFamiliars(info.uid);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(tag, e);
			httpResult.message = failStatus;
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.no_network);
		}
		return httpResult;
	}

	public static HttpResult handleTimeResponse(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// An empty body sets failStatus. Otherwise message is left as the caller set it, and
		// content is the parser even when no usable server time was found.
		if (StringTool.isEmpty(baos.toString())) {
			httpResult.message = failStatus;
			httpResult.content = null;
		} else {
			DictHomeParser dictHomeParser = new DictHomeParser();
			dictHomeParser.parse(baos.toString());
			if (dictHomeParser.getServerTime() > 0) {
				long requestTimeMillis = (Long) httpResult.data[0];
				// data[0] holds the request start in milliseconds. Dividing the elapsed time by
				// 2000 gives half the round trip in whole seconds, added as transit delay. For
				// example, 3000 ms elapsed gives 1 s, so a server time of 1000 s becomes 1001 s,
				// stored as 1,001,000 ms, with timeGap = 1001 minus the local seconds.
				long requesTime = (System.currentTimeMillis() - requestTimeMillis) / 2000;
				long localTime = System.currentTimeMillis() / 1000;
				long serverTime = dictHomeParser.getServerTime() + requesTime;
				AppPreferences.getInstance().setServerTime(serverTime * 1000);
				// The server time is paired with SystemClock.elapsedRealtime(), a monotonic clock
				// unaffected by changes to the device's wall clock.
				AppPreferences.getInstance().setAppStartTime(
						SystemClock.elapsedRealtime());
				AppPreferences.getInstance()
						.setTimeGap(serverTime - localTime);

				Logger.debug(tag, "requesTime=" + requesTime + ",serverTime="
						+ dictHomeParser.getServerTime() + ",localTime="
						+ localTime + ",timeGap=" + (serverTime - localTime));
			}
			// 返回解析结果
			httpResult.content = dictHomeParser;
		}
		return httpResult;
	}

	public static HttpResult handlePasswordResponse(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// getpwd_fail is preset, so a missing status and a missing msg both report failure with
		// that text.
		httpResult.message = failStatus;
		httpResult.content = DigitizeApplication.getInstance().getString(
				R.string.getpwd_fail);
		String status = JsonFieldParser.getString(baos.toString(), "status");
		if (okStatus.equalsIgnoreCase(status)) {
			httpResult.message = okStatus;
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.getpwd_succ);
		} else {
			String msg = JsonFieldParser.getString(baos.toString(), "msg");
			if (!StringTool.isEmpty(msg)) {
				httpResult.content = msg;
			}
		}
		return httpResult;
	}

	public static HttpResult parseOkResponse(ByteArrayOutputStream baos,
			HttpResult httpResult) {
		// content becomes a Boolean: true only when status equals "OK", ignoring case. message and
		// success are left untouched.
		httpResult.content = false;
		try {
			String jsonString = baos.toString();
			String status = JsonUtil.getJsonValue(jsonString, "status");
			if ("OK".equalsIgnoreCase(status)) {
				httpResult.content = true;
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		}
		return httpResult;
	}

	public synchronized static HttpResult loadHtmlPage(HttpResult httpResult) {
		// Synchronized on the class, so two page loads never run the lookup-and-reload sequence at
		// the same time.
		httpResult.success = true;
		httpResult.message = failStatus;
		if (httpResult == null || httpResult.data == null
				|| httpResult.data[0] == null)
			return httpResult;

		String word = (String) httpResult.data[0];

		// If the first lookup is empty, the dictionaries are reloaded once and the lookup
		// repeated; a second miss reports failStatus.
		String html = DictionaryManager.getInstance().getHtml(word);
		if (StringTool.isEmpty(html)) {
			// 默认加载一次
			DictionaryManager.getInstance().loadDictionaries();
			html = DictionaryManager.getInstance().getHtml(word);
		}

		if (!StringTool.isEmpty(html)) {
			Logger.error(tag, "html获得成功");
			// The "@base_url" placeholder is replaced with the bundled asset path, so resource
			// references in the page resolve to local files.
			httpResult.content = html.replace("@base_url",
					"file:///android_asset/resource/pron_trained");
			httpResult.success = true;
			httpResult.message = okStatus;
		} else {
			Logger.error(tag, "html获得失败");
		}
		return httpResult;
	}

	public static HttpResult loadCikuList(String content, HttpResult httpResult) {
		if (StringTool.isEmpty(content)) {
			httpResult.message = failStatus;
			httpResult.content = null;
		} else {
			ArrayList cikuList = new ArrayList<>();
			CikuListParser parser = new CikuListParser();
			String errorMsg = parser.parse(content, cikuList);
			String localPath = FileUtils.getXmlDir() + "cikulist.xml";

			// Success requires no parser error and a non-empty list. Only then is the raw content
			// written to cikulist.xml and the parser's md5 stored, so a bad response leaves the
			// previous file and md5 in place.
			if (errorMsg == null && !StringTool.isEmptyList(cikuList)) {
				// 表示获取词库成功
				FileUtils.writeStringToFile(localPath, content);
				AppPreferences.getInstance().setCikuMd5(parser.getCmd5());
				httpResult.message = okStatus;
				httpResult.content = cikuList;
			} else {
				// 词库获取失败
				httpResult.message = failStatus;
				httpResult.content = null;
			}
		}
		return httpResult;
	}

	public static HttpResult handleRegisterResponse(
			ByteArrayOutputStream baos, HttpResult httpResult) {
		// The outcome is carried in content only: okStatus on success, otherwise the server's msg
		// or register_code_error. message is not set here.
		String status = JsonFieldParser.getString(baos.toString(), "status");

		if (okStatus.equalsIgnoreCase(status)) {
			// 注册成功
			httpResult.content = okStatus;
		} else {
			String str = JsonFieldParser.getString(baos.toString(), "msg");
			if (StringTool.isEmpty(str)) {
				str = DigitizeApplication.getInstance().getString(
						R.string.register_code_error);
			}
			httpResult.content = str;
		}
		httpResult.success = true;
		return httpResult;
	}

	public static HttpResult syncData(HttpResult httpResult) {
		// data[0] is the uid and data[1] the auth. sync_fail and failStatus stay unless the remote
		// check returns nonzero.
		try {
			httpResult.success = true;
			httpResult.message = failStatus;
			httpResult.content = DigitizeApplication.getInstance().getString(
					R.string.sync_fail);

			// data, 用户uid, 用户auth
			String uid = String.valueOf(httpResult.data[0]);
			String auth = String.valueOf(httpResult.data[1]);
			if (StringTool.isEmpty(uid) || StringTool.isEmpty(auth)) {
				return httpResult;
			}

			// 同步接口地址
			String url = "http://capi.wordbook.example/scb/sync.php?";

			// 将游客下的数据，添加到用户下
			StudyDao.transferGuestData(uid);
			// Guest records are moved before any network step, so they are already under uid when
			// uploadRecord lists records.
			StudyDao.transferGuestFamiliars(uid);

			// 先比对分类数据
			int record = checkRemoteSign(uid, auth, url);

			// 如果不一致，则同步分类、同步完成后再，获取最新的信息
			if (record > 0) {
				// A verified check (2) forces the category sync even within 60 days. After a
				// successful sync the check is run again to pull the latest data. The upload runs
				// whenever the first check was nonzero, even if the category sync did not.
				if (syncIfDue(uid, auth, url, record > 1) > 0) {
					checkRemoteSign(uid, auth, url);
				}

				// 上传本地记录到服务器
				uploadRecord(url, auth);

				// 同步成功
				httpResult.message = okStatus;
				httpResult.content = DigitizeApplication.getInstance()
						.getString(R.string.sync_success);
			}
		} catch (Exception ex) {
			Logger.error(tag, ex);
		}
		return httpResult;
	}

	public static HttpResult saveRecommend(String str, HttpResult httpResult) {
		// A null list from the parser means failure. Any non-null list, including an empty one, is
		// written to recommend.xml and returned as success.
		if (StringTool.isEmpty(str)) {
			httpResult.message = failStatus;
			httpResult.content = null;
		} else {
			List recommendList = RecommendParser.parse(str);

			if (recommendList == null) {
				// 表示获取推荐失败
				httpResult.message = failStatus;
				httpResult.content = null;
			} else {
				String localPath = FileUtils.getXmlDir();
				localPath += "recommend.xml";
				FileUtils.writeStringToFile(localPath, str);
				httpResult.message = okStatus;
				httpResult.content = recommendList;
			}
		}
		return httpResult;
	}

	public static HttpResult retryLookup(HttpResult httpResult) {
		// data[0] is used as the auth for the authority request. Up to three attempts run with
		// isRecheck true, and the loop stops at the first okStatus. For example, two failures and
		// then a success return on the third pass. After three failures message is failStatus and
		// content is null, because applyOrderResponse resets them on each attempt.
		httpResult.success = true;
		httpResult.message = failStatus;
		int tryTimes = 3;
		// 重试检查购买信息：成功则结束，超出尝试次数则放弃

		String word = null;

		if (httpResult.data[0] != null)
			word = String.valueOf(httpResult.data[0]);

		int i = 0;

		while (i < tryTimes) {
			httpResult = applyOrderResponse(fetchRaw(word), httpResult, true);
			if (okStatus.equalsIgnoreCase(httpResult.message))
				break;
			i++;
		}

		return httpResult;
	}
}
