package cn.telleto.android.trade;

/**
 * 支付过程的回调
 */
public interface TradeListener {
	/** 开始准备交易（生成订单、签名） */
	void onPrepareStart();

	/** 准备结束 */
	void onPrepareEnd();

	/** 交易状态：code为支付渠道返回的状态码，message为说明 */
	void onTradeStatus(int code, String message);

	/** 支付成功，orderInfo为订单信息 */
	void onTradeSucceed(String orderInfo);

	/** 订单签名失败 */
	void onTradeSignFailed();

	/** 支付失败 */
	void onTradeFailed();

	/** 用户取消支付 */
	void onTradeCancel();

	/** 等待支付结果确认 */
	void onTradeWaiting();
}
