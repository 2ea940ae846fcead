// Replacement of the statistics host api.stats.example (see ../shared/protocol.md §4 O4): tongji.php keeps every
// upload it is sent (dt, uid, token, cid, data, type; for tests to read with uploads()) and answers
// {"status":"OK"}; an upload without data or of an unknown type is answered "fail" (the app then keeps its data).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatsHost {
	static final String HOST = "api.stats.example";

	private static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();

	private StatsHost() {
	}

	static void register() {
		ReplacementServer.route(HOST, "/tongji.php", StatsHost::tongji);
	}

	/** 收到的某类上传（1 使用事件、2 日志、3 SDK 访问）的 data，按收到的先后 */
	public static List<String> uploads(String type) {
		List<String> data = new ArrayList<>();
		for (Map<String, String> upload : uploads) {
			if (type.equals(upload.get("type"))) {
				data.add(upload.get("data"));
			}
		}
		return data;
	}

	/** O4: POST dt&uid&token&cid&data&type -> {"status":"OK"} */
	private static void tongji(HttpExchange exchange) throws IOException {
		Map<String, String> params = ReplacementServer.params(exchange);
		String type = params.getOrDefault("type", "");
		if (params.getOrDefault("data", "").isEmpty() || !type.matches("[123]")) {
			ReplacementServer.sendJson(exchange, "{\"status\":\"fail\"}");
			return;
		}
		uploads.add(params);
		ReplacementServer.sendJson(exchange, "{\"status\":\"OK\"}");
	}
}
