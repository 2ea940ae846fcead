/*
 * Handles taps on a MyImageView on the word detail screen: image mode 1 logs an event and adds the
 * word, while mode 0 logs an event chosen by click type and plays the word's audio.
 */
package cn.telleto.android.digitize.activity;

import android.view.View;

import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.view.MyImageView;

class ImageClickListener implements View.OnClickListener {

  ImageClickListener(WordDetailActivity activity) {
    this.activity = activity;
  }

  final WordDetailActivity activity;

  @Override
  public void onClick(View v) {
    try {
      MyImageView icon = (MyImageView) v;
      int imageState = icon.getImageMode();
      int imageType = icon.getClickType();

      if (imageState == 1) {
        StatisticsManager.getInstance().logEvent("a14");

        activity.addWord(icon.getWord(), icon);
      } else if (imageState == 0) {
        if (imageType == 2) {
          StatisticsManager.getInstance().logEvent("a20");
        } else if (imageType == 1) {
          StatisticsManager.getInstance().logEvent("a13");
        }
        // Sound plays for every click type in mode 0, including types other than 1 and 2 that log
        // no event; any image mode other than 0 or 1 does nothing.
        activity.playSound(icon.getWord(), icon.getAudioKey(), icon.getLanguage());
      }
    } catch (Exception e) {
      Logger.error("WordDetailActivity", e);
    }
  }
}
