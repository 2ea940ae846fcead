// Replacement of the purchase / licence answers of capi.lexicon.example/user/ (see ../shared/protocol.md §3).
// The buy role is always unpaid ("msg":"0", no "from") unless a test's own call to markBought(uid) marked
// that account bought; licence-code activation, order binding and orders always refuse; the price info
// gives a price and the product page's HTML.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchaseEndpoints {
	static final String PRICE = "30";

	/** uids a test marked bought */
	private static final Set<String> bought = ConcurrentHashMap.newKeySet();

	private PurchaseEndpoints() {
	}

	static void register() {
		String host = CapiLexiconHost.HOST;
		ReplacementServer.route(host, "/user/cidian_buy_role.php", PurchaseEndpoints::buyRole);
		ReplacementServer.route(host, "/user/cidian_info.php", PurchaseEndpoints::priceInfo);
		ReplacementServer.route(host, "/user/active_code.php", e -> refuse(e, "激活码无效或已被使用"));
		ReplacementServer.route(host, "/user/bind_order_user.php", e -> refuse(e, "没有可以绑定的订单"));
		ReplacementServer.route(host, "/user/order.php", e -> refuse(e, "订单未支付"));
	}

	/** Tests only: the buy role answers "bought" for this account from now on. */
	public static void markBought(String uid) {
		bought.add(uid);
	}

	/** Whether a test marked this account bought. */
	static boolean isBought(String uid) {
		return uid != null && bought.contains(uid);
	}

	/** P1: auth -> unpaid, or bought for a uid a test marked. */
	private static void buyRole(HttpExchange exchange) throws IOException {
		String uid = PassportHost.uidForAuth(ReplacementServer.params(exchange).get("auth"));
		String flag = uid != null && bought.contains(uid) ? "1" : "0";
		ReplacementServer.sendJson(exchange, "{\"status\":\"succ\",\"msg\":\"" + flag + "\","
				+ "\"phone\":\"400-000-0000\",\"service\":\"周一至周五 9:00-18:00\","
				+ "\"sm\":[\"购买正版后可不限次数查词\",\"可使用离线词库和真人发音\"],"
				+ "\"role1\":[\"正版用户：不限次数查词\",\"离线词库、拍照取词、学习计划\"],"
				+ "\"role2\":[\"试用用户：每天查词次数有限\",\"购买后可使用全部功能\"],"
				+ "\"role3\":[\"订单用户：登录后绑定订单\"]}");
	}

	/** P3: price and the product page's HTML (which asks the page's bridge "delayload" for the price). */
	private static void priceInfo(HttpExchange exchange) throws IOException {
		String html = "<html><body><h3>词典正版</h3><p>价格：<span id=\"price\">" + PRICE + "</span>元</p>"
				+ "<p>不限次数查词、离线词库、真人发音、拍照取词、学习计划</p>"
				+ "<script>document.getElementById('price').innerHTML = window.delayload.getPrice();</script>"
				+ "</body></html>";
		ReplacementServer.sendJson(exchange, "{\"status\":\"succ\",\"price\":\"" + PRICE + "\",\"content\":"
				+ ReplacementServer.quote(html) + "}");
	}

	private static void refuse(HttpExchange exchange, String msg) throws IOException {
		ReplacementServer.sendJson(exchange, "{\"status\":\"fail\",\"msg\":" + ReplacementServer.quote(msg) + "}");
	}
}
