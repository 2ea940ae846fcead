/*
 * Starts a word search with the search box text when Enter or the D-pad center key is released.
 */
package cn.telleto.android.digitize.activity;

import android.view.KeyEvent;
import android.view.View;

class WordDetailKeyListener implements View.OnKeyListener {

  WordDetailKeyListener(WordDetailActivity activity) {
    this.activity = activity;
  }

  final WordDetailActivity activity;

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only ACTION_UP is handled, so one key press triggers one search instead of one on down and
    // another on up.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
          String input = activity.searchEditText.getText().toString();

          activity.searchWord(input);
          break;
      }
    }
    // 此处返回false，使回车事件继续向上传递
    return false;
  }
}
