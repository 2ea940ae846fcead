// Replacement of the word look-up (capi.lexicon.example/dict/search.php, protocol.md R2/R3) and of the
// pronunciation host (audio.lexicon.example/<soundId>.mp3, R4), answered from WordData.
// Answers are plain UTF-8 JSON (the app's SecureUtil.decryptToString reads them as they are).
// Trial rules are the app's defaults and never wider: a device (cid) may look up 3 new words a day
// (exp_in_day_count inside the window, exp_out_day_count outside), the window runs 30 days from the
// device's first look-up (starttime/endtime); past the day's count the answer is status 3 (expired).
// Only an account a test marked bought (PurchaseEndpoints.markBought) looks up without a count; an auth
// the passport host does not know is answered status 2 (log in again).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SearchEndpoints {
	static final String AUDIO_HOST = "audio.lexicon.example";
	/** AppPreferences defaults: 3 look-ups a day inside the window and 3 outside */
	static final int IN_DAY_COUNT = 3;
	static final int OUT_DAY_COUNT = 3;
	static final long WINDOW_MS = 30L * 24 * 3600 * 1000;

	/** cid -> first look-up (ms) */
	private static final Map<String, Long> firstLookup = new ConcurrentHashMap<>();
	/** cid + day -> uwids answered that day */
	private static final Map<String, Set<String>> lookedUp = new ConcurrentHashMap<>();
	private static volatile boolean failNext;

	private SearchEndpoints() {
	}

	static void register() {
		ReplacementServer.route(CapiLexiconHost.HOST, "/dict/search.php", SearchEndpoints::search);
		for (WordData.Sound s : WordData.sounds()) {
			ReplacementServer.route(AUDIO_HOST, "/" + s.soundId() + ".mp3", ex -> audio(ex, s));
		}
	}

	/** Tests only: the next look-up fails on the server (status 1). */
	public static void failNextLookup() {
		failNext = true;
	}

	/** R2 (and R3 with check=service): q, nts, cid, auth, dsec, sn. */
	private static void search(HttpExchange exchange) throws IOException {
		Map<String, String> p = ReplacementServer.params(exchange);
		String sn = ",\"sn\":" + ReplacementServer.quote(p.getOrDefault("sn", ""));
		String auth = p.getOrDefault("auth", "");
		String cid = p.getOrDefault("cid", "");
		if (failNext || cid.isEmpty()) {
			failNext = false;
			ReplacementServer.sendJson(exchange, "{\"status\":\"1\"" + sn + "}");
			return;
		}
		String uid = PassportHost.uidForAuth(auth);
		if (!auth.isEmpty() && uid == null) {
			// 服务器上没有这个登录：重新登录
			ReplacementServer.sendJson(exchange, "{\"status\":\"2\"" + sn + "}");
			return;
		}
		if ("service".equals(p.get("check"))) {
			ReplacementServer.sendJson(exchange, "{\"status\":\"0\"" + sn + "}");
			return;
		}
		long now = System.currentTimeMillis();
		long start = firstLookup.computeIfAbsent(cid, c -> now);
		String head = "{\"status\":\"%s\"" + sn + ",\"starttime\":\"" + start / 1000 + "\",\"endtime\":\""
				+ (start + WINDOW_MS) / 1000 + "\",\"exp_in_day_count\":\"" + IN_DAY_COUNT
				+ "\",\"exp_out_day_count\":\"" + OUT_DAY_COUNT + "\"";
		WordData.Word word = WordData.find(p.get("q"));
		if (word == null) {
			ReplacementServer.sendJson(exchange, String.format(head, "4") + "}");
			return;
		}
		if (WordData.VERSION.equals(p.get("nts"))) {
			// 缓存的版本即当前版本：未修改
			ReplacementServer.sendJson(exchange, String.format(head, "5") + "}");
			return;
		}
		if (!PurchaseEndpoints.isBought(uid)) {
			int limit = now <= start + WINDOW_MS ? IN_DAY_COUNT : OUT_DAY_COUNT;
			Set<String> today = lookedUp.computeIfAbsent(cid + "/" + LocalDate.now(), k -> ConcurrentHashMap.newKeySet());
			synchronized (today) {
				if (!today.contains(word.uwid) && today.size() >= limit) {
					ReplacementServer.sendJson(exchange, String.format(head, "3") + "}");
					return;
				}
				today.add(word.uwid);
			}
		}
		ReplacementServer.sendJson(exchange, String.format(head, "0").replace("\"status\":\"0\",", "")
				+ "," + WordData.fields(word) + "}");
	}

	/** R4: the sound's bytes (MP3 body). */
	private static void audio(HttpExchange exchange, WordData.Sound sound) throws IOException {
		ReplacementServer.send(exchange, 200, "audio/mpeg", sound.bytes());
	}
}
