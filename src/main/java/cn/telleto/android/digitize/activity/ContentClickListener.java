/*
 * Turns a tap on a ContentTextView into a new lookup on the owning WordDetailActivity, searching
 * either the view's navigate code or its word.
 */
package cn.telleto.android.digitize.activity;

import android.view.View;

import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.view.ContentTextView;

class ContentClickListener implements View.OnClickListener {

  ContentClickListener(WordDetailActivity activity) {
    this.activity = activity;
  }

  final WordDetailActivity activity;
  @Override
  public void onClick(View v) {
    try {
      // The cast throws if the listener is set on any other view type; the catch below logs that
      // instead of letting it escape.
      ContentTextView textView = (ContentTextView) v;
      // 类型2为链接
      if (textView.getType() == 2) {
        activity.searchWord(textView.getNavigateCode());
      } else {
        // Plain word taps clear the activity's navigating flag before searching; link taps leave
        // it as it is.
        activity.navigating = false;

        activity.searchWord(textView.getWord());
      }
    } catch (Exception e) {
      Logger.error("WordDetailActivity", e);
    }
  }
}
