/*
 * Sends one break message to the feedback endpoint on a background thread and, on an "OK" status,
 * clears the copy stored under breakMsgKey so it is not resent; breakSending is reset on every
 * outcome.
 */
package cn.telleto.android.digitize.stats;

import android.content.SharedPreferences;

import cn.telleto.android.digitize.business.HttpUtil;
import cn.telleto.android.digitize.parser.JsonUtil;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.URLFactory;

class SendBreakTask extends Thread {
    final StatisticsManager manager;
    final String message;

    SendBreakTask(StatisticsManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        // breakPrefs is set by sendBreakMessage before it starts this task.
        SharedPreferences.Editor editor = this.manager.breakPrefs.edit();
        boolean sent = false;

        try {
            String url = URLFactory.feedbackErrorUrl(this.message);
            String response = HttpUtil.requestString(url, false, false);
            // Any other status, an empty reply or an exception leaves sent false, and the stored
            // message is kept for a later retry.
            if (!StringTool.isEmpty(response) && "OK".equals(JsonUtil.getString(response, "status"))) {
                sent = true;
            }
        } catch (Exception e) {
            Logger.debug("StatisticsUtil", e);
        }

        // Forget the saved message once the server accepted it
        if (sent) {
            editor.putString(this.manager.breakMsgKey, "");
            editor.commit();
        }

        this.manager.breakSending = false;
    }
}
