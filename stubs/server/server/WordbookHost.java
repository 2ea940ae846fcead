// Replacement of capi.wordbook.example (see ../shared/protocol.md §5): scb/sync.php, the word book sync.
// Keeps each user's word books, plan-review records and familiarity levels in memory. syncScb merges what
// the client sends (new books get a server id >= 3000001, the plan book 1000 and plan-review records keep their
// fixed ids; renames, deletions, word moves and review records bump the book's version) and answers every
// book the client changed or holds at another version, and every book it lacks;
// syncVerify marks the words the server lacks for re-upload and asks books it does not know to be sent again;
// syncWords answers each word's detail line (the layout of the app's assets/dict/main.txt) from WordData.
// An empty "result" is left out. The user is the one whose auth PassportHost knows, or one a test registered.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class WordbookHost {
	static final String HOST = "capi.wordbook.example";
	/** ids 0 < id < 3000000 except 1000 are plan-review records; the others are word books */
	private static final int MAX_PLAN_ID = 3000000;
	private static final int PLAN_BOOK_ID = 1000;

	/** A word book or a plan-review record. words: book uwid -> "time" or "time|1" (removed); plan uwid -> "time|n1,n2.." */
	static final class Book {
		int ver;
		String name = "";
		String updatedAt = "";
		String deletedAt = "";
		final Map<String, String> words = new LinkedHashMap<>();
	}

	static final class User {
		final Map<Integer, Book> books = new TreeMap<>();
		/** uwid -> "time|level" */
		final Map<String, String> memo = new LinkedHashMap<>();
		int memoVer;
	}

	/** auth -> uid, registered by tests that log a user in through the app's own storage */
	private static final Map<String, String> auths = new ConcurrentHashMap<>();
	private static final Map<String, User> users = new ConcurrentHashMap<>();
	private static final AtomicInteger nextBookId = new AtomicInteger(MAX_PLAN_ID + 1);

	private WordbookHost() {
	}

	static void register() {
		ReplacementServer.route(HOST, "/scb/sync.php", WordbookHost::sync);
	}

	/** Lets the sync answer this auth as the user uid (for tests that store the login themselves). */
	public static void registerAuth(String auth, String uid) {
		auths.put(auth, uid);
	}

	/** The names of the user's word books on the server (not deleted), for tests. */
	public static synchronized Set<String> bookNames(String uid) {
		Set<String> names = new HashSet<>();
		for (Map.Entry<Integer, Book> e : user(uid).books.entrySet()) {
			if (!isPlan(e.getKey()) && e.getValue().deletedAt.isEmpty()) {
				names.add(e.getValue().name);
			}
		}
		return names;
	}

	private static synchronized User user(String uid) {
		return users.computeIfAbsent(uid, u -> new User());
	}

	private static boolean isPlan(int id) {
		return id > 0 && id < MAX_PLAN_ID && id != PLAN_BOOK_ID;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static void sync(HttpExchange exchange) throws IOException {
		Map<String, String> p = ReplacementServer.params(exchange);
		String auth = p.getOrDefault("auth", "");
		String uid = auths.containsKey(auth) ? auths.get(auth) : PassportHost.uidForAuth(auth);
		String answer = "{\"status\":\"fail\",\"scb\":{\"status\":\"fail\"},\"memo\":{\"status\":\"fail\"}}";
		if (uid != null) {
			User u = user(uid);
			try {
				synchronized (u) {
					String action = p.getOrDefault("action", "");
					String post = p.getOrDefault("postdata", "");
					if ("syncScb".equals(action)) {
						answer = syncScb(u, new JSONObject(post));
					} else if ("syncVerify".equals(action)) {
						answer = syncVerify(u, new JSONObject(post));
					} else if ("syncWords".equals(action)) {
						answer = syncWords(post);
					}
				}
			} catch (JSONException e) {
				System.err.println("server: bad sync postdata: " + e);
			}
		}
		ReplacementServer.sendJson(exchange, answer);
	}

	/** S1: merge the client's books, plans and familiarity levels; answer what the client lacks. */
	private static String syncScb(User u, JSONObject post) throws JSONException {
		JSONObject scb = post.optJSONObject("scb");
		JSONObject result = new JSONObject();
		Set<Integer> seen = new HashSet<>();
		boolean verify = false;
		for (Iterator<String> it = scb == null ? null : scb.keys(); it != null && it.hasNext();) {
			String key = it.next();
			int id = Integer.parseInt(key.trim());
			JSONObject c = scb.getJSONObject(key);
			Book b = u.books.get(id);
			boolean fresh = id <= 0;
			if (fresh) {
				// 本地新建的生词本：分配服务器编号
				if (c.optString("name").isEmpty() || c.has("deleted_at")) {
					continue;
				}
				id = nextBookId.getAndIncrement();
				b = new Book();
				u.books.put(id, b);
			} else if (b == null) {
				if (c.optString("name").isEmpty() && !isPlan(id) && id != PLAN_BOOK_ID) {
					// 服务器不认识的已同步生词本：要求校验
					verify |= !c.has("deleted_at");
					continue;
				}
				b = new Book();
				u.books.put(id, b);
			}
			seen.add(id);
			if (!b.deletedAt.isEmpty()) {
				result.put(key, new JSONObject().put("deleted_at", b.deletedAt));
				continue;
			}
			String deleted = c.optString("deleted_at");
			if (!deleted.isEmpty()) {
				b.deletedAt = "0".equals(deleted) ? now() : deleted;
				b.ver++;
				result.put(key, new JSONObject().put("deleted_at", b.deletedAt));
				continue;
			}
			boolean changed = false;
			String name = c.optString("name");
			if (!name.isEmpty() && !name.equals(b.name)) {
				b.name = name;
				b.updatedAt = c.optString("nupdated_at", now());
				changed = true;
			}
			changed |= isPlan(id) ? mergePlan(b, c) : mergeWords(b, c);
			if (changed) {
				b.ver++;
			}
			if (fresh) {
				result.put(key, record(b, id, false).put("scb_id", String.valueOf(id)));
			} else if (changed || !name.isEmpty() || !String.valueOf(b.ver).equals(c.optString("ver"))) {
				result.put(key, record(b, id, !isPlan(id)));
			}
		}
		for (Map.Entry<Integer, Book> e : u.books.entrySet()) {
			Book b = e.getValue();
			if (!seen.contains(e.getKey()) && b.deletedAt.isEmpty()) {
				JSONObject r = record(b, e.getKey(), false);
				if (isPlan(e.getKey())) {
					r.put("created_at", b.updatedAt);
				}
				result.put(String.valueOf(e.getKey()), r);
			}
		}
		JSONObject scbAnswer = new JSONObject().put("status", "OK");
		if (verify) {
			scbAnswer.put("verify", "1");
		}
		if (result.length() > 0) {
			scbAnswer.put("result", result);
		}
		return new JSONObject().put("scb", scbAnswer).put("memo", syncMemo(u, post.optJSONObject("memo"))).toString();
	}

	/** A book's answer: version, name, time and its words (plans: their review records). */
	private static JSONObject record(Book b, int id, boolean modified) throws JSONException {
		JSONObject r = new JSONObject().put("ver", String.valueOf(b.ver)).put("name", b.name)
				.put("nupdated_at", b.updatedAt.isEmpty() ? now() : b.updatedAt);
		if (modified) {
			r.put("deleted_at", "0");
		}
		for (Map.Entry<String, String> w : b.words.entrySet()) {
			r.put(w.getKey(), w.getValue());
		}
		return r;
	}

	/** Word moves of a book: "time|0" added, "time|1" removed. */
	private static boolean mergeWords(Book b, JSONObject c) throws JSONException {
		boolean changed = false;
		for (Iterator<String> it = c.keys(); it.hasNext();) {
			String uwid = it.next();
			String v = c.getString(uwid);
			int bar = v.indexOf('|');
			if (!uwid.matches("\\d+") || bar <= 0) {
				continue;
			}
			String value = v.endsWith("|1") ? v.substring(0, bar) + "|1" : v.substring(0, bar);
			changed |= !value.equals(b.words.put(uwid, value));
		}
		return changed;
	}

	/** Review records of a plan: "time|n1,n2.." with n = day << 3 | status; the client's day wins. */
	private static boolean mergePlan(Book b, JSONObject c) throws JSONException {
		boolean changed = false;
		for (Iterator<String> it = c.keys(); it.hasNext();) {
			String uwid = it.next();
			String v = c.getString(uwid);
			int bar = v.indexOf('|');
			if (!uwid.matches("\\d+") || bar <= 0) {
				continue;
			}
			Map<Integer, Integer> days = new TreeMap<>();
			String old = b.words.get(uwid);
			String time = v.substring(0, bar);
			for (String rec : new String[] { old == null ? "" : old.substring(old.indexOf('|') + 1), v.substring(bar + 1) }) {
				for (String n : rec.split(",")) {
					if (n.matches("\\d+")) {
						days.put(Integer.parseInt(n) >> 3, Integer.parseInt(n) & 7);
					}
				}
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Integer, Integer> d : days.entrySet()) {
				sb.append(sb.length() > 0 ? "," : "").append((d.getKey() << 3) | d.getValue());
			}
			if (old != null && time.compareTo(old.substring(0, old.indexOf('|'))) < 0) {
				time = old.substring(0, old.indexOf('|'));
			}
			changed |= !(time + "|" + sb).equals(b.words.put(uwid, time + "|" + sb));
		}
		return changed;
	}

	/** Familiarity levels: the client sends "level|time", the answer holds "time|level". */
	private static JSONObject syncMemo(User u, JSONObject memo) throws JSONException {
		boolean changed = false;
		for (Iterator<String> it = memo == null ? null : memo.keys(); it != null && it.hasNext();) {
			String uwid = it.next();
			String v = memo.getString(uwid);
			int bar = v.indexOf('|');
			if (uwid.matches("\\d+") && bar > 0) {
				String value = v.substring(bar + 1) + "|" + v.substring(0, bar);
				changed |= !value.equals(u.memo.put(uwid, value));
			}
		}
		if (changed) {
			u.memoVer++;
		}
		JSONObject answer = new JSONObject().put("status", "OK");
		if (u.memoVer > 0 && (changed || memo == null || !String.valueOf(u.memoVer).equals(memo.optString("ver")))) {
			JSONObject r = new JSONObject().put("ver", String.valueOf(u.memoVer));
			for (Map.Entry<String, String> e : u.memo.entrySet()) {
				r.put(e.getKey(), e.getValue());
			}
			answer.put("result", r);
		}
		return answer;
	}

	/** S2: books the server does not know are to be sent again; words it lacks are marked for re-upload. */
	private static String syncVerify(User u, JSONObject post) throws JSONException {
		JSONObject scb = post.optJSONObject("scb");
		JSONObject result = new JSONObject();
		for (Iterator<String> it = scb == null ? null : scb.keys(); it != null && it.hasNext();) {
			String key = it.next();
			int id = Integer.parseInt(key.trim());
			if (id <= 0 || isPlan(id)) {
				continue;
			}
			Book b = u.books.get(id);
			if (b == null) {
				if (id != PLAN_BOOK_ID) {
					result.put(key, new JSONObject().put("deleted_at", now()));
				}
				continue;
			}
			JSONObject r = new JSONObject();
			for (String uwid : scb.getJSONObject(key).optString("uwids").split("\\.")) {
				if (uwid.matches("\\d+") && !b.words.containsKey(uwid)) {
					r.put(uwid, "0|1");
				}
			}
			if (r.length() > 0) {
				result.put(key, r);
			}
		}
		JSONObject answer = new JSONObject().put("status", "OK");
		if (result.length() > 0) {
			answer.put("result", result);
		}
		return new JSONObject().put("scb", answer).toString();
	}

	/** S3: each asked word's detail line: key, uwid, word, phonetic, sound code, language, remark, senses. */
	private static String syncWords(String post) throws JSONException {
		JSONObject result = new JSONObject();
		for (String uwid : post.split("\\.")) {
			WordData.Word w = WordData.byUwid(uwid);
			if (w == null) {
				continue;
			}
			StringBuilder senses = new StringBuilder();
			for (String[] s : w.senses) {
				senses.append(senses.length() > 0 ? "；" : "").append(String.join(" ", s).trim());
			}
			result.put(uwid, String.join("\t", w.key, w.uwid, w.key, w.symbol, w.scode, w.lang, "", senses));
		}
		JSONObject answer = new JSONObject().put("status", "OK");
		if (result.length() > 0) {
			answer.put("result", result);
		}
		return answer.toString();
	}
}
