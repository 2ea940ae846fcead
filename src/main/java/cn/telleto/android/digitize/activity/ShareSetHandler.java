/*
 * Handler for ShareSetActivity that reacts only to message 6 by showing the oauth_fail toast;
 * every other what-code is ignored.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.DialogManager;

class ShareSetHandler extends Handler {

  ShareSetHandler(ShareSetActivity activity) {
    this.activity = activity;
  }

  final ShareSetActivity activity;

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 6:
        DialogManager.getInstance().showToastById(activity, R.string.oauth_fail, 1000);
        break;
    }
  }
}
