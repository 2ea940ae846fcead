/*
 * Saves the buffered statistics events to the database under the shared database lock, empties the
 * buffer only if the insert succeeded, then clears statsUploading so logEvent writes directly
 * again.
 */
package cn.telleto.android.digitize.stats;

import cn.telleto.android.digitize.cache.StatisticsDao;

class ClearTask extends Thread {
    final StatisticsManager manager;

    ClearTask(StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized ("statistics_db_lock") {
            boolean saved = StatisticsDao.insertStatistics(this.manager.statsBuffer);
            if (saved) {
                this.manager.statsBuffer.clear();
            }

            this.manager.statsUploading = false;
        }
    }
}
