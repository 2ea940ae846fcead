/*
 * Records a request time for a path and type in the database, then, if no sync is running and six
 * hours have passed since the last successful send, posts all stored request logs through
 * postRecords and deletes them once the server accepts them. Each database call takes
 * "statistics_db_lock" on its own; the network post runs outside it.
 */
package cn.telleto.android.digitize.stats;

import cn.telleto.android.digitize.cache.StatisticsDao;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;

import java.util.List;

class SyncUserTask extends Thread {
    final int type;
    final String path;
    final StatisticsManager manager;

    SyncUserTask(StatisticsManager manager, String path, int type) {
        this.manager = manager;
        this.path = path;
        this.type = type;
    }

    @Override
    public void run() {
        synchronized ("statistics_db_lock") {
            StatisticsDao.saveRequestTime(this.path, this.type);
        }

        if (!this.manager.userSyncing) {
            long lastSendTime = this.manager.settings.getLastSendSdkLogTime();
            long now = TimeUtil.getLocalTimeMillis();
            // Upload at most once every six hours
            if (lastSendTime + 21600000L <= now) {
                List records;
                synchronized ("statistics_db_lock") {
                    records = StatisticsDao.getRequestLogs();
                }

                if (!StringTool.isEmptyList(records)) {
                    this.manager.userSyncing = true;
                    if (this.manager.postRecords(records)) {
                        synchronized ("statistics_db_lock") {
                            StatisticsDao.deleteRequestLogs(records);
                        }

                        // The send time advances only on success, so a failed post is retried by
                        // the next task instead of six hours later.
                        this.manager.settings.setLastSendSdkLogTime(Long.valueOf(now));
                    }

                    this.manager.userSyncing = false;
                }
            }
        }
    }
}
