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
      ContentTextView tempContentTextView = (ContentTextView) v;
      // 类型2为链接
      if (tempContentTextView.getType() == 2) {
        String navigateCode = tempContentTextView.getNavigateCode();
        String navigateBrief = tempContentTextView.getNavigateBrief();

        activity.searchWord(navigateCode);
      } else {
        activity.navigating = false;

        activity.searchWord(tempContentTextView.getWord());
      }
    } catch (Exception e) {
      Logger.error("WordDetailActivity", e);
    }
  }
}
