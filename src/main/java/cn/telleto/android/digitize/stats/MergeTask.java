/*
 * Folds events held in tempStatsBuffer into statsBuffer, saves them to the database, then requests
 * an upload that skips the time-gap check. The database lock is taken before the manager lock.
 */
package cn.telleto.android.digitize.stats;

import cn.telleto.android.digitize.cache.StatisticsDao;

class MergeTask extends Thread {
    final StatisticsManager manager;

    MergeTask(StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized ("statistics_db_lock") {
            // logEvent fills the buffers while holding the manager
            synchronized (this.manager) {
                if (this.manager.tempStatsBuffer.size() > 0) {
                    for (Long timeKey : this.manager.tempStatsBuffer.keySet()) {
                        this.manager.statsBuffer.put(timeKey, this.manager.tempStatsBuffer.get(timeKey));
                    }
                    this.manager.tempStatsBuffer.clear();
                }

                if (this.manager.statsBuffer.size() > 0) {
                    boolean saved = StatisticsDao.insertStatistics(this.manager.statsBuffer);
                    if (saved) {
                        this.manager.statsBuffer.clear();
                    }
                }
            }
        }

        // Runs after both locks are released; with true, only statsSyncing and the network state
        // can stop the upload.
        this.manager.tryUploadStats(true);
    }
}
