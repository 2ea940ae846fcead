/*
 * Gives the payment-method views a pressed look and starts payment on release, with alipay or upay
 * chosen by view id.
 */
package cn.telleto.android.digitize.activity;

import android.view.MotionEvent;
import android.view.View;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.stats.StatisticsManager;

class TradeTypeTouchListener implements View.OnTouchListener {

  TradeTypeTouchListener(TradeActivity activity) {
    this.activity = activity;
  }

  final TradeActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        v.setBackgroundResource(R.drawable.trade_type_pressed);
        break;
      case MotionEvent.ACTION_UP:
        if (v.getId() == R.id.trade_type_alipay) {
          StatisticsManager.getInstance().logEvent("g4");
          activity.payWith("alipay");
        } else if (v.getId() == R.id.trade_type_upay) {
          StatisticsManager.getInstance().logEvent("g5");
          activity.payWith("upay");
        }
        v.setBackgroundResource(R.drawable.trade_type_normal);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        // Cancel and outside events restore the normal background without starting a payment.
        v.setBackgroundResource(R.drawable.trade_type_normal);
        break;
    }

    // Returning true consumes every event, so the view's own click handling never runs and
    // ACTION_UP here is the only trigger.
    return true;
  }
}
