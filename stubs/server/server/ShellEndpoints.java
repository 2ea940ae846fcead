// Replacement of the settings screen's services (see ../shared/protocol.md §4 O1, O2, O5): update.php on
// capi.lexicon.example (server time, notice, log policy, then "up to date" or the newer version, all from the
// settings below; a test may change them), feedback.php on client.lexicon.example (keeps every message it is
// sent, for tests to read with feedbacks()), recommend.php on api.lexicon.example (items from recommend.txt
// beside this file) and the items' icons (small PNG images drawn here).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class ShellEndpoints {
	static final String API_HOST = "api.lexicon.example";
	static final String CLIENT_HOST = "client.lexicon.example";
	static final String DATA_FILE = "stubs/server/server/recommend.txt";

	/** 最新版本及其下载地址、更新说明；客户端版本不低于它时回答“已是最新版本” */
	private static volatile String latestVersion = "1.0";
	private static volatile String latestUrl = "http://dl.vocab.example/phone/files/kj_ecyx.apk";
	private static volatile String[] latestDescriptions = { "修正已知问题" };
	/** 公告（text 为空则不发公告） */
	private static volatile String noticeText = "新版离线词库已上线，欢迎下载";
	private static volatile String noticeHref = "http://m.vocab.example/notice";
	/** 统计日志策略 */
	private static volatile String logVersion = "2";
	private static volatile long logGapSeconds = 7200;
	private static volatile boolean logEnabled = true;

	private static final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();

	private ShellEndpoints() {
	}

	static void register() {
		ReplacementServer.route(CapiLexiconHost.HOST, "/update.php", ShellEndpoints::update);
		ReplacementServer.route(CLIENT_HOST, "/feedback.php", ShellEndpoints::feedback);
		ReplacementServer.route(API_HOST, "/recommend.php", ShellEndpoints::recommend);
		for (int i = 0; i < readItems().size(); i++) {
			final int index = i;
			ReplacementServer.route(API_HOST, "/recommend/icon" + i + ".png", e -> icon(e, index));
		}
	}

	/** 设置最新版本（与客户端版本按字符串比较） */
	public static void setLatestVersion(String version, String url, String... descriptions) {
		latestVersion = version;
		latestUrl = url;
		latestDescriptions = descriptions;
	}

	public static void setNotice(String text, String href) {
		noticeText = text;
		noticeHref = href;
	}

	public static void setLogPolicy(String version, long gapSeconds, boolean enabled) {
		logVersion = version;
		logGapSeconds = gapSeconds;
		logEnabled = enabled;
	}

	/** 收到的反馈（每条为请求的参数） */
	public static List<Map<String, String>> feedbacks() {
		return feedbacks;
	}

	/** O1: update.php?ref&cid&logver + 通用参数(version) -> XML */
	private static void update(HttpExchange exchange) throws IOException {
		Map<String, String> params = ReplacementServer.params(exchange);
		String clientVersion = params.getOrDefault("version", "");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dicthome>");
		xml.append("<servertime>").append(System.currentTimeMillis() / 1000).append("</servertime>");
		if (noticeText != null && !noticeText.isEmpty()) {
			xml.append("<notice><text>").append(escape(noticeText)).append("</text><href>")
					.append(escape(noticeHref == null ? "" : noticeHref)).append("</href></notice>");
		}
		xml.append("<logver>").append(escape(logVersion)).append("</logver>");
		xml.append("<loggap>").append(logGapSeconds).append("</loggap>");
		xml.append("<logtype>all</logtype>");
		xml.append("<islog>").append(logEnabled ? "OK" : "FAIL").append("</islog>");
		if (newer(latestVersion, clientVersion)) {
			xml.append("<newversion><version>").append(escape(latestVersion)).append("</version><url>")
					.append(escape(latestUrl)).append("</url><desc>");
			for (String d : latestDescriptions) {
				xml.append("<item>").append(escape(d)).append("</item>");
			}
			xml.append("</desc></newversion>");
		} else {
			xml.append("<uptodate>当前已是最新版本</uptodate>");
		}
		xml.append("</dicthome>");
		ReplacementServer.send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** O2/O3: feedback.php?type&target&sub&message&contact&version&cid&t -> {"status":"OK"}; 空消息拒绝 */
	private static void feedback(HttpExchange exchange) throws IOException {
		Map<String, String> params = ReplacementServer.params(exchange);
		if (params.getOrDefault("message", "").trim().isEmpty()) {
			ReplacementServer.sendJson(exchange, "{\"status\":\"fail\",\"msg\":\"内容为空\"}");
			return;
		}
		feedbacks.add(params);
		ReplacementServer.sendJson(exchange, "{\"status\":\"OK\"}");
	}

	/** O5: recommend.php?cid&rt&dtype&rv -> <recommend><item>..</item>..</recommend> */
	private static void recommend(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<recommend>");
		List<String[]> items = readItems();
		for (int i = 0; i < items.size(); i++) {
			String[] f = items.get(i);
			xml.append("<item><name>").append(escape(f[0])).append("</name><summary>").append(escape(f[1]))
					.append("</summary><imageUrl>http://").append(API_HOST).append("/recommend/icon").append(i)
					.append(".png</imageUrl><downloadUrl>").append(escape(f[5])).append("</downloadUrl><developer>")
					.append(escape(f[2])).append("</developer><size>").append(escape(f[3])).append("</size><detail>")
					.append(escape(f[4])).append("</detail></item>");
		}
		xml.append("</recommend>");
		ReplacementServer.send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 推荐项的图标：16x16 的纯色 PNG，颜色随序号不同 */
	private static void icon(HttpExchange exchange, int index) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x2e8c00 ^ (index * 0x403020);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		ReplacementServer.send(exchange, 200, "image/png", out.toByteArray());
	}

	private static List<String[]> readItems() {
		List<String[]> items = new CopyOnWriteArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\t");
				if (!line.startsWith("#") && fields.length >= 6) {
					items.add(fields);
				}
			}
		} catch (IOException e) {
			System.err.println("server: cannot read " + DATA_FILE + ": " + e);
		}
		return items;
	}

	/** 版本名按"."分段、逐段按数值比较（1.10新于1.9） */
	private static boolean newer(String latest, String client) {
		String[] a = latest.split("\\."), b = client.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			long x = i < a.length && a[i].matches("\\d+") ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && b[i].matches("\\d+") ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
