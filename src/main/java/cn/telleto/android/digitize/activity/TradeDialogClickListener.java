/*
 * Closes the trade error dialog; for positions 4 and 5 it first returns to BottomTabActivity with
 * forHome set and finishes the trade screen.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.view.View;

class TradeDialogClickListener implements View.OnClickListener {

  TradeDialogClickListener(TradeActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  final TradeActivity activity;
  final int position;

  @Override
  public void onClick(View v) {
    if (position == 4 || position == 5) {
      Intent intent = new Intent();
      intent.putExtra("forHome", true);
      // CLEAR_TOP brings an existing BottomTabActivity forward and removes activities above it,
      // instead of stacking a new instance.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.setClass(activity, BottomTabActivity.class);
      activity.startActivity(intent);
      activity.finish();
    }

    activity.errorDialog.dismiss();
    activity.errorDialog = null;
  }
}
