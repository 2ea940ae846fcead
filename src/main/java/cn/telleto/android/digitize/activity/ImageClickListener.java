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
      MyImageView tempMyImageView = (MyImageView) v;
      int imageState = tempMyImageView.getState();
      int imageType = tempMyImageView.getType();

      if (imageState == 1) {
        StatisticsManager.getInstance().logEvent("a14");

        String word = tempMyImageView.getWord();

        activity.addWord(word, tempMyImageView);
      } else if (imageState == 0) {
        if (imageType == 2) {
          StatisticsManager.getInstance().logEvent("a20");
        } else if (imageType == 1) {
          StatisticsManager.getInstance().logEvent("a13");
        }
        activity.loadImageWithNoView(tempMyImageView.getWord(), tempMyImageView.getMediaCode(), tempMyImageView.getMediaInfo());
      }
    } catch (Exception e) {
      Logger.error("WordDetailActivity", e);
    }
  }
}
