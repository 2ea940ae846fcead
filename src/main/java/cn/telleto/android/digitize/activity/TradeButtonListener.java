/*
 * Handles the trade screen buttons. Confirm and cancel close the phone-binding dialog and return
 * home with true or false. The left button finishes the activity, and the right button opens the
 * trade help text.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;

class TradeButtonListener implements View.OnClickListener {

  TradeButtonListener(TradeActivity activity) {
    this.activity = activity;
  }

  final TradeActivity activity;
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sureBtn:
        StatisticsManager.getInstance().logEvent("g7");
        // The dialog may be null, so it is dismissed only when present, and returnToHome runs
        // either way.
        if (activity.bindPhoneDialog != null) {
          activity.bindPhoneDialog.dismiss();
        }
        activity.returnToHome(true);
        break;
      case R.id.cancelBtn:
        if (activity.bindPhoneDialog != null) {
          activity.bindPhoneDialog.dismiss();
        }
        activity.returnToHome(false);
        break;
      case R.id.left_btn:// 返回
        activity.finish();
        break;
      case R.id.right_btn:// 帮助
        StatisticsManager.getInstance().logEvent("g3");
        Intent intent = new Intent(activity, HelpOrAboutActivity.class);
        intent.putExtra("extra_help_type", "txt/tradehelp.txt");
        activity.startActivity(intent);
        break;
    }
  }
}
