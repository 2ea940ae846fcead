package cn.telleto.android.digitize.activity;

import android.webkit.JavascriptInterface;

/**
 * 产品页WebView的JavaScript接口（名为 "delayload"），页面用它取得价格
 */
class JsBridge {

	final ProductActivity activity;

	JsBridge(ProductActivity activity) {
		this.activity = activity;
	}

	/** 服务器返回的价格 */
	@JavascriptInterface
	public String getPrice() {
		return activity.price;
	}
}
