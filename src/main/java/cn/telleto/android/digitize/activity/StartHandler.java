/*
 * Drives startup for StartActivity in two steps. Message 0 starts a DataPrepareThread, and the
 * message 1 that this thread posts when preparation ends calls prepareStart and then
 * startNextPage.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

import cn.telleto.android.digitize.util.Logger;

class StartHandler extends Handler {

  StartHandler(StartActivity activity) {
    this.activity = activity;
  }

  final StartActivity activity;

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 0:
        Logger.debug("StartActivity", "开始准备数据");
        // Each message 0 starts a new thread.
        new DataPrepareThread(activity).start();
        break;

      case 1:
        Logger.debug("StartActivity", "准备数据结束");
        activity.prepareStart();
        activity.startNextPage();
        break;
    }
  }
}
