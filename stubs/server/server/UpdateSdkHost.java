// Replacement of the third-party update SDK's server (update.sdk.example/check_update, the address in the
// stand-in com.sdk.update.UpdateUrls): takes the POSTed JSON (package, version_code, ...; gzip-compressed when
// Content-Encoding says so) and answers {"success","status","message","updateInfo"} from its own settings: status 1
// with the newer version's info when its version code is greater than the client's, else status 0. A test may change
// the settings or make the address not answer (setAnswering(false)).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateSdkHost {
	static final String HOST = "update.sdk.example";

	/** 最新版本（与客户端的 version_code 比较）、下载地址和说明 */
	private static volatile int latestCode = 1;
	private static volatile String latestName = "1.0";
	private static volatile String latestUrl = "http://dl.vocab.example/phone/files/kj_ecyx.apk";
	private static volatile String latestDesc = "修正已知问题";
	private static volatile boolean answering = true;

	private UpdateSdkHost() {
	}

	static void register() {
		ReplacementServer.route(HOST, "/check_update", UpdateSdkHost::checkUpdate);
	}

	public static void setLatest(int code, String name, String url, String desc) {
		latestCode = code;
		latestName = name;
		latestUrl = url;
		latestDesc = desc;
	}

	/** false：这个地址不应答（503） */
	public static void setAnswering(boolean value) {
		answering = value;
	}

	private static void checkUpdate(HttpExchange exchange) throws IOException {
		if (!answering) {
			ReplacementServer.send(exchange, 503, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		byte[] body = ReplacementServer.readBody(exchange);
		InputStream in = new ByteArrayInputStream(body);
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			boolean newer = latestCode > request.getInt("version_code");
			answer.put("success", true);
			answer.put("status", newer ? 1 : 0);
			answer.put("message", newer ? "发现新版本 " + latestName : "已是最新版本");
			answer.put("updateInfo", newer ? new JSONObject().put("version_code", latestCode).put("version_name", latestName)
					.put("url", latestUrl).put("desc", latestDesc).toString() : "");
		} catch (JSONException e) {
			ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ReplacementServer.sendJson(exchange, answer.toString());
	}
}
