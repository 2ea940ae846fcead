/*
 * Uploads the word-log counters LogWriteTask stored in the "kj_ecyx_log" preferences, filtered by
 * the configured send-log type, and deletes the sent keys after the server answers with status
 * "OK". Holding "log_rw_lock" keeps it from overlapping a LogWriteTask on the same preferences.
 * The payload joins "key|value" pairs with commas, each value being "count|message|time".
 * logUploading is reset on every exit.
 */
package cn.telleto.android.digitize.stats;

import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.business.HttpUtil;
import cn.telleto.android.digitize.parser.JsonUtil;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONTokener;

class UploadLogTask extends Thread {
    final StatisticsManager manager;

    UploadLogTask(StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized ("log_rw_lock") {
            try {
                // "all" sends every stored key; any other value keeps only keys whose type it
                // contains.
                String logType = this.manager.settings.getSendLogType();

                if (this.manager.logPrefs == null) {
                    this.manager.logPrefs = DigitizeApplication.getContext().getSharedPreferences("kj_ecyx_log", 0);
                }

                // This key set drives both the payload and the later deletion.
                Map all = this.manager.logPrefs.getAll();
                StringBuffer buffer = new StringBuffer();
                Set keys = all.keySet();
                Iterator iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = null;
                    if ("all".equals(logType)) {
                        value = this.manager.logPrefs.getString(key, null);
                    } else {
                        // Keys look like "date|type_path"
                        int typeStart = key.indexOf("|");
                        int typeEnd = key.indexOf("_");
                        // Key "<yyyyMMdd>|net_p" gives type "net" between the first '|' and the
                        // first '_'; a key lacking either, or with '_' before '|', is skipped.
                        if (typeStart <= 0 || typeStart >= typeEnd || !logType.contains(key.substring(typeStart + 1, typeEnd))) {
                            iterator.remove(); // not uploaded, so not removed below
                            continue;
                        }

                        value = this.manager.logPrefs.getString(key, null);
                    }
                    if (!StringTool.isEmpty(value)) {
                        // Each kept pair becomes "key|count|message|time,"; the final comma is cut
                        // before sending.
                        buffer.append(key).append("|").append(value);
                        buffer.append(",");
                    }
                }

                // Nothing to send: the flag is reset and the stored counters stay.
                if (buffer == null || buffer.length() == 0) {
                    this.manager.logUploading = false;
                    return;
                }

                String params = URLFactory.dataUrl(buffer.substring(0, buffer.length() - 1), 2);
                String response = HttpUtil.postForm("http://api.stats.example/tongji.php?", params);
                if (StringTool.isEmpty(response)) {
                    this.manager.logUploading = false;
                    return;
                }

                JSONObject json = (JSONObject) (new JSONTokener(response)).nextValue();
                if (!json.has("status")) {
                    this.manager.logUploading = false;
                    return;
                }

                boolean failed = !"OK".equals(JsonUtil.getString(json, "status"));
                if (failed) {
                    this.manager.logUploading = false;
                    return;
                }

                // Only an "OK" status reaches this point, so an empty, unreadable or failed reply
                // keeps every counter for the next upload.
                this.manager.settings.setLastSendLogTime(System.currentTimeMillis());
                SharedPreferences.Editor editor = this.manager.logPrefs.edit();
                iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String sentKey = (String) iterator.next();
                    editor.remove(sentKey);
                    editor.commit();
                }
            } catch (Exception e) {
                Logger.debug("StatisticsUtil", e);
            }
        }

        // Reset outside the lock, so the exception path clears the flag too.
        this.manager.logUploading = false;
    }
}
