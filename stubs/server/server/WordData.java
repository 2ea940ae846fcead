// Word data of the replacement server: loads words.tsv (beside this file) once and answers by uwid or
// key; builds a word's search answer (protocol.md R2) and its sound bytes. The search endpoint, and
// later the offline dictionary (.dict) and sound (.audio) packs, are all built from this one data.
//
// words.tsv: UTF-8, one word a line, '#' starts a comment line; 11 tab-separated columns:
//   uwid     as in src/main/assets/dict/main.txt (English, 10001...) and aux.txt (Chinese, bit 0x80000000 set);
//            words absent from those files (type "phrase") are only reached by uwid
//   key      headword
//   symbol   phonetic symbol (English IPA, Chinese pinyin)
//   scode    sound code of the headword (as in main.txt/aux.txt)
//   lang     sound language: u (US English) or z (Chinese); also selects the answer layout
//            (u: dsec "kj_ecyx" entry, z: dsec "" entry)
//   type     "word" or "phrase"
//   parent   uwid of the parent word for a phrase, else empty
//   senses   items split by " | "; English item "pos~definition", Chinese item plain text
//   examples items split by " | ", each "text~translation"; English text marks the headword with
//            <self>...</self>. Example i (from 1) of a word has the sound code "x<uwid>-<i>"
//   phrases  items split by " | "; English "text~translation" (idioms, no sound), Chinese
//            "uwid~text" (a phrase entry looked up by its uwid)
//   derivatives (English) items split by " | ", each "word~symbol~pos~definition"
// prev/next of a word are its neighbours in key order among the words of the same language and type.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WordData {
	/** data version of every word: the answer's "ts", sent back by the app as "nts" */
	public static final String VERSION = "20240601";

	public static final class Word {
		public String uwid, key, symbol, scode, lang, type, parent, prev = "", next = "";
		/** rows of the list columns, each split at '~' */
		public List<String[]> senses, examples, phrases, derivatives;

		public boolean isChinese() {
			return "z".equals(lang);
		}
	}

	/** one sound file: what the app asks by soundId */
	public static final class Sound {
		public String key, scode, lang;

		public String soundId() {
			return WordData.soundId(scode, key, lang);
		}

		public byte[] bytes() {
			return WordData.soundBytes(key, scode, lang);
		}
	}

	private static List<Word> words;
	private static final Map<String, Word> byUwid = new LinkedHashMap<>();
	private static final Map<String, Word> byKey = new LinkedHashMap<>();

	private WordData() {
	}

	/** All words in file order. */
	public static synchronized List<Word> all() {
		if (words == null) {
			load(Paths.get(System.getProperty("replacement.data", "stubs/server/server"), "words.tsv"));
		}
		return words;
	}

	public static Word byUwid(String uwid) {
		all();
		return uwid == null ? null : byUwid.get(uwid);
	}

	public static Word byKey(String key) {
		all();
		return key == null ? null : byKey.get(key.trim().toLowerCase(Locale.ROOT));
	}

	/** The word asked by q: a uwid (all digits) or a key. */
	public static Word find(String q) {
		return q != null && q.matches("\\d+") ? byUwid(q) : byKey(q);
	}

	/** Every sound of the data: each word's headword sound and each example's sound. */
	public static List<Sound> sounds() {
		List<Sound> list = new ArrayList<>();
		for (Word w : all()) {
			list.add(sound(w.key, w.scode, w.lang));
			for (int i = 0; i < w.examples.size(); i++) {
				String[] e = w.examples.get(i);
				// 英文例句读原文，中文例句读译文（与WordDetailView一致）
				String text = w.isChinese() ? part(e, 1) : part(e, 0);
				list.add(sound(text.replace("<self>", "").replace("</self>", ""), exampleCode(w, i), "u"));
			}
		}
		return list;
	}

	/** As the app's StringTool.getSoundId: upper-case hex MD5 of "lang|key|code". */
	public static String soundId(String code, String key, String lang) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((lang + "|" + key + "|" + code).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The sound bytes of one sound, derived from it alone: an ID3v2 tag header, one MPEG-1 Layer III
	 * frame header, then "lang|key|code" in UTF-8 (not real audio; the media player stand-in plays it).
	 */
	public static byte[] soundBytes(String key, String scode, String lang) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		out.writeBytes(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64 });
		out.writeBytes((lang + "|" + key + "|" + scode).getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	/** The word's status-0 search answer without sn or trial fields (also what the .dict pack holds). */
	public static String json(Word w) {
		return "{" + fields(w) + "}";
	}

	/** The fields of json(w) without the braces, for the search endpoint to add its own. */
	static String fields(Word w) {
		String head = "\"key\":" + q(w.key) + ",\"uwid\":" + q(w.uwid) + ",\"type\":" + q(w.type)
				+ ",\"prev\":" + q(w.prev) + ",\"next\":" + q(w.next);
		return "\"status\":\"0\"," + head + ",\"ts\":" + q(VERSION) + ",\"parentID\":" + q(w.parent)
				+ ",\"json\":{" + head + ",\"body\":{\"1\":" + entry(w) + "}}";
	}

	private static String entry(Word w) {
		StringBuilder sb = new StringBuilder("{\"word\":").append(q(w.key));
		if (!w.isChinese()) {
			sb.append(",\"ext\":\"\"");
		}
		sb.append(",\"pron\":{\"1\":{\"scode\":").append(q(w.scode)).append(",\"lang\":").append(q(w.lang))
				.append(",\"symbol\":").append(q(w.symbol)).append("}}");
		sb.append(",\"sense\":{");
		for (int i = 0; i < w.senses.size(); i++) {
			String[] s = w.senses.get(i);
			sb.append(i > 0 ? "," : "").append(q(String.valueOf(i + 1))).append(':');
			sb.append(w.isChinese() ? q(part(s, 0)) : "{\"pos\":" + q(part(s, 0)) + ",\"def\":" + q(part(s, 1)) + "}");
		}
		sb.append("},\"").append(w.isChinese() ? "example" : "phrase").append("\":{");
		int n = 0;
		for (int i = 0; i < w.examples.size(); i++) {
			String[] e = w.examples.get(i);
			sb.append(n++ > 0 ? "," : "").append(q(String.valueOf(n))).append(":{\"src\":\"\",\"text\":")
					.append(q(part(e, 0))).append(",\"trans\":").append(q(part(e, 1))).append(",\"scode\":")
					.append(q(exampleCode(w, i))).append('}');
		}
		if (w.isChinese()) {
			sb.append("},\"phrase\":{");
			n = 0;
		}
		for (String[] p : w.phrases) {
			sb.append(n++ > 0 ? "," : "").append(q(String.valueOf(n))).append(':');
			sb.append(w.isChinese() ? "{\"uwid\":" + q(part(p, 0)) + ",\"text\":" + q(part(p, 1)) + "}"
					: "{\"src\":\"\",\"text\":" + q(part(p, 0)) + ",\"trans\":" + q(part(p, 1)) + ",\"scode\":\"\"}");
		}
		sb.append('}');
		if (!w.isChinese()) {
			sb.append(",\"derivative\":{");
			for (int i = 0; i < w.derivatives.size(); i++) {
				String[] d = w.derivatives.get(i);
				sb.append(i > 0 ? "," : "").append(q(String.valueOf(i + 1))).append(":{\"word\":").append(q(part(d, 0)))
						.append(",\"symbol\":").append(q(part(d, 1))).append(",\"sense\":{\"1\":{\"pos\":")
						.append(q(part(d, 2))).append(",\"def\":").append(q(part(d, 3))).append("}}}");
			}
			sb.append('}');
		}
		return sb.append('}').toString();
	}

	private static String exampleCode(Word w, int index) {
		return "x" + w.uwid + "-" + (index + 1);
	}

	private static Sound sound(String key, String scode, String lang) {
		Sound s = new Sound();
		s.key = key;
		s.scode = scode;
		s.lang = lang;
		return s;
	}

	private static String part(String[] row, int i) {
		return i < row.length ? row[i].trim() : "";
	}

	private static String q(String s) {
		return ReplacementServer.quote(s == null ? "" : s);
	}

	private static void load(Path file) {
		List<Word> list = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				Word w = new Word();
				w.uwid = f[0];
				w.key = f[1];
				w.symbol = f[2];
				w.scode = f[3];
				w.lang = f[4];
				w.type = f[5];
				w.parent = f[6];
				w.senses = rows(f, 7);
				w.examples = rows(f, 8);
				w.phrases = rows(f, 9);
				w.derivatives = rows(f, 10);
				list.add(w);
				byUwid.put(w.uwid, w);
				byKey.put(w.key.toLowerCase(Locale.ROOT), w);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// 同语种同类型的词按词条排序，相邻的即前一个、后一个
		for (String lang : new String[] { "u", "z" }) {
			List<Word> group = new ArrayList<>();
			for (Word w : list) {
				if (lang.equals(w.lang) && "word".equals(w.type)) {
					group.add(w);
				}
			}
			Collections.sort(group, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.key, b.key));
			for (int i = 0; i < group.size(); i++) {
				group.get(i).prev = i > 0 ? group.get(i - 1).uwid : "";
				group.get(i).next = i + 1 < group.size() ? group.get(i + 1).uwid : "";
			}
		}
		words = Collections.unmodifiableList(list);
	}

	private static List<String[]> rows(String[] f, int column) {
		List<String[]> rows = new ArrayList<>();
		if (column < f.length && !f[column].trim().isEmpty()) {
			for (String item : f[column].split(" \\| ")) {
				rows.add(item.split("~", -1));
			}
		}
		return rows;
	}
}
