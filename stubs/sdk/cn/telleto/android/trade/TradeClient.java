// Stand-in for the outside billing service (Alipay / UnionPay) behind cn.telleto.android.trade.TradeListener, with no network: a payment is never completed, so it always answers "not paid" (onTradeFailed) and never reports success.
package cn.telleto.android.trade;

import android.app.Activity;
import android.util.Log;

public class TradeClient {
	private static final String TAG = "TradeClient";

	private final Activity activity;
	private final TradeListener listener;

	public TradeClient(Activity activity, TradeListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * 支付：tradeType 为 alipay 或 upay，price 为价格。
	 * 替身没有真实的支付渠道，支付总是未完成：回答 onTradeFailed，从不回答 onTradeSucceed。
	 */
	public void pay(String tradeType, String price) {
		Log.d(TAG, "pay " + tradeType + " price=" + price + " from " + activity.getClass().getName());
		listener.onPrepareStart();
		listener.onPrepareEnd();
		listener.onTradeFailed();
	}
}
