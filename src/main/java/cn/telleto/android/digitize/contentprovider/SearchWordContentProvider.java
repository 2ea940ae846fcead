/*
 * Serves requests from other apps through insert on this provider's authority. Each request must
 * carry the SDK parameters and a token equal to the MD5 of a fixed prefix, this app's package name
 * and a caller-supplied random string; the URI path then picks word lookup, pronunciation lookup,
 * playback, adding a word to a vocabulary book, the word detail screen or an app launch. Replies
 * are the request uri with "/" and a payload appended, such as JSON, a file path, "0" or "1"; a
 * null uri means failure or no result. Purchase status and TrialLimit gate sound and book access,
 * and the provider acts as AudioPlayer's callback so that a completed play counts against the
 * daily limit.
 */
package cn.telleto.android.digitize.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.activity.WordDetailActivity;
import cn.telleto.android.digitize.app.AppInitializer;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.HttpUtil;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.LocalSoundManager;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.AudioPlayer;
import cn.telleto.android.digitize.util.BitmapUtils;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.HtmlTextUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.PlaybackCallback;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TrialLimit;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.util.VersionControl;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchWordContentProvider extends ContentProvider implements PlaybackCallback {

    /**
     * Maps each request path under AUTHORITY to one of the six codes below; any other path matches
     * NO_MATCH, and insert then returns null.
     */
    private static final UriMatcher uriMatcher;
    private static final String LOG_TAG = "SearchWordContentProvider";
    private static final String AUTHORITY = "cn.telleto.android.digitize.kj_ecyx.contentprovider_searchword";
    /**
     * For paths 1 to 4 the same code is also passed to logSdkAccess as the request type.
     */
    private static final int URI_HAICI_SDK_ADD_SCB = 1;
    private static final int URI_HAICI_SDK_SEARCH_WORD = 2;
    private static final int URI_HAICI_SDK_SEARCH_SOUND = 3;
    private static final int URI_HAICI_SDK_PLAY_SOUND = 4;
    private static final int URI_HAICI_SDK_LOOK_DETAIL = 5;
    private static final int URI_HAICI_SDK_OPEN_APP = 6;

    /**
     * onCreate fills these two names, and buildSearchResult refills them if they are empty at
     * request time; appName also prefixes the log lines.
     */
    private String packageName = null;
    private String appName = null;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "add_scb", URI_HAICI_SDK_ADD_SCB);
        uriMatcher.addURI(AUTHORITY, "search_word", URI_HAICI_SDK_SEARCH_WORD);
        uriMatcher.addURI(AUTHORITY, "search_sound", URI_HAICI_SDK_SEARCH_SOUND);
        uriMatcher.addURI(AUTHORITY, "play_sound", URI_HAICI_SDK_PLAY_SOUND);
        uriMatcher.addURI(AUTHORITY, "look_detail", URI_HAICI_SDK_LOOK_DETAIL);
        uriMatcher.addURI(AUTHORITY, "open_app", URI_HAICI_SDK_OPEN_APP);
    }

    /**
     * Only insert carries requests; delete, update, query and getType are no-ops that return 0 or
     * null for every uri.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * 版本号变化时打开StartActivity。
     */
    private Uri openStartActivity() {
        // The launch happens only when the stored version code differs from the running one; both
        // branches return null, so the caller always gets a null result.
        int lastVersion = AppPreferences.getInstance().getVersionCode();
        int currentVersion = VersionControl.getVersionCode();
        if (lastVersion != currentVersion) {
            Intent intent = new Intent(getContext(), StartActivity.class);
            // NEW_TASK is required because a provider's context is not an Activity, and Android
            // rejects startActivity from such a context without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            return null;
        }
        return null;
    }

    private Uri searchWord(Uri uri, ContentValues values) {
        Logger.log(LOG_TAG, appName + " - 查词" + ": uri = " + uri.toString());
        
        Uri result = null;
        
        // The dictionary must be loaded before findWord in buildSearchResult can return anything.
        DictionaryManager.getInstance().ensureLoaded();
        
        // An empty search_key gives a null uri, although ensureLoaded has already run by then.
        String key = values.getAsString("search_key");
        if (!StringTool.isEmpty(key)) {
            String json = buildSearchResult(key, values);
            if (!StringTool.isEmpty(json)) {
                // The JSON text becomes an extra path segment, e.g.
                // .../search_word/{"uwid":...,"key":...}, and the caller reads it back from the
                // returned uri.
                result = Uri.parse(uri.toString() + "/" + json);
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }
    /**
     * Returns the lowercase hex MD5 of str's bytes; an empty input or any digest failure returns
     * str unchanged, so the result is not always 32 hex characters.
     */
    public static String md5(String str) {   
        byte[] digest = null;   
        if(StringTool.isEmpty(str)) {
            return str;
        }
        try {   
            MessageDigest md = MessageDigest.getInstance("MD5");   
            // getBytes() uses the platform default charset, so the caller must hash the same bytes
            // for tokens to match.
            digest = md.digest(str.getBytes());
            str = toHex(digest);
        } catch (Exception e) {   
            return str;
        }
        return str;
    }
    
    private String buildSearchResult(String key, ContentValues values) {

        // Returns null when the word, its uwid or its definition is missing, and insert turns that
        // into a null uri.
        WordInfo wordInfo = DictionaryManager.getInstance().findWord(key);
        
        if (wordInfo == null) {
            Logger.log(LOG_TAG, "词库包查词失败");
            return null;
        }
        
        String uwid = wordInfo.getUwid();
        if (StringTool.isEmpty(uwid)) {
            Logger.log(LOG_TAG, "查词uwid不存在");
            return null;
        }
        
        // getAsInteger yields null for a missing or unconvertible value, and unboxing that null
        // throws, so the catch keeps the defaults of 2 and 5.
        int minLen = 2;
        try {
            minLen = values.getAsInteger("search_define_length_min");
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            Logger.log(LOG_TAG, "无权限时，获得最短释义失败");
        }
        
        int maxLen = 5;
        try {
            maxLen = values.getAsInteger("search_define_length_max");
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            Logger.log(LOG_TAG, "无权限时，获得最长释义失败");
        }
        
        // Any non-empty value other than "0" makes the reply carry add_scb; "0" or a missing value
        // makes it carry not_scb=1 instead.
        String sInScb     = "0";                 // 默认不显示生词本状态
        try {
            sInScb = values.getAsString("search_in_scb");
            if(StringTool.isEmpty(sInScb))
            {
                sInScb = "0";
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
        }
        Logger.log(LOG_TAG, "search_in_scb = " + sInScb);
        Logger.log(LOG_TAG, "minLength = " + minLen);
        Logger.log(LOG_TAG, "maxLength = " + maxLen);

        String code = wordInfo.getAudioKey();
        
        String definition = wordInfo.getDefinition();
        if (StringTool.isEmpty(definition)) {
            Logger.log(LOG_TAG, "查词define不存在");
            return null;
        }
        
        try {
            JSONObject json = new JSONObject();
            json.put("uwid", uwid);
            json.put("key", key);
            
            // The decision depends only on two fixed product strings; the image branch puts a
            // base64 PNG under define_image and falls back to the text branch when rendering
            // yields nothing.
            boolean enabled = isDefineImageEnabled(definition);
            if (enabled) {
                String img = renderDefineImage(definition, true, minLen, maxLen, values);
                if (!StringTool.isEmpty(img)) {
                    json.put("define_image", img);
                    Logger.log(LOG_TAG, "释义使用图片");
                } else {
                    JSONArray defArray = new JSONArray();
                    // raw is true here, so truncateDefine returns the definition unchanged, markup
                    // included, and minLen and maxLen do not shorten it.
                    String sdef = truncateDefine(definition, true, minLen, maxLen);
                    defArray.put(sdef);
                    json.put("def", defArray);
                    Logger.log(LOG_TAG, "释义使用文本");
                }
            } else {
                JSONArray defArray = new JSONArray();
                String sdef = truncateDefine(definition, true, minLen, maxLen);
                defArray.put(sdef);
                json.put("def", defArray);
                Logger.log(LOG_TAG, "释义使用文本");
            }
            
            // scode appears only when the word has an audio key; callers pass it back as
            // search_scode to search_sound.
            if (!StringTool.isEmpty(code)) {
                json.put("scode", code);
            }
            //检测包名是否存在
            if(StringTool.isEmpty(packageName)) packageName = getContext().getPackageName();
            json.put("package_name", packageName);
            //应用名
            if(StringTool.isEmpty(appName)) appName = getContext().getResources().getString(R.string.app_name);
            json.put("app_name", appName);
            //返回有权限标志 authority=1
            json.put("authority", "1");
            //根据查词接口传参，决定是否需要返回
            if("0".equals(sInScb) == false)
            {
                //添加入生词本标志
                if(isInScb(uwid)) {
                    json.put("add_scb", "1");
                } else {
                    json.put("add_scb", "0");
                }
            }
            //不返回是否在生词本标志 not_scb=1
            else
            {
                json.put("not_scb", "1");
            }
            
            return json.toString();
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            Logger.log(LOG_TAG, "查词发生异常");
            return null;
        }
    }
    
    private boolean isInScb(String uwid) {
        AccountInfo user = UserDao.getUserInfo();
        return StudyDao.existsCategoryMap(uwid, user != null ? user.uid : "0");
    }

    /**
     * Downloads into the sound directory under fileName and returns null when that directory is
     * unavailable; otherwise it returns HttpUtil's result, which searchSound treats as a path or
     * as empty on failure.
     */
    private String downloadSound(String key, String fileName) {
        String cacheDir = FileUtils.getSoundDir();
        if (cacheDir == null) {
            return null;
        }
        String newFile = cacheDir + fileName;
        String url = URLFactory.audioUrl(key, fileName);
        return HttpUtil.downloadFile(url, newFile);
    }
    
    private Uri searchSound(Uri uri, ContentValues values) {
        Logger.log(LOG_TAG, appName + " - 发音" + ": uri = " + uri.toString());
        
        Uri result = null;
        String uwid = values.getAsString("search_uwid");
        String key = values.getAsString("search_key");
        String code = values.getAsString("search_scode");
        // uwid, key and scode are all required; the key is stripped of markup before it names the
        // file and builds the download URL.
        if (!StringTool.isEmpty(uwid) && !StringTool.isEmpty(key) && !StringTool.isEmpty(code)) {
            String tKey = HtmlTextUtils.stripMarkup(key);
            // The flag on the uwid picks the "z" or "u" sound type, which feeds both the file name
            // and the local lookup.
            String type = StringTool.checkFlag(uwid) ? "z" : "u";
            String fileName = StringTool.getSoundId(code, tKey, type);
            // 判断发音机会
            String fullPath = null;
            // Three outcomes reach the caller: a local or downloaded file path, "0" when sound is
            // not allowed, or a null uri when neither copy can be obtained. This check does not
            // count a use; onPlayCompleted does.
            boolean has = hasSoundPermission(fileName);
            if (has) {
                fullPath = LocalSoundManager.getInstance().lookupSound(fileName, type);
                if (StringTool.isEmpty(fullPath)) {
                    Logger.log(LOG_TAG, appName + "- 网络发音");
                    fullPath = downloadSound(tKey, fileName);
                } else {
                    Logger.log(LOG_TAG, appName + "- 缓存发音");
                }
                if (StringTool.isEmpty(fullPath)) {
                    fullPath = null;
                }
            } else {
                // 没有权限
                Logger.log(LOG_TAG, appName + "- 无发音权限");
                // "0" is a marker, not a path, telling the caller that sound is not allowed right
                // now.
                fullPath = "0";
            }
            if(fullPath != null) {
                result = Uri.parse(uri.toString() + "/" + fullPath);
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    private boolean hasSoundPermission(String fileName) {
        boolean isBuy = hasUserAccess();
        // TrialLimit decides from the purchase flag and the sound file name.
        return TrialLimit.canQueryToday(isBuy, fileName);
    }
    
    private boolean hasUserAccess() {
        AccountInfo user = UserDao.getUserInfo();
        String orderId = UserDao.getOrderId();
        // && binds tighter than ||, so access is granted for a stored user with isBuy == 1, or for
        // any non-empty stored order id even when no user is stored.
        return user != null && user.isBuy == 1 || !TextUtils.isEmpty(orderId);
    }
    
    private Uri playSound(Uri uri, ContentValues values) {
        Logger.log(LOG_TAG, appName + "- 播放发音" + ": uri = " + uri.toString());
        
        // The path must be non-empty, must exist and, after normalization, must start with the
        // sound directory; a path such as <sounddir>/../x normalizes outside it and is not played.
        // The request always returns null.
        String fullPath = values.getAsString("sound_file_path");
        // 只播放声音目录里的文件（播放出错时会删掉该文件）
        if (!StringTool.isEmpty(fullPath) && FileUtils.fileExists(fullPath)
                && new File(fullPath).toPath().normalize().startsWith(new File(FileUtils.getSoundDir()).toPath())) {
            // AudioPlayer reports back to this provider, so onPlayCompleted counts the play and
            // onPlayError deletes the file.
            AudioPlayer.play(fullPath, this);
        }
        
        return null;
    }

    private Uri openAppMain() {

        // Opens the main screen; the result is always null.
        AppInitializer.startMain(getContext(), false);
        return null;
    }
    
    private Uri addWordToScb(Uri uri, ContentValues values) {
        Logger.log(LOG_TAG, appName + " - 添加单词到生词本" + ": uri = " + uri.toString());
        
        Uri result = null;
        String uwid = values.getAsString("search_uwid");
        // 添加单词
        WordInfo wordInfo = DictionaryManager.getInstance().findWordByUwid(uwid);
        if (wordInfo == null) {
            return null;
        }
        
        // Stays "0" when checkScbPermission refuses, so a refused request still gets a non-null
        // uri ending in /0; "1" means the word is in the book.
        String success = "0";
        boolean isOpen = checkScbPermission(uwid); // 判断是否允许收藏单词
        if (isOpen) {
            AccountInfo user = UserDao.getUserInfo();
            String uid = null;
            if(user != null) {
                uid = user.uid;
            }
            List<CategoryInfo> groups = null;
            // With a uid only that user's categories are listed; without one all categories are
            // listed, and a newly created book is owned by uid "0".
            if (!StringTool.isEmpty(uid)) {
                groups = StudyDao.listCategories(uid,
                        false, false);
            } else {
                uid = "0";
                groups = StudyDao.listAllCategories();
            }

            CategoryInfo category = null;
            // The first category returned is the target book; when none come back, a default book
            // with a fixed name is created.
            if (groups != null && groups.size() != 0) {
                // 默认使用第一个分组
                category = groups.get(0);
            } else {
                // 分组为空
                boolean exists = StudyDao.existsCategoryByName(uid,
                        "生词本1");
                // If no categories came back but a book with that name exists, category stays null
                // and the request returns null.
                if (!exists) {
                    // The stored id goes to the new book, and after a successful save the stored
                    // value drops by one so the next created book gets another id, e.g. 7 is used
                    // and 6 is stored.
                    int groupId = AppPreferences.getInstance()
                            .getDefaultIdForCreate();
                    category = new CategoryInfo();
                    category.setGroupId(groupId);
                    category.setName("生词本1");
                    category.setUserId(uid);
                    category.setVersion("0");
                    category.setUpdateTime(StringTool.getCurrentTime());
                    category.setWordCount(0);
                    category.setNewCount(0);
                    category.setStatus(1);
                    // Each book gets its own word table, named "scb" plus the creation time in
                    // milliseconds.
                    category.setTableName("scb" + System.currentTimeMillis());
                    boolean ok = StudyDao.saveCategory(category);
                    if (ok) {
                        AppPreferences.getInstance()
                                .setDefaultIdForCreate(groupId - 1);
                    } else {
                        category = null;
                    }
                }
            }
            
            if (category == null) {
                return null;
            }
            
            // A word already in the table counts as success without a second write, so repeated
            // adds give the same "1".
            boolean hasExists = StudyDao.containsUwid(category.getTableName(),
                    wordInfo.getUwid());
            if(hasExists) {
                success = "1";
            } else {
                // New entries start at familiarity 1 and type 1, with creation time equal to
                // update time, and belong to the book's user and group.
                MemoItem mi = wordInfo.resolveMemoEntry();
                mi.setFamiliarity(1);
                mi.setUpdateTime(StringTool.getCurrentTime());
                mi.setCreateTime(mi.getUpdateTime());
                mi.setType(1);
                mi.setUserId(category.getUserId());
                mi.setCategoryId(category.getGroupId());
                boolean ok = StudyDao.saveMemoToTable(mi,
                        category.getTableName());
                if (ok) {
                    success = "1";
                } else {
                    // null here becomes a null uri, unlike the "0" of a refused request.
                    success = null;
                }
            }
            
            if(success == null) {
                return null;
            }
        }

        result = Uri.parse(uri.toString() + "/" + success);
        return result;
    }

    private void startCidThread() {
        // The cid is fetched on a separate thread only while URLFactory has none; insert calls
        // this before any validation, so even rejected requests can start it.
        String cid = URLFactory.getCid();
        if (StringTool.isEmpty(cid)) {
            Thread thread = new Thread(new CidFetcher(this));
            thread.start();
        }
    }

    private Uri openApp(Uri uri, ContentValues values) {
        Logger.log(LOG_TAG, appName +  "- 打开app" + ": uri = " + uri.toString());
        Uri result = null;
        // A missing or unconvertible open_app_type keeps the default 2, the main screen; 1 opens
        // StartActivity only on a version change, and every branch yields null.
        int type = 2;
        try {
            type = values.getAsInteger("open_app_type");
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
        }
        
        switch(type) {
        case 1:
            result = openStartActivity();
            break;
        case 2:
            result = openAppMain();
            break;
        default:
            result = null;
            break;
        }
        
        return result;
    }
    
    private Uri openWordDetail(Uri uri, ContentValues values) {
        Logger.log(LOG_TAG, appName + "- 查看单词详细释义" + ": uri = " + uri.toString());
        String key = values.getAsString("search_key");
        String uwid = values.getAsString("search_uwid");
        Uri result = null;
        // An empty uwid becomes null so the detail screen is opened by search_key; a present uwid
        // takes priority over the key.
        if(StringTool.isEmpty(uwid)) {
            uwid = null;
        }
        String q = StringTool.isEmpty(uwid) ? key : uwid;
        Logger.log(LOG_TAG, appName + "- 查看单词详细释义" + ": search_key = " + key);
        Context context = getContext();
        Intent intent = new Intent(context, WordDetailActivity.class);
        // The extras mark the launch as an SDK request with no search title and no quick search;
        // the screen opens in a new task and the request returns null.
        intent.putExtra("extra_sdk", true);
        intent.putExtra("extra_mode", false);
        intent.putExtra("extra_search_key", q);
        intent.putExtra("extra_show_search_title", false);
        intent.putExtra("extra_quick_search", false);
        intent.setClass(context, WordDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        startCidThread();

        Uri result = null;

        // A null uri or values rejects the request, though startCidThread has already run.
        if (null == uri || null == values) {
            Logger.log(LOG_TAG, appName + ": 请求参数为空");
            return null;
        }

        // 取出参数
        String sdkId = values.getAsString("haici_sdk_id");
        String ver = values.getAsString("haici_sdk_version");
        // The sub id is optional; the other five values must be non-empty or the request is
        // rejected.
        String sdkSubId = values.getAsString("haici_sdk_sub_id");
        String deviceId = values.getAsString("haici_sdk_deviceId");
        String token = values.getAsString("search_token");
        String randomStr = values.getAsString("search_random");

        // 验证参数合法性
        if (StringTool.isEmpty(sdkId) || StringTool.isEmpty(ver)
                || StringTool.isEmpty(deviceId) || StringTool.isEmpty(token) || StringTool.isEmpty(randomStr)) {
            Logger.log(LOG_TAG, appName + ": 请求参数错误");
            return null;
        }

        //校验token-start
        randomStr = "GNVZIRWRVYFUQIOASNOWGNJUHSKSLPHD" + getContext().getPackageName() + randomStr;
        String tokenMd5 = md5(randomStr);
        boolean isRight = token.equals(tokenMd5);//校验token是否合法
        if (isRight == false) {
            Logger.log(LOG_TAG, appName + ": 请求token校验失败");
            return null;
        }
        //校验token-end
        
        switch (uriMatcher.match(uri)) {
        // Codes 1 to 4 log the access with their code before handling; look_detail and open_app
        // are not logged, and an unmatched path returns null.
        case URI_HAICI_SDK_ADD_SCB:
            logSdkAccess(sdkId, ver, sdkSubId, deviceId, 1);//记录sdk访问log
            result = addWordToScb(uri, values);
            break;
        case URI_HAICI_SDK_SEARCH_WORD:
            logSdkAccess(sdkId, ver, sdkSubId, deviceId, 2);//记录sdk访问log
            result = searchWord(uri, values);
            break;
        case URI_HAICI_SDK_SEARCH_SOUND:
            logSdkAccess(sdkId, ver, sdkSubId, deviceId, 3);//记录sdk访问log
            result = searchSound(uri, values);
            break;
        case URI_HAICI_SDK_PLAY_SOUND:
            logSdkAccess(sdkId, ver, sdkSubId, deviceId, 4);//记录sdk访问log
            result = playSound(uri, values);
            break;
        case URI_HAICI_SDK_LOOK_DETAIL:
            result = openWordDetail(uri, values);
            break;
        case URI_HAICI_SDK_OPEN_APP:
            result = openApp(uri, values);
            break;
        default:
            break;
        }
        
        return result;
    }

    @Override
    public boolean onCreate() {
        // Both names are cached here for log lines and replies.
        packageName = getContext().getPackageName();
        appName = getContext().getResources().getString(R.string.app_name);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public void onPlayStarted(String filePath, boolean isPlayBack) {
    }

    @Override
    public void onPlayCompleted(String filePath, boolean isPlayBack) {
        // Only the part after the last '/' is counted, e.g. /a/sounds/abc.mp3 counts abc.mp3; a
        // path with no '/' is not counted at all.
        int pos = filePath.lastIndexOf("/");
        if (pos != -1) {
            String fileName = filePath.substring(pos + 1);
            boolean isBuy = hasUserAccess();
            TrialLimit.incrementDailyCount(isBuy, fileName);
        }
    }

    @Override
    public void onPlayError(String filePath, boolean isPlayBack) {
        // Deleting the failed file means playSound's existence check rejects that path on later
        // requests.
        FileUtils.deleteFileOrDir(filePath);
    }
    
    /**
     * 截断释义文本，raw为true时原样返回
     */
    private String truncateDefine(String definition, boolean raw, int minLength, int maxLength) {

        String sdef = definition;

        // With minLength 2 and maxLength 5, after tags are stripped: "abcd" (length 4) becomes
        // "ab......", "abcdefgh" (8) becomes "abcde......", and "a" (1) stays as it is.
        if (!raw) {
            // The pattern removes tags whose character after '<' is not '>', such as <b> and </i>;
            // a bare "<>" is kept.
            sdef = sdef.replaceAll("<[^>].*?>", "");
            int len = sdef.length();
            if (len >= minLength && len <= maxLength) {
                sdef = sdef.substring(0, minLength) + "......";
            } else if(len > maxLength) {
                sdef = sdef.substring(0, maxLength) + "......";
            }
        }

        return sdef;
    }
    
    public Bitmap drawViewToBitmap(View view) {
        
        // Measuring with UNSPECIFIED lets the view take its natural size, the width set in
        // renderDefineImage and the height its text needs; layout must follow measure so the
        // drawing cache has non-zero bounds.
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }
    
    /**
     * 是否使用释义图片，仅hdlg_hyfylm产品使用
     */
    private boolean isDefineImageEnabled(String definition) {
        
        // The definition is only logged; the result comes from comparing two fixed product
        // strings.
        Logger.log(LOG_TAG, "define = " + definition);
        
        return "kj_ecyx".equals("hdlg_hyfylm");
    }
    
    private String renderDefineImage(
        String definition, boolean raw, 
        int minLength, int maxLength, 
        ContentValues values) {
        int width;
        try {
            // A missing width aborts rendering with null, and buildSearchResult then falls back to
            // text; size, color and line spacing have defaults.
            width = values.getAsInteger("search_define_width");
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            Logger.log(LOG_TAG, "查词有关图片的参数错误");
            if (StringTool.isEmpty((String) null)) {
                Logger.log(LOG_TAG, "生成图片失败");
            }
            return null;
        }
        
        int textSize = 14;
        try {
            textSize = values.getAsInteger("search_define_text_size");
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            Logger.log(LOG_TAG, "获取字体大小失败，使用默认字体大小");
        }
        
        int textColor = R.color.base_black;
        try {
            // Color.parseColor accepts strings such as "#333333" and throws on null or unknown
            // input, which keeps the default.
            textColor = Color.parseColor(values.getAsString("search_define_text_color"));
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            Logger.log(LOG_TAG, "获取字体颜色失败，使用默认字体颜色");
        }
                
        int textLineSpace = 12;
        try {
            textLineSpace = values.getAsInteger("search_define_text_line_space");
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            Logger.log(LOG_TAG, "获取文字行间距失败，使用默认文字行间距");
        }
        
        Logger.log(LOG_TAG, "视图宽度：" + width);
        Logger.log(LOG_TAG, "文本字体大小：" + textSize);
        Logger.log(LOG_TAG, "文本字体颜色：" + textColor);
        Logger.log(LOG_TAG, "文本行间距：" + textLineSpace);

        String imageStr = null;
        
        String sdef = truncateDefine(definition, raw, minLength, maxLength);

        TextView view = new TextView(getContext());
        view.setWidth(width);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        // setLineSpacing adds textLineSpace pixels between lines with multiplier 1.0, while
        // setTextSize reads its value as sp.
        view.setLineSpacing(textLineSpace, 1.0f);
        view.setTypeface(DigitizeApplication.getInstance().getTypeface());
        view.setText(Html.fromHtml(sdef));

        try {
            Bitmap bp = drawViewToBitmap(view);
            if(bp != null) {
                // A PNG copy is written to the picture directory under a fixed name and replaced
                // on each call; the save result is only logged and does not change the reply.
                String sdPath = FileUtils.getPictureDir() + "test.png";
                boolean saveResult = BitmapUtils.saveBitmap(bp, sdPath);
                if(saveResult == true) {
                    Logger.log(LOG_TAG, "图片保存成功");
                } else {
                    Logger.log(LOG_TAG, "图片保存失败");
                }
                // The reply carries the base64 text of the PNG bytes; the bitmap is recycled after
                // encoding, so it must not be used afterwards.
                byte[] bytes = BitmapUtils.toPngBytes(bp);
                if (bytes != null && bytes.length > 0) {
                    imageStr = Base64.encodeToString(bytes, Base64.DEFAULT);
                }
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                }
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
        }
        
        if (StringTool.isEmpty(imageStr)) {
            Logger.log(LOG_TAG, "生成图片失败");
        }
        
        return imageStr;
    }
    
    /**
     * Each byte becomes two zero-padded hex digits: 0x0a plus 0x100 gives "10a", and dropping the
     * first character leaves "0a".
     */
    private static String toHex(byte input[]) {   
           String output = "";   
        for(int i =0; i<input.length; i++)   
         output =output + Integer.toString((input[i]&0xff) +0x100, 16).substring(1);   
        return output;   
    }
   
    private static void logSdkAccess(String sdkId, String ver, String sdkSubId, String deviceId, int requestType) {
        Logger.log(LOG_TAG, "记录SDK访问log");
        Logger.log(LOG_TAG, "haici_sdk_version: " + ver);
        Logger.log(LOG_TAG, "haici_sdk_id: " + sdkId);
        Logger.log(LOG_TAG, "haici_sdk_sub_id: " + sdkSubId);
        Logger.log(LOG_TAG, "haici_sdk_deviceid: " + deviceId);
        Logger.log(LOG_TAG, "request_type: " + requestType);

        // Fields are joined as sdkId|deviceId|subId|version with empty slots for missing ones,
        // e.g. sdkId "a", deviceId "d", no sub id and version "3" give "a|d||3".
        StringBuffer sb = new StringBuffer();
        
        if(!StringTool.isEmpty(sdkId))
            sb.append(sdkId);
        sb.append("|");
        
        if(!StringTool.isEmpty(deviceId))
            sb.append(deviceId);
        sb.append("|");
        
        if(!StringTool.isEmpty(sdkSubId))
            sb.append(sdkSubId);
        sb.append("|");
        
        if(!StringTool.isEmpty(ver))
            sb.append(ver);
        
        StatisticsManager.getInstance().syncUser(sb.toString(), requestType);
    }

    private boolean checkScbPermission(String uwid) {
        
        final boolean isBuy = hasUserAccess();
        // A word already in the history passes without counting. Otherwise a buyer always passes
        // and a non-buyer passes according to TrialLimit; a passing word is counted once for today
        // and added to the history, so adding it again later is not counted.
        boolean exists = StudyDao.existsInHistory(uwid);

        if (!exists) {
            
            if (!isBuy) {
                exists = !TrialLimit.hasQueriesLeft(); // hasQueriesLeft()为true表示今日查词次数已达上限
            } else {
                exists = true;
            }
            
            if (exists) {
                TrialLimit.recordQueryToday();
                StudyDao.addDictionaryWordToHistory(uwid);
            }
        }

        return exists;
    }
}
