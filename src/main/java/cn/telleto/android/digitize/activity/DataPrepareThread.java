/*
 * Runs DictsPrepare.prepare on its own thread, then posts message 1 to the StartActivity handler
 * so the start flow continues on the handler's thread.
 */
package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.app.DictsPrepare;

class DataPrepareThread extends Thread {

  DataPrepareThread(StartActivity activity) {
    this.activity = activity;
  }

  final StartActivity activity;

  @Override
  public void run() {
    super.run();

    // 准备数据
    DictsPrepare.prepare(activity, true);

    activity.handler.sendEmptyMessage(1);
  }
}
