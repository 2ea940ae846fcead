/*
 * Writes the buffered word logs into the "kj_ecyx_log" preferences as daily counters, one key per
 * date, type and path, then empties the buffer and clears logWriting.
 */
package cn.telleto.android.digitize.stats;

import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;

import java.net.URLEncoder;
import java.util.Iterator;

class LogWriteTask extends Thread {
    final StatisticsManager manager;

    LogWriteTask(StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // String literals are interned, so every task that locks "log_rw_lock" shares one monitor;
        // this keeps the write from overlapping UploadLogTask reading and deleting the same
        // preferences.
        synchronized ("log_rw_lock") {
            try {
                if (this.manager.logPrefs == null) {
                    this.manager.logPrefs = DigitizeApplication.getContext().getSharedPreferences("kj_ecyx_log", 0);
                }

                SharedPreferences.Editor editor = this.manager.logPrefs.edit();
                Iterator iterator = this.manager.logBuffer.keySet().iterator();

                while (iterator.hasNext()) {
                    Long time = (Long) iterator.next();
                    String log = this.manager.logBuffer.get(time);
                    if (!StringTool.isEmpty(log)) {
                        // Entries look like "path=msg=type"
                        int firstSep = log.indexOf("=");
                        int lastSep = log.lastIndexOf("=");
                        // Needs a non-empty path and two distinct separators; the message is
                        // whatever lies between the first and last '=', so it may itself contain
                        // '='.
                        if (firstSep > 0 && firstSep < lastSep) {
                            String path = log.substring(0, firstSep);
                            String msg = log.substring(firstSep + 1, lastSep);
                            String type = log.substring(lastSep + 1);
                            // Entries with the same type t and path p on the same day share the
                            // key "<yyyyMMdd>|t_p".
                            String prefKey = TimeUtil.formatDate(time.longValue(), "yyyyMMdd") + "|" + type + "_" + path;
                            String stored = this.manager.logPrefs.getString(prefKey, null);
                            String value = null;
                            if (StringTool.isEmpty(stored)) {
                                try {
                                    msg = URLEncoder.encode(msg, "UTF-8");
                                } catch (Exception e) {
                                    // keep the message as it is
                                }

                                // The first entry of the day stores count 1, the URL-encoded
                                // message and its timestamp; later entries keep this message and
                                // time.
                                value = "1|" + msg + "|" + time;
                            } else {
                                // Stored value starts with "<count>|"; increase the count
                                int countEnd = stored.indexOf("|");
                                // parseInt plus 1 is summed as an int before the string is
                                // appended, so "1|msg|T" becomes "2|msg|T".
                                value = Integer.parseInt(stored.substring(0, countEnd)) + 1 + stored.substring(countEnd);
                            }

                            editor.putString(prefKey, value);
                            editor.commit();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("StatisticsUtil", e);
            }

            // The buffer is cleared even after an exception, so entries not yet written are
            // dropped; clearing logWriting lets recordLog add to logBuffer directly again.
            this.manager.logBuffer.clear();
            this.manager.logWriting = false;
        }
    }
}
