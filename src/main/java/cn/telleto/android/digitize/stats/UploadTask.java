/*
 * Builds one payload from the statistics saved in the database plus the events still in the
 * manager's buffer, posts it, and on a status of "OK" deletes the saved rows and drops the sent
 * events from the buffer. All of it, the network call included, runs under "statistics_db_lock",
 * so the database calls of ClearTask, MergeTask and SyncUserTask wait until it ends. Each return
 * and the exception path reset statsUploading and statsSyncing, which uploadStats set before
 * starting the thread.
 */
package cn.telleto.android.digitize.stats;

import cn.telleto.android.digitize.business.HttpUtil;
import cn.telleto.android.digitize.cache.StatisticsDao;
import cn.telleto.android.digitize.parser.JsonUtil;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;
import cn.telleto.android.digitize.util.URLFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

class UploadTask extends Thread {
    final StatisticsManager manager;

    UploadTask(StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String data;
        synchronized ("statistics_db_lock") {
            try {
                // Server time is read once; only buffered events stamped before it are sent.
                long now = TimeUtil.getServerTimeMillis();
                data = StatisticsDao.getStatisticsData();
                boolean appended = false;
                long storedTime = 0L;
                // Stored data ends with ",<timestamp>"
                if (!StringTool.isEmpty(data)) {
                    int lastComma = data.lastIndexOf(",");
                    // Stored "a|900,b|950,1200" yields storedTime 1200 and data "a|900,b|950".
                    storedTime = Long.parseLong(data.substring(lastComma + 1));
                    data = data.substring(0, lastComma);
                }

                if (StringTool.isEmpty(data)) {
                    data = "";
                }

                StringBuffer buffer = new StringBuffer();
                ArrayList sentKeys = new ArrayList();
                Iterator iterator;
                Long timeKey;
                String event;
                if (this.manager.statsBuffer.size() > 0) {
                    for (iterator = this.manager.statsBuffer.keySet().iterator(); iterator.hasNext(); ) {
                        timeKey = (Long) iterator.next();
                        event = this.manager.statsBuffer.get(timeKey);
                        // Events at or after now stay in the buffer for a later upload.
                        if (timeKey < now && event != null) {
                            buffer.append(event).append("|").append(timeKey).append(",");
                            sentKeys.add(timeKey);
                        }
                    }

                    // With no stored data the trailing comma is cut; otherwise buffered events go
                    // first and that comma separates them, so "c|1000," and "a|900" give
                    // "c|1000,a|900".
                    if (buffer.length() > 0) {
                        if (StringTool.isEmpty(data)) {
                            data = data + buffer.substring(0, buffer.length() - 1);
                            appended = true;
                        } else {
                            data = buffer.toString() + data;
                            appended = true;
                        }
                    }
                }

                if (StringTool.isEmpty(data)) {
                    this.manager.statsUploading = false;
                    this.manager.statsSyncing = false;
                    return;
                }

                String params = URLFactory.dataUrl(data, 1);
                String response = HttpUtil.postForm("http://api.stats.example/tongji.php?", params);
                if (StringTool.isEmpty(response)) {
                    this.manager.statsUploading = false;
                    this.manager.statsSyncing = false;
                    return;
                }

                JSONObject json = (JSONObject) (new JSONTokener(response)).nextValue();
                if (!json.has("status")) {
                    this.manager.statsUploading = false;
                    this.manager.statsSyncing = false;
                    return;
                }

                boolean failed = !"OK".equals(JsonUtil.getString(json, "status"));
                if (failed) {
                    this.manager.statsUploading = false;
                    this.manager.statsSyncing = false;
                    return;
                }

                boolean deleted;
                // Rows are deleted only when stored data was read, and the send time advances only
                // if that delete succeeded; sending buffered events alone leaves it unchanged.
                if (storedTime > 0L) {
                    deleted = StatisticsDao.deleteStatisticsBefore(storedTime);
                    if (deleted) {
                        this.manager.settings.setLastSendStatisticsTime(now);
                    }
                }

                // Only the keys placed in the payload are removed; other buffered events stay.
                if (appended && sentKeys.size() > 0) {
                    iterator = sentKeys.iterator();

                    while (iterator.hasNext()) {
                        timeKey = (Long) iterator.next();
                        this.manager.statsBuffer.remove(timeKey);
                    }
                }
            } catch (Exception e) {
                Logger.debug("StatisticsUtil", e);
            }

            // Reached after success or an exception; clearing both flags lets new events reach
            // statsBuffer and allows the next upload.
            this.manager.statsUploading = false;
            this.manager.statsSyncing = false;
        }
    }
}
