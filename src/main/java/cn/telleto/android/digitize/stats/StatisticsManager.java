/*
 * Singleton that buffers statistics events and word logs in memory and hands saving, uploading and
 * break reporting to background threads. Before starting ClearTask, UploadTask, LogWriteTask,
 * UploadLogTask or SendBreakTask it sets the matching busy flag, and that task resets it when
 * done. While a flag is set, logEvent and recordLog put new entries in a temporary buffer that the
 * next call folds back into the main one. Statistics pass through the database under
 * "statistics_db_lock", word logs through preferences under "log_rw_lock".
 */
package cn.telleto.android.digitize.stats;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.HttpUtil;
import cn.telleto.android.digitize.contentprovider.SearchRequest;
import cn.telleto.android.digitize.parser.JsonUtil;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.NetworkUtil;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;
import cn.telleto.android.digitize.util.URLFactory;
import cn.telleto.android.digitize.word.PathResolver;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Collects usage statistics and word logs, buffers them and uploads them in the background.
 */
public class StatisticsManager {
    private static StatisticsManager instance = null;
    AppPreferences settings = null;
    /**
     * Events keyed by server time in milliseconds, so an event in the same millisecond as another
     * replaces it; ClearTask and MergeTask save them, UploadTask removes the ones it sent.
     */
    HashMap<Long, String> statsBuffer = new HashMap<Long, String>();
    /**
     * Receives events while statsUploading is set; merged back by the next logEvent that finds the
     * flag clear, or by MergeTask.
     */
    HashMap<Long, String> tempStatsBuffer = new HashMap<Long, String>();
    /**
     * Set while ClearTask or UploadTask runs.
     */
    boolean statsUploading = false;
    /**
     * Set only by uploadStats and cleared by UploadTask; it stops tryUploadStats from starting
     * another upload meanwhile.
     */
    boolean statsSyncing = false;
    SharedPreferences logPrefs = null;
    boolean logWriting = false;
    boolean logUploading = false;
    /**
     * Pending word logs as "path=msg=type", keyed by local time in milliseconds.
     */
    HashMap<Long, String> logBuffer = new HashMap<Long, String>();
    /**
     * Receives logs while logWriting is set; folded into logBuffer by the next recordLog that
     * finds the flag clear.
     */
    private HashMap<Long, String> tempLogBuffer = new HashMap<Long, String>();
    SharedPreferences breakPrefs = null;
    boolean breakSending = false;
    String breakMsgKey = "BREAK_MSG";
    /**
     * Set by SyncUserTask while it posts request logs; other SyncUserTask threads skip the upload
     * while it is true.
     */
    boolean userSyncing = false;
    private Context appContext;

    private StatisticsManager() {
        appContext = DigitizeApplication.getContext();
        settings = AppPreferences.getInstance();
        userSyncing = false;
    }

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * Groups records by getKey into one JSON object mapping each key to an array of {user, data}
     * objects; keys "a","a","b" give {"a":[r1,r2],"b":[r3]}. Returns true only if the reply parses
     * to an object whose status is "OK"; any exception yields false.
     */
    boolean postRecords(List<SearchRequest> records) {
        boolean result = false;
        try {
            HashMap<String, JSONArray> groupedRecords = new HashMap<String, JSONArray>();
            for (int i = 0; i < records.size(); i++) {
                SearchRequest record = records.get(i);
                JSONObject json = new JSONObject();
                json.put("user", record.getScode());
                json.put("data", record.getUwid());
                String key = record.getKey();
                JSONArray arr = groupedRecords.get(key);
                if (arr == null) {
                    arr = new JSONArray();
                    arr.put(json);
                    groupedRecords.put(key, arr);
                } else {
                    arr.put(json);
                }
            }
            JSONObject data = new JSONObject();
            for (String key : groupedRecords.keySet()) {
                data.put(key, groupedRecords.get(key));
            }
            String requestData = data.toString();
            if (!StringTool.isEmpty(requestData)) {
                String params = URLFactory.dataUrl(requestData, 3);
                String s = HttpUtil.postFormEncoded("http://api.stats.example/tongji.php?", params, false);
                if (!StringTool.isEmpty(s)) {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(s).nextValue();
                    result = jsonObject.has("status") ? "OK".equals(JsonUtil.getString(jsonObject, "status")) : false;
                }
            }
        } catch (Exception e) {
            Logger.error("StatisticsUtil", e);
            result = false;
        }
        return result;
    }

    void tryUploadStats(boolean isMerge) {
        if (!this.statsSyncing) {
            long time = System.currentTimeMillis();
            // With isMerge false an upload needs the gap to have passed: last send 1,000,000 and
            // gap 600,000 allow it from 1,600,000 on; a network connection is needed either way.
            if ((isMerge || (settings.getLastSendStatisticsTime() + settings.getSendLogGap() <= time)) && NetworkUtil.isNetworkConnected()) {
                uploadStats();
            }
        }
    }

    private void mergeBuffers() {
        (new MergeTask(this)).start();
    }

    private void sendBreak(String msg) {
        (new SendBreakTask(this, msg)).start();
    }

    private void clearStats() {
        (new ClearTask(this)).start();
    }

    private void uploadStats() {
        statsSyncing = true;
        statsUploading = true;
        (new UploadTask(this)).start();
    }

    /**
     * Synchronized on the manager, as MergeTask's merge is, so the two never interleave on the
     * buffers.
     */
    public synchronized void logEvent(String msg) {
        Logger.debug("StatisticsUtil", msg);
        long current = TimeUtil.getServerTimeMillis();
        if (this.statsUploading) {
            tempStatsBuffer.put(current, msg);
        } else {
            if (tempStatsBuffer.size() > 0) {
                statsBuffer.putAll(tempStatsBuffer);
                tempStatsBuffer.clear();
            }
            statsBuffer.put(current, msg);
            // The tenth buffered event starts ClearTask; the flag is set first so events logged
            // while it saves go to tempStatsBuffer.
            if (statsBuffer.size() >= 10) {
                statsUploading = true;
                clearStats();
            }
        }
        // Quitting or breaking the app forces a merge, save and upload of everything buffered.
        if ("app_quit".equals(msg) || "app_break".equals(msg)) {
            mergeBuffers();
        }
        if (appContext != null) {
            com.a.a.f.a(appContext, msg);
        }
    }

    public void syncUser(String path, int type) {
        new SyncUserTask(this, path, type).start();
    }

    /**
     * A log is kept only when msg, the resolved path and type are all non-empty and sending is
     * enabled; msg is cut to 200 characters.
     */
    public void recordLog(final String code, String msg, String type) {
        Logger.error("StatisticsUtil", "word = " + code);
        Logger.error("StatisticsUtil", "msg = " + msg);
        Logger.error("StatisticsUtil", "type = " + type);
        if (!StringTool.isEmpty(msg)) {
            if (msg.length() > 200) {
                msg = msg.substring(0, 200);
            }
            final String path = PathResolver.getPath(code);
            if (!StringTool.isEmpty(path)) {
                if (!StringTool.isEmpty(type)) {
                    if (this.settings != null && this.settings.isSendLog()) {
                        String logType = this.settings.getSendLogType();
                        if (StringTool.isEmpty(logType)) {
                            return;
                        }
                        boolean isRecord = false;
                        if ("all".equals(logType)) {
                            isRecord = true;
                        } else if (logType.contains(type)) {
                            isRecord = true;
                        }
                        if (isRecord) {
                            long current = System.currentTimeMillis();
                            String log = path + "=" + msg + "=" + type;
                            if (this.logWriting) {
                                this.tempLogBuffer.put(current, log);
                            } else {
                                if (this.tempLogBuffer.size() > 0) {
                                    this.logBuffer.putAll(this.tempLogBuffer);
                                    this.tempLogBuffer.clear();
                                }
                                this.logBuffer.put(current, log);
                                // The tenth buffered log starts LogWriteTask.
                                if (this.logBuffer.size() >= 10) {
                                    this.flushLogs();
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    public void tryUploadLogs(boolean isMerge) {
        if (!this.logUploading) {
            long time = System.currentTimeMillis();
            // Same time gate as tryUploadStats, using the statistics send time and gap, plus the
            // send-log setting.
            if ((isMerge || (this.settings.getLastSendStatisticsTime() + this.settings.getSendLogGap() <= time))
                    && NetworkUtil.isNetworkConnected() && this.settings.isSendLog() && NetworkUtil.isNetworkConnected()) {
                this.uploadLogs();
            }
        }
    }

    private void uploadLogs() {
        this.logUploading = true;
        (new UploadLogTask(this)).start();
    }

    /**
     * logWriting is set before the thread starts, so recordLog diverts new logs to tempLogBuffer
     * at once.
     */
    public void flushLogs() {
        this.logWriting = true;
        (new LogWriteTask(this)).start();
    }

    /**
     * Does nothing while a send is running. A non-empty message is stored before sending so it
     * survives a failed attempt; a send starts only when a message exists and the network is
     * connected.
     */
    public void sendBreakMessage(String msg) {
        if (!this.breakSending) {
            if (this.breakPrefs == null) {
                this.breakPrefs = DigitizeApplication.getContext().getSharedPreferences("kj_ecyx_break", 0);
            }
            // An empty message resends the one saved earlier
            if (StringTool.isEmpty(msg)) {
                msg = this.breakPrefs.getString(this.breakMsgKey, "");
            } else {
                SharedPreferences.Editor editor = this.breakPrefs.edit();
                editor.putString(this.breakMsgKey, msg);
                editor.commit();
            }
            if (!StringTool.isEmpty(msg) && NetworkUtil.isNetworkConnected()) {
                this.breakSending = true;
                this.sendBreak(msg);
            }
        }
    }
}
