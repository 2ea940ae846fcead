// Replacement of capi.lexicon.example (see ../shared/protocol.md §1): handlers of the app's main API host.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CapiLexiconHost {
	static final String HOST = "capi.lexicon.example";

	/** device (mod) -> client id */
	private static final Map<String, String> clientIds = new ConcurrentHashMap<>();

	private CapiLexiconHost() {
	}

	static void register() {
		ReplacementServer.route(HOST, "/getcid.php", CapiLexiconHost::getCid);
	}

	/** R1: getcid.php?ref&mod&aver&dt&token -> {"cid":"..."}, one new id per device. */
	private static void getCid(HttpExchange exchange) throws IOException {
		Map<String, String> params = ReplacementServer.params(exchange);
		String device = params.getOrDefault("mod", "");
		String cid = clientIds.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
		ReplacementServer.sendJson(exchange, "{\"cid\":" + ReplacementServer.quote(cid) + "}");
	}
}
