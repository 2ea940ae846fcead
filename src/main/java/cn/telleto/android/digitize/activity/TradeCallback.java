/*
 * Relays payment SDK events to TradeActivity's UI. Each callback hides the loading indicator
 * before showing anything, except that onTradeStatus does so only for codes 1 to 3. It then either
 * shows new loading text (trade_tip on prepare start, trade_wait while waiting), passes the order
 * info to handlePayResult, or shows a trade error: 0 for sign failure, 1 for failure, 2 for
 * cancel, and 3 to 5 from status codes.
 */
package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.trade.TradeListener;

/**
 * 交易接口回调
 */
class TradeCallback implements TradeListener {

  TradeCallback(TradeActivity activity){
    this.activity = activity;
  }

  final TradeActivity activity;
  @Override
  public void onPrepareStart() {
    Logger.debug("TradeActivity", "onPrepareStart");
    activity.hideLoading();
    activity.showLoading(R.string.trade_tip);
  }

  @Override
  public void onTradeStatus(int code, String message) {
    // Status codes map to error numbers as 1 to 3, 2 to 5 and 3 to 4; any other code is ignored
    // and the loading indicator stays up.
    switch (code) {
      case 1:
        activity.hideLoading();
        activity.showTradeError(3);
        break;
      case 2:
        activity.hideLoading();
        activity.showTradeError(5);
        break;
      case 3:
        activity.hideLoading();
        activity.showTradeError(4);
        break;
    }
  }

  @Override
  public void onTradeSucceed(String orderInfo) {
    Logger.debug("TradeActivity", "onTradeSucceed");
    activity.hideLoading();
    activity.handlePayResult(orderInfo);
  }

  @Override
  public void onPrepareEnd() {
    Logger.debug("TradeActivity", "onPrepareEnd");
    activity.hideLoading();
  }

  @Override
  public void onTradeSignFailed() {
    Logger.debug("TradeActivity", "onTradeSignFailed");
    activity.hideLoading();
    activity.showTradeError(0);
  }

  @Override
  public void onTradeFailed() {
    Logger.debug("TradeActivity", "onTradeFailed");
    activity.hideLoading();
    activity.showTradeError(1);
  }

  @Override
  public void onTradeCancel() {
    Logger.debug("TradeActivity", "onTradeCancel");
    activity.hideLoading();
    activity.showTradeError(2);
  }

  @Override
  public void onTradeWaiting() {
    activity.hideLoading();
    activity.showLoading(R.string.trade_wait);
  }
}
