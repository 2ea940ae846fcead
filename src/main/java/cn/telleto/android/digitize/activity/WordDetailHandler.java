/*
 * Handler that, on message 0, scrolls WordDetailActivity to a phrase given as text in obj, with an
 * index in arg1.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

class WordDetailHandler extends Handler {

  WordDetailHandler(WordDetailActivity activity) {
    this.activity = activity;
  }

  final WordDetailActivity activity;

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        int index = msg.arg1;
        // String.valueOf turns a null obj into "null" instead of throwing.
        String result = String.valueOf(msg.obj);

        activity.scrollToPhrase(result, index);
        break;
    }
  }
}
