/*
 * Caches the app's persisted settings in one lazily created instance backed by the private
 * SharedPreferences file "kj_ecyx". getInstance creates the object and calls loadPreferences,
 * which copies every stored key into an instance field. Getters then return those cached fields
 * without reading the file again. Each setter updates its field and writes the same key through
 * putInt, putLong, saveString or saveBoolean, which commit synchronously. The static prefs
 * reference is shared state: while it is null, every write is silently dropped and getInstance
 * retries the load on its next call.
 */
package cn.telleto.android.digitize.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.kj_ecyx.R;

/**
 * 此类存储应用配置信息
 * 应用所有的配置信息均保存在AppPreferences
 */
@SuppressWarnings("all")
public class AppPreferences {

	/**
	 * These strings are the on-disk key names, not just labels; changing one makes the previously
	 * stored value unreachable and the field falls back to its load default.
	 */
	private final static String CLIENT_ID = "clientid";//clientId
	public final static String VERSION_CODE = "version_code";//应用版本
	private final static String DICT_STOP_FLAG = "dict_stop_flag";//词典是否停用
	private final static String NOTICE_MESSAGE = "notice_message";//当前应用公告消息
	private final static String NOTICE_URL = "notice_url";//活动链接
	private final static String LAST_CLOSE_NOTICE_TIME = "last_close_notice_time";//上一次用户点击关闭公告的时间
	private final static String LAST_NOTICE_MESSAGE = "last_notice_message";//上一次公告
	private final static String IS_NEW_VERSION = "is_new_version";//是否弹出更新提示框
	private final static String LAST_UPDATE_TIME = "last_update_time";//上一次显示更新提示框的时间
	private final static String TIME_GAP = "time_gap";//时间差
	private final static String DEFAULT_CATEGORYID = "default_categoryid";//添加生词时默认的分类ID
	private final static String DEFAULTID_FOR_CREATE = "defaultid_for_create";//新建分类时需要显示的分类ID
	private final static String LAST_VERIFY_TIME = "last_verify_time";//上一次验证时间
	private final static String LAST_SEND_STATISTICS_TIME = "last_send_statistics_time";//上一次发送统计数据的时间
	private final static String START_LINE = "start_line";//第三方账户绑定生词导入的起始位置
	private final static String DEAD_LINE = "dead_line";//第三方账户绑定生词导入的结束位置
	private final static String VALIDATESEARCHWORDTIME = "validate_search_word_time";//处理生词的有效期
	private final static String INVALIDATESEARCHWORDTIME = "invalidate_search_word_time";//处理生词的失效期
	/**
	 * The constant is spelled SERACHWORD_TIME, but the key actually stored is "search_word_time";
	 * only the string matters for stored data.
	 */
	private final static String SERACHWORD_TIME = "search_word_time";//生词有效期和失效期
	
	private final static String RECOMMEND_VER = "recommend_ver";//推荐应用的版本参数
	
	private final static String SINA_OPEN_ID = "sina_open_id";//新浪账户绑定相关信息
	private final static String SINA_TOKEN = "sina_token";
	private final static String SINA_EXPIRES_IN = "sina_expires_in";
	
	private final static String QQ_TOKEN = "qq_token";//QQ绑定用 TOKEN
	private final static String QQ_EXPIRES_IN = "qq_expires_in";//QQ
	private final static String QQ_OPENID = "qq_openid";//QQ

	private final static String CIKU_MD5 = "ciku_md5";//词库升级保存MD5
	private final static String SHOW_QUICK_SEARCH = "show_quick_search";//是否 显示查询
	private final static String SERVICE_PHONE = "service_phone";//客服电话
	private final static String SERVICE_TIME = "service_time";//客服时间
	private final static String AUTHORITY_SM = "authority_sm";//学习权限说明
	private final static String AUTHORITY_ROLE1 = "authority_role1";//角色权限说明1
	private final static String AUTHORITY_ROLE2 = "authority_role2";//角色权限说明2
	private final static String AUTHORITY_ROLE3 = "authority_role3";//角色权限说明3
	private final static String SERVER_TIME = "server_time";//服务器时间戳
	private final static String APP_START_TIME = "app_start_time";

	private final static String LAST_SEND_LOG_TIME = "last_send_log_time";
	private final static String SEND_LOG_GAP = "send_log_gap";
	private final static String SEND_LOG_TYPE = "send_log_type";
	private final static String IS_SEND_LOG = "is_send_log";
	private final static String SEND_LOG_VER = "send_log_ver";
	private final static String DOWN_LOAD_NOTICE = "down_load_notice";
	private final static String PLAY_SOUND_TIME = "play_sound_time";
	private final static String STATUS_PHONE_REGISTER = "status_phone_register";
	private final static String RECENT_USER_TYPE = "recent_user_type";
	private final static String BUY_USER_TYPE = "buy_user_type";
	private final static String BUY_USER_NAME = "buy_user_name";
	private final static String OPEN_STUDY_NOTIFY = "open_study_notify";
	private final static String NOTIFY_TIME = "notify_time";
	private final static String LAST_SEND_SDK_LOG_TIME = "last_send_sdk_log_time";
	private final static String PROGRESS_TABLE_ID = "progress_table_id";

	private final static String HAS_SDK_START = "has_sdk_start";
	private final static String HAS_SDK_DETAIL_INIT = "has_sdk_detail_init";
	
	/**
	 * Stays null until loadPreferences finds the application object; every put and save method, as
	 * well as readString and readBoolean, checks it before touching storage.
	 */
	private static SharedPreferences prefs = null;
	private static AppPreferences instance = null;

	/**
	 * Cached copies of the stored values. Before a load succeeds they hold these initializers,
	 * which do not always match the load defaults; for example, clientId is null here but "" after
	 * loading.
	 */
	private long lastCloseNoticeTime = 0L;//上一次用户点击"以后再说"的时间
	private String noticeMessage = null;//公告消息
	private String noticeUrl = null;//公告需要跳转的url
	private String lastNoticeMessage = null;//上一次应用公告的消息
	private String clientId = null;//客户端ID
	private int versionCode = 0;//应用版本
	private boolean isNewVersion = false;//是否有新版本
	private boolean dictStopFlag = false;//词典停用标志
	private long lastUpdateTime = 0L;//上一次更新时间
	private long timeGap = 0L;//本地时间与应用服务器时间之差
	/**
	 * Uses the same -999999 as the default in loadPreferences, so the value is the same whether or
	 * not the load has run.
	 */
	private int defaultCategoryId = -999999;//添加生词时默认的分类ID
	private int defaultIdForCreate = -1;//新建分类时需要显示的分类ID
	private long lastVerifyTime = 0L;//上一次验证时间
	private long lastSendStatisticsTime = 0L;//上一次发送统计数据的时间
	private long startLine = 0L;//第三方账户绑定生词导入的起始位置
	private long deadLine = 0L;//第三方账户绑定生词导入的结束位置
	/**
	 * Both search-word periods default to 3 here and in loadPreferences.
	 */
	private int validateSearchWordTime = 3;//生词的有效期
	private int invalidateSearchWordTime = 3;//生词的失效期（默认3）
	private String recommendVer = null;
	private String sinaOpenId = null;//新浪账户绑定相关信息
	private String sinaToken = null;
	private String sinaExpiresIn = null;

	private String qqToken = null;//QQ绑定用 TOKEN
	private String qqExpiresIn = null;//QQ
	private String qqOpenId = null;//QQ

	private String cikuMd5 = null;//词库升级保存MD5

	private boolean showQuickSearch = false;//是否显示应用中的快速查询

	private String servicePhone = "";//客服电话
	private String serviceTime = "";//客服时间
	private String authoritySm = "";//学习权限说明
	private String authorityRole1 = "";//角色权限说明
	private String authorityRole2 = "";//角色权限说明
	private String authorityRole3 = "";//角色权限说明
	private long serverTime = 0L;//服务器时间戳
	private long appStartTime = 0L;//应用启动时间戳

	private long lastSendLogTime = 0L;
	/**
	 * Has no initializer, so it is 0 until loaded; once loaded it defaults to one hour.
	 */
	private long sendLogGap;

	/**
	 * Until loaded these are null, false and null; after loading, sendLogType defaults to "all"
	 * and isSendLog to true.
	 */
	private String sendLogType;//控制发送日志的策略
	private boolean isSendLog;//控制发送日志的开关
	private String sendLogVer;//设置版本进行控制
	private String downLoadNotice;//控制下载弹框提示语
	private int playSoundTime;
	private String searchWordTime;
	/**
	 * These are stored as int codes. recentUserType and buyUserType default to -1 on load but are
	 * 0 before any load.
	 */
	private int statusPhoneRegister = 0;//0：未注册1：已注册 用户注册状态
	private int recentUserType;//-1未判断过0非近期活跃1近期活跃 近期注册用户群体
	private int buyUserType;//-1未判断过0非购买用户1购买用户 近期购买用户

	private String buyUserName;//近期购买用户的签名名称
	private boolean openStudyNotify = false;
	/**
	 * Also the fallback in getNotifyTime, so an empty stored value still yields this window.
	 */
	private String notifyTime = "09:00-21:00";
	private String progressTableId = "1001";
	/**
	 * Boxed Long, so it is null rather than 0 until loadPreferences sets it.
	 */
	private Long lastSendSdkLogTime;
	private boolean hasSdkStart = false;
	private boolean hasSdkDetailInit = false;

	private AppPreferences(){ }

	/**
	 * Creates the instance on first use; the prefs check runs on every call, so if the application
	 * object was missing earlier, a later call loads the file then.
	 */
	public static AppPreferences getInstance(){
		if(instance == null){
			instance = new AppPreferences();
		}
		// A non-null prefs means the fields were already filled, so the file is read at most once
		// per process; later changes made through saveString are not reflected in the cached
		// fields.
		if(prefs == null){
			instance.loadPreferences();
		}
		return instance;
	}

	/**
	 * Writes go through commit, which writes to disk synchronously on the calling thread; its
	 * boolean result is ignored. With no prefs, the value is dropped and only the caller's field
	 * keeps it.
	 */
	private void putInt(String key,int value) {
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	private void putLong(String key,long value) {
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * If DigitizeApplication.getInstance returns null, nothing is read, prefs stays null and all
	 * fields keep their initializers.
	 */
	private void loadPreferences(){
		DigitizeApplication application = DigitizeApplication.getInstance();
		if(application != null){
			// The file name must stay the same for previously saved settings to be found.
			final String PREFS_NAME = "kj_ecyx";
			prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			// The second argument of each get call is the value used when the key has never been
			// written. Several differ from the field initializers: recommendVer, sinaExpiresIn and
			// qqExpiresIn default to "0", and the notice fields to null.
			clientId = prefs.getString(CLIENT_ID, "");
			versionCode = prefs.getInt(VERSION_CODE, 0);
			dictStopFlag = prefs.getBoolean(DICT_STOP_FLAG, false);
			noticeMessage = prefs.getString(NOTICE_MESSAGE, null);
			noticeUrl = prefs.getString(NOTICE_URL, null);
			lastCloseNoticeTime = prefs.getLong(LAST_CLOSE_NOTICE_TIME, 0L);
			lastNoticeMessage = prefs.getString(LAST_NOTICE_MESSAGE, null);
			isNewVersion = prefs.getBoolean(IS_NEW_VERSION, false);
			lastUpdateTime = prefs.getLong(LAST_UPDATE_TIME, 0L);
			timeGap = prefs.getLong(TIME_GAP, 0L);
			defaultCategoryId = prefs.getInt(DEFAULT_CATEGORYID, -999999);
			defaultIdForCreate = prefs.getInt(DEFAULTID_FOR_CREATE, -1);
			lastVerifyTime = prefs.getLong(LAST_VERIFY_TIME, 0L);
			lastSendStatisticsTime = prefs.getLong(LAST_SEND_STATISTICS_TIME, 0L);
			startLine = prefs.getLong(START_LINE, 0L);
			deadLine = prefs.getLong(DEAD_LINE, 0L);
			validateSearchWordTime = prefs.getInt(VALIDATESEARCHWORDTIME, 3);
			invalidateSearchWordTime = prefs.getInt(INVALIDATESEARCHWORDTIME, 3);
			searchWordTime = prefs.getString(SERACHWORD_TIME, "");
			recommendVer = prefs.getString(RECOMMEND_VER, "0");
			sinaOpenId = prefs.getString(SINA_OPEN_ID, "");
			sinaToken = prefs.getString(SINA_TOKEN, "");
			sinaExpiresIn = prefs.getString(SINA_EXPIRES_IN, "0");
			qqToken = prefs.getString(QQ_TOKEN, "");
			qqExpiresIn = prefs.getString(QQ_EXPIRES_IN, "0");
			qqOpenId = prefs.getString(QQ_OPENID, "");
			cikuMd5 =  prefs.getString(CIKU_MD5, "");
			showQuickSearch = prefs.getBoolean(SHOW_QUICK_SEARCH, false);

			// These defaults come from string resources, so an unset key shows the bundled text. A
			// stored value, even an empty one, replaces that text.
			servicePhone = prefs.getString(SERVICE_PHONE, application.getString(R.string.account_phone_number));
			serviceTime = prefs.getString(SERVICE_TIME, application.getString(R.string.account_server_time));
			// Html.fromHtml parses the resource's markup and toString keeps only the text, so the
			// default note is stored as plain text without tags.
			authoritySm = prefs.getString(AUTHORITY_SM, Html.fromHtml(application.getString(R.string.account_attention)).toString());
			authorityRole1 = prefs.getString(AUTHORITY_ROLE1, "");
			authorityRole2 = prefs.getString(AUTHORITY_ROLE2, "");
			authorityRole3 = prefs.getString(AUTHORITY_ROLE3, application.getString(R.string.trade_license_note));
			serverTime = prefs.getLong(SERVER_TIME, 0l);
			appStartTime = prefs.getLong(APP_START_TIME, 0l);

			lastSendLogTime = prefs.getLong(LAST_SEND_LOG_TIME, 0L);
			// 1000 * 60 * 60 = 3,600,000 ms, which is one hour between log sends when the server
			// has not set a gap.
			sendLogGap = prefs.getLong(SEND_LOG_GAP, 1000 * 60 * 60);//默认为1小时发送一次 单位是 毫秒
			sendLogType = prefs.getString(SEND_LOG_TYPE, "all");//默认为全部用户
			isSendLog = prefs.getBoolean(IS_SEND_LOG, true);//默认进行发送
			sendLogVer = prefs.getString(SEND_LOG_VER, "");
			downLoadNotice = prefs.getString(DOWN_LOAD_NOTICE, "");
			playSoundTime = prefs.getInt(PLAY_SOUND_TIME, 1);
			statusPhoneRegister = prefs.getInt(STATUS_PHONE_REGISTER, 0);
			recentUserType = prefs.getInt(RECENT_USER_TYPE, -1);
			buyUserType = prefs.getInt(BUY_USER_TYPE, -1);
			buyUserName = prefs.getString(BUY_USER_NAME, null);
			openStudyNotify = prefs.getBoolean(OPEN_STUDY_NOTIFY, false);
			// The surrounding parentheses have no effect; the default matches the field
			// initializer, so it is the same before and after loading.
			notifyTime = (prefs.getString(NOTIFY_TIME, "09:00-21:00"));
			progressTableId = (prefs.getString(PROGRESS_TABLE_ID, "1001"));
			// getLong returns a primitive that is boxed into the Long field, so after loading the
			// value is 0 rather than null.
			lastSendSdkLogTime = prefs.getLong(LAST_SEND_SDK_LOG_TIME, 0L);
			hasSdkStart = prefs.getBoolean(HAS_SDK_START, false);
			hasSdkDetailInit = prefs.getBoolean(HAS_SDK_DETAIL_INIT, false);
		}
	}

	/**
	 * Getters return the cached field filled in by loadPreferences or the last setter call; none
	 * of them reads prefs again.
	 */
	public String getServiceTime() {
		return serviceTime;
	}

	public String getAuthoritySm() {
		return authoritySm;
	}

	public String getAuthorityRole1() {
		return authorityRole1;
	}

	public String getAuthorityRole2() {
		return authorityRole2;
	}

	public String getAuthorityRole3() {
		return authorityRole3;
	}

	public long getServerTime() {
		return serverTime;
	}

	public long getAppStartTime() {
		return appStartTime;
	}

	public long getSendLogGap() {
		return sendLogGap;
	}

	public String getSendLogType() {
		return this.sendLogType;
	}

	//是否发送日志
	public boolean isSendLog() {
		return isSendLog;
	}

	public String getSendLogVer() {
		return sendLogVer;
	}

	public int getValidateSearchWordTime() {
		return validateSearchWordTime;
	}

	public int getInvalidateSearchWordTime() {
		return invalidateSearchWordTime;
	}

	public String getSearchWordTime() {
		return searchWordTime;
	}

	public String getDownLoadNotice() {
		return downLoadNotice;
	}

	public int getPlaySoundTime() {
		return playSoundTime;
	}

	public int getStatusPhoneRegister() {
		return statusPhoneRegister;
	}

	public int getRecentUserType() {
		return recentUserType;
	}

	public int getBuyUserType() {
		return buyUserType;
	}

	public String getBuyUserName() {
		return buyUserName;
	}

	public boolean isOpenStudyNotify() {
		return openStudyNotify;
	}

	public String getNotifyTime() {
		// Falls back to "09:00-21:00" when StringTool.isEmpty reports the cached value empty, so
		// setNotifyTime with an empty value still returns a usable window.
		return StringTool.isEmpty(notifyTime) ? "09:00-21:00" : notifyTime;
	}

	public String getProgressTableId() {
		return progressTableId;
	}

	public Long getLastSendSdkLogTime() {
		return lastSendSdkLogTime;
	}

	public boolean hasSdkStart() {
		return hasSdkStart;
	}

	public boolean hasSdkDetailInit() {
		return hasSdkDetailInit;
	}

	/**
	 * Setters update the in-memory field even when prefs is null, so the new value lasts for the
	 * process but is not persisted.
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
		putInt(VERSION_CODE, versionCode);
	}

	public void setLastCloseNoticeTime(long lastCloseNoticeTime) {
		this.lastCloseNoticeTime = lastCloseNoticeTime;
		putLong(LAST_CLOSE_NOTICE_TIME, lastCloseNoticeTime);
	}

	/**
	 * The write happens before the field is assigned, but either order leaves the same result.
	 */
	public void setLastSendSdkLogTime(Long lastSendSdkLogTime) {
		putLong(LAST_SEND_SDK_LOG_TIME, lastSendSdkLogTime);
		this.lastSendSdkLogTime = lastSendSdkLogTime;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
		// Goes through the public saveString, which applies the same null-prefs guard and
		// synchronous commit as the private put methods.
		saveString(CLIENT_ID, clientId);
	}

	/**
	 * 存储一个字符串
	 */
	public void saveString(String key, String value){
		if(prefs != null){
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * 存储一个布尔型变量
	 */
	public void saveBoolean(String key, boolean value){
		if(prefs != null){
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public void setDictStopFlag(boolean dictStopFlag) {
		this.dictStopFlag = dictStopFlag;
		saveBoolean(DICT_STOP_FLAG, dictStopFlag);
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * 读取String
	 */
	public String readString(String key, String defaultValue) {
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		}
		return defaultValue;
	}

	public void setDefaultCategoryId(int defaultCategoryId) {
		this.defaultCategoryId = defaultCategoryId;
		putInt(DEFAULT_CATEGORYID, defaultCategoryId);
	}

	public void setLastUpdateTime(long updateTime){
		this.lastUpdateTime = updateTime;
		putLong(LAST_UPDATE_TIME, updateTime);
	}

	public void setNoticeMessage(String noticeMessage) {
		this.noticeMessage = noticeMessage;
		saveString(NOTICE_MESSAGE, noticeMessage);
	}

	public void setNewVersion(boolean newVersion) {
		this.isNewVersion = newVersion;
		saveBoolean(IS_NEW_VERSION, newVersion);
	}

	/**
	 * 获取Boolean变量
	 */
	public boolean readBoolean(String key, boolean defaultValue){
		if (prefs != null) {
			return prefs.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setDefaultIdForCreate(int defaultIdForCreate) {
		this.defaultIdForCreate = defaultIdForCreate;
		putInt(DEFAULTID_FOR_CREATE, defaultIdForCreate);
	}

	public void setTimeGap(long timeGap) {
		this.timeGap = timeGap;
		putLong(TIME_GAP, timeGap);
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
		saveString(NOTICE_URL, noticeUrl);
	}

	public void setShowQuickSearch(boolean showQuickSearch) {
		this.showQuickSearch = showQuickSearch;
		saveBoolean(SHOW_QUICK_SEARCH, showQuickSearch);
	}

	public void setValidateSearchWordTime(int validateSearchWordTime) {
		this.validateSearchWordTime = validateSearchWordTime;
		putInt(VALIDATESEARCHWORDTIME, validateSearchWordTime);
	}

	public void setLastVerifyTime(long lastVerifyTime) {
		this.lastVerifyTime = lastVerifyTime;
		putLong(LAST_VERIFY_TIME, lastVerifyTime);
	}

	public void setLastNoticeMessage(String lastNoticeMessage) {
		this.lastNoticeMessage = lastNoticeMessage;
		saveString(LAST_NOTICE_MESSAGE, lastNoticeMessage);
	}

	public void setSendLog(boolean isSendLog) {
		this.isSendLog = isSendLog;
		saveBoolean(IS_SEND_LOG, isSendLog);
	}

	public boolean isDictStopFlag() {
		return dictStopFlag;
	}

	public String getNoticeMessage(){
		return this.noticeMessage;
	}

	public void setInvalidateSearchWordTime(int invalidateSearchWordTime) {
		this.invalidateSearchWordTime = invalidateSearchWordTime;
		putInt(INVALIDATESEARCHWORDTIME, invalidateSearchWordTime);
	}

	public void setLastSendStatisticsTime(long lastSendStatisticsTime) {
		this.lastSendStatisticsTime = lastSendStatisticsTime;
		putLong(LAST_SEND_STATISTICS_TIME, lastSendStatisticsTime);
	}

	public void setRecommendVer(String recommendVer) {
		this.recommendVer = recommendVer;
		saveString(RECOMMEND_VER, recommendVer);
	}

	public void setOpenStudyNotify(boolean openStudyNotify) {
		this.openStudyNotify = openStudyNotify;
		saveBoolean(OPEN_STUDY_NOTIFY, openStudyNotify);
	}

	public String getNoticeUrl(){
		return this.noticeUrl;
	}

	public void setStatusPhoneRegister(int statusPhoneRegister) {
		this.statusPhoneRegister = statusPhoneRegister;
		putInt(STATUS_PHONE_REGISTER, statusPhoneRegister);
	}

	public void setStartLine(long startLine) {
		this.startLine = startLine;
		putLong(START_LINE, startLine);
	}

	public void setSinaOpenId(String sinaOpenId) {
		this.sinaOpenId = sinaOpenId;
		saveString(SINA_OPEN_ID, sinaOpenId);
	}

	/**
	 * Persists first and then updates the field; the order does not change the result.
	 */
	public void setHasSdkStart(boolean isStart) {
		saveBoolean(HAS_SDK_START, isStart);
		this.hasSdkStart = isStart;
	}

	public long getLastCloseNoticeTime(){
		return lastCloseNoticeTime;
	}

	public void setRecentUserType(int recentUserType) {
		this.recentUserType = recentUserType;
		putInt(RECENT_USER_TYPE, recentUserType);
	}

	public void setDeadLine(long deadLine) {
		this.deadLine = deadLine;
		putLong(DEAD_LINE, deadLine);
	}

	public void setSinaToken(String sinaToken) {
		this.sinaToken = sinaToken;
		saveString(SINA_TOKEN, sinaToken);
	}

	public void setHasSdkDetailInit(boolean hasSdkDetailInit) {
		saveBoolean(HAS_SDK_DETAIL_INIT, hasSdkDetailInit);
		this.hasSdkDetailInit = hasSdkDetailInit;
	}

	public String getLastNoticeMessage(){
		return lastNoticeMessage;
	}

	public void setBuyUserType(int buyUserType) {
		this.buyUserType = buyUserType;
		putInt(BUY_USER_TYPE, buyUserType);
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
		putLong(SERVER_TIME, serverTime);
	}

	public void setSinaExpiresIn(String sinaExpiresIn) {
		this.sinaExpiresIn = sinaExpiresIn;
		saveString(SINA_EXPIRES_IN, sinaExpiresIn);
	}

	public void setAppStartTime(long appStartTime) {
		this.appStartTime = appStartTime;
		putLong(APP_START_TIME, appStartTime);
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
		saveString(QQ_TOKEN, qqToken);
	}

	public boolean isNewVersion(){
		return this.isNewVersion;
	}

	public long getLastUpdateTime(){
		return this.lastUpdateTime;
	}

	public void setLastSendLogTime(long lastSendLogTime) {
		this.lastSendLogTime = lastSendLogTime;
		this.putLong(LAST_SEND_LOG_TIME, lastSendLogTime);
	}

	public void setQqExpiresIn(String qqExpiresIn) {
		this.qqExpiresIn = qqExpiresIn;
		saveString(QQ_EXPIRES_IN, qqExpiresIn);
	}

	public int getDefaultCategoryId() {
		return defaultCategoryId;
	}

	public void setSendLogGap(long sendLogGap) {
		this.sendLogGap = sendLogGap;
		this.putLong(SEND_LOG_GAP, sendLogGap);
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
		saveString(QQ_OPENID, qqOpenId);
	}

	public int getDefaultIdForCreate() {
		return defaultIdForCreate;
	}

	public void setCikuMd5(String cikuMd5) {
		this.cikuMd5 = cikuMd5;
		this.saveString(CIKU_MD5, cikuMd5);
	}

	public long getLastVerifyTime() {
		return lastVerifyTime;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
		// Persists this.servicePhone, which was just assigned, so the stored and cached values
		// match.
		saveString(SERVICE_PHONE, this.servicePhone);
	}

	public long getLastSendStatisticsTime() {
		return lastSendStatisticsTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
		saveString(SERVICE_TIME, this.serviceTime);
	}

	public long getStartLine() {
		return startLine;
	}

	public void setAuthoritySm(String authoritySm) {
		this.authoritySm = authoritySm;
		saveString(AUTHORITY_SM, this.authoritySm);
	}

	public long getDeadLine() {
		return deadLine;
	}

	public void setAuthorityRole1(String authorityRole1) {
		this.authorityRole1 = authorityRole1;
		saveString(AUTHORITY_ROLE1, this.authorityRole1);
	}

	/**
	 * Returns "0" after loading if the key was never written, but null before any load.
	 */
	public String getRecommendVer() {
		return recommendVer;
	}

	public void setAuthorityRole2(String authorityRole2) {
		this.authorityRole2 = authorityRole2;
		saveString(AUTHORITY_ROLE2, this.authorityRole2);
	}

	public String getSinaOpenId() {
		return sinaOpenId;
	}

	public void setAuthorityRole3(String authorityRole3) {
		this.authorityRole3 = authorityRole3;
		saveString(AUTHORITY_ROLE3, this.authorityRole3);
	}

	public String getSinaToken() {
		return sinaToken;
	}

	public void setSendLogType(String sendLogType) {
		this.sendLogType = sendLogType;
		saveString(SEND_LOG_TYPE, this.sendLogType);
	}

	/**
	 * The expiry is kept as a string, defaulting to "0" on load.
	 */
	public String getSinaExpiresIn() {
		return sinaExpiresIn;
	}

	public void setSendLogVer(String sendLogVer) {
		this.sendLogVer = sendLogVer;
		saveString(SEND_LOG_VER, this.sendLogVer);
	}

	public void setSearchWordTime(String searchWordTime) {
		this.searchWordTime = searchWordTime;
		saveString(SERACHWORD_TIME, searchWordTime);
	}

	public String getQqToken() {
		return qqToken;
	}

	public void setDownLoadNotice(String downLoadNotice) {
		this.downLoadNotice = downLoadNotice;
		saveString(DOWN_LOAD_NOTICE, this.downLoadNotice);
	}

	public String getQqExpiresIn() {
		return qqExpiresIn;
	}

	public void setBuyUserName(String buyUserName) {
		this.buyUserName = buyUserName;
		saveString(BUY_USER_NAME, this.buyUserName);
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	/**
	 * The raw value is stored as given; the fallback to the default window happens only in
	 * getNotifyTime.
	 */
	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
		saveString(NOTIFY_TIME, this.notifyTime);
	}

	public String getCikuMd5() {
		return cikuMd5;
	}

	public boolean isShowQuickSearch() {
		return showQuickSearch;
	}

	public void setProgressTableId(String progressTableId) {
		this.progressTableId = progressTableId;
		this.saveString(PROGRESS_TABLE_ID, this.progressTableId);
	}

	/**
	 * After loading, an unset key returns the bundled resource text rather than the ""
	 * initializer.
	 */
	public String getServicePhone() {
		return servicePhone;
	}

}
