// Replacement of the offline pack service (protocol.md O6-O10): api.lexicon.example/cikubao.php lists the
// packs; dl.vocab.example/ciku/ serves each pack's slice descriptor (dsd/<pack>.json), its slices (one file
// per slice, under each download server a/ and b/) and the whole file (<pack><ext>), all with exact Range
// answers. The packs are built from WordData: kj_ecyx-ciku.dict in OffLineCikuInstaller's layout (each
// record's data is the word's search answer, gzip'ed with flag 1 for English words, raw with flag 0 for
// Chinese ones) and kj_ecyx-{u,z}_aud.audio in SoundDictionaryReader's layout (entries keyed by soundId,
// sorted by String.compareTo). Slices are 8192 bytes (the last one shorter); crc = XOR-fold of the slice
// with period 8, md5 = MD5(slice + "SLICE_CHECKSUM_SALT") (DownloadTask's checks).
// Test hooks: corruptOnce (one slice answer is damaged once), hold/release (slice answers stop after their
// first half until released), failSlices (the download servers drop slice requests), failWholeFile (the
// whole-file address drops its requests too), requests (the slice
// and whole-file requests served, with their Range).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public final class PackEndpoints {
	static final String DL_HOST = "dl.vocab.example";
	static final String BASE = "http://" + DL_HOST + "/ciku/";
	/** the download servers' paths (slice URL = server + file_name) */
	static final String[] SERVERS = { "/ciku/a/", "/ciku/b/" };
	static final int SLICE = 8192;
	public static final String DICT_PACK = "kj_ecyx-ciku";
	public static final String US_SOUND_PACK = "kj_ecyx-u_aud";
	public static final String CN_SOUND_PACK = "kj_ecyx-z_aud";

	private static final class Pack {
		String id, ext, summary;
		byte[] bytes;
	}

	/** pack id -> pack, in list order */
	private static final Map<String, Pack> packs = new LinkedHashMap<>();
	private static final Set<String> corrupt = ConcurrentHashMap.newKeySet();
	private static final List<String> served = Collections.synchronizedList(new ArrayList<>());
	private static volatile CountDownLatch held;
	private static volatile boolean failing;
	private static volatile boolean failingFile;

	private PackEndpoints() {
	}

	static void register() {
		add(DICT_PACK, ".dict", "英汉、汉英离线词库（" + WordData.all().size() + "词）", dictPack());
		add(US_SOUND_PACK, ".audio", "美式英语真人发音包", soundPack("u"));
		add(CN_SOUND_PACK, ".audio", "汉语真人发音包", soundPack("z"));
		ReplacementServer.route(ShellEndpoints.API_HOST, "/cikubao.php", PackEndpoints::list);
		for (Pack p : packs.values()) {
			ReplacementServer.route(DL_HOST, "/ciku/dsd/" + p.id + ".json", e -> ReplacementServer.sendJson(e, descriptor(p)));
			ReplacementServer.route(DL_HOST, "/ciku/" + p.id + p.ext, e -> {
				if (!failingFile) {
					ranged(e, p.id + p.ext, p.bytes);
				}
			});
			for (int i = 0; i * SLICE < p.bytes.length; i++) {
				String name = sliceName(p, i);
				byte[] slice = Arrays.copyOfRange(p.bytes, i * SLICE, Math.min(p.bytes.length, (i + 1) * SLICE));
				for (String server : SERVERS) {
					ReplacementServer.route(DL_HOST, server + name, e -> {
						if (!failing) {
							ranged(e, name, slice);
						}
					});
				}
			}
		}
	}

	/** Tests only: the next answer for this slice file (e.g. "kj_ecyx-ciku.dict.2") is damaged. */
	public static void corruptOnce(String sliceName) {
		corrupt.add(sliceName);
	}

	/** Tests only: while set, the download servers drop every slice request unanswered (the whole file still answers). */
	public static void failSlices(boolean fail) {
		failing = fail;
	}

	/** Tests only: while set, the whole-file address drops every request unanswered as well. */
	public static void failWholeFile(boolean fail) {
		failingFile = fail;
	}

	/** Tests only: slice answers send their first half, then wait for release(). */
	public static void hold() {
		held = new CountDownLatch(1);
	}

	public static void release() {
		CountDownLatch latch = held;
		held = null;
		if (latch != null) {
			latch.countDown();
		}
	}

	/** Tests only: the slice and file requests served so far, each "/ciku/a/kj_ecyx-ciku.dict.0 bytes=a-b". */
	public static List<String> requests() {
		synchronized (served) {
			return new ArrayList<>(served);
		}
	}

	private static String sliceName(Pack p, int index) {
		return p.id + p.ext + "." + index;
	}

	private static void add(String id, String ext, String summary, byte[] bytes) {
		Pack p = new Pack();
		p.id = id;
		p.ext = ext;
		p.summary = summary;
		p.bytes = bytes;
		packs.put(id, p);
	}

	/** O6: the whole list every time (cmd5 = MD5 of the items). */
	private static void list(HttpExchange exchange) throws IOException {
		StringBuilder items = new StringBuilder();
		int id = 1;
		for (Pack p : packs.values()) {
			items.append("<item><package>").append(p.id).append("</package><id>").append(id++)
					.append("</id><ver>").append(WordData.VERSION).append("</ver><size>")
					.append((p.bytes.length + 1023) / 1024).append("K</size><summary>").append(p.summary)
					.append("</summary><dsd>[\"").append(BASE).append("dsd/").append(p.id).append(".json\"]</dsd><durl>")
					.append(BASE).append(p.id).append(p.ext).append("</durl></item>");
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cikulist><cmd5>"
				+ hex(md5(items.toString().getBytes(StandardCharsets.UTF_8))) + "</cmd5>" + items + "</cikulist>";
		ReplacementServer.send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** O7: length, whole-file MD5, download servers and the slices with their checks. */
	private static String descriptor(Pack p) {
		StringBuilder sb = new StringBuilder("{\"length\":").append(p.bytes.length).append(",\"filemd5\":\"")
				.append(hex(md5(p.bytes))).append("\",\"servers\":[");
		for (int i = 0; i < SERVERS.length; i++) {
			sb.append(i > 0 ? "," : "").append("\"http://").append(DL_HOST).append(SERVERS[i]).append('"');
		}
		sb.append("],\"slices\":[");
		for (int i = 0; i * SLICE < p.bytes.length; i++) {
			byte[] slice = Arrays.copyOfRange(p.bytes, i * SLICE, Math.min(p.bytes.length, (i + 1) * SLICE));
			byte[] crc = new byte[8];
			for (int k = 0; k < slice.length; k++) {
				crc[k % 8] ^= slice[k];
			}
			byte[] salted = Arrays.copyOf(slice, slice.length + 19);
			System.arraycopy("SLICE_CHECKSUM_SALT".getBytes(StandardCharsets.US_ASCII), 0, salted, slice.length, 19);
			sb.append(i > 0 ? "," : "").append("{\"file_name\":\"").append(sliceName(p, i)).append("\",\"slice_length\":")
					.append(slice.length).append(",\"server_ppos\":0,\"file_pos\":").append(i * SLICE)
					.append(",\"crc\":\"").append(hex(crc)).append("\",\"md5\":\"").append(hex(md5(salted))).append("\"}");
		}
		return sb.append("]}").toString();
	}

	/** O8: the asked Range of the file exactly (206), or the whole file (200). */
	private static void ranged(HttpExchange exchange, String name, byte[] file) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = file.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", -1);
			from = Integer.parseInt(ends[0].trim());
			if (!ends[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(ends[1].trim()));
			}
		}
		if (from > to) {
			ReplacementServer.send(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		served.add(exchange.getRequestURI().getPath() + " bytes=" + from + "-" + to);
		byte[] body = Arrays.copyOfRange(file, from, to + 1);
		if (corrupt.remove(name)) {
			body[body.length / 2] ^= 0x5A;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		}
		exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			CountDownLatch latch = held;
			int half = latch == null ? body.length : body.length / 2;
			out.write(body, 0, half);
			out.flush();
			if (latch != null) {
				try {
					latch.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			out.write(body, half, body.length - half);
		}
	}

	/* ---------- .dict (OffLineCikuInstaller) ---------- */

	private static byte[] dictPack() {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		byte[] version = WordData.VERSION.substring(0, 4).getBytes(StandardCharsets.US_ASCII);
		int count = 0;
		for (WordData.Word w : WordData.all()) {
			byte[] key = w.key.getBytes(StandardCharsets.UTF_8);
			byte[] data = WordData.json(w).getBytes(StandardCharsets.UTF_8);
			int flag = w.isChinese() ? 0 : 1;
			if (flag != 0) {
				data = gzip(data);
			}
			long uwid = Long.parseLong(w.uwid);
			records.write(flag);
			records.write(key.length >> 8);
			records.write(key.length);
			records.write(data.length >> 16);
			records.write(data.length >> 8);
			records.write(data.length);
			for (int s = 24; s >= 0; s -= 8) {
				records.write((int) (uwid >> s));
			}
			records.writeBytes(version);
			records.writeBytes(key);
			records.writeBytes(data);
			records.writeBytes("DICT".getBytes(StandardCharsets.US_ASCII));
			count++;
		}
		byte[] body = records.toByteArray();
		// 密钥表：s=(23691*(s&0xFFFF)+16430)%(24729+i)，取低8位，循环使用
		int seed = 0x2F1C5A37;
		byte[] key = new byte[9041];
		int s = seed;
		for (int i = 0; i < key.length; i++) {
			s = (23691 * (s & 0xFFFF) + 16430) % (24729 + i);
			key[i] = (byte) s;
		}
		byte[] file = new byte[17 + body.length];
		byte[] crc = new byte[8];
		for (int i = 0; i < body.length; i++) {
			file[17 + i] = (byte) (body[i] ^ key[i % key.length]);
			crc[i % 8] ^= file[17 + i];
		}
		byte[] total = { (byte) (count >> 24), (byte) (count >> 16), (byte) (count >> 8), (byte) count };
		byte[] mask = { crc[2], crc[1], crc[7], crc[4] };
		for (int i = 0; i < 4; i++) {
			file[1 + i] = (byte) (total[i] ^ mask[i]);
			file[5 + i] = (byte) (seed >> (24 - 8 * i));
		}
		System.arraycopy(crc, 0, file, 9, 8);
		return file;
	}

	/* ---------- .audio (SoundDictionaryReader; every expression mirrors the reader's) ---------- */

	private static byte[] soundPack(String lang) {
		TreeMap<String, byte[]> entries = new TreeMap<>();
		for (WordData.Sound snd : WordData.sounds()) {
			if (lang.equals(snd.lang)) {
				entries.put(snd.soundId(), snd.bytes());
			}
		}
		int version = 301;
		int seed = 0x1D2C3B;
		int count = entries.size();
		int[] keys = new int[48];
		byte[] header = new byte[64];
		int hash = seed + 5381 + version;
		for (int i = 0; i < 48; i++) {
			keys[i] = (i * 37 + 11) & 0xFF;
			header[16 + i] = (byte) ((keys[i] ^ 0x90D785 >> i % 26) & 0xFF);
			hash = (hash & 0x3FFFFFFF) + (hash << 5 & 0x3FFFFFFF) ^ keys[i];
		}
		byte[] index = new byte[count * 5];
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int offset = 64 + count * 5;
		int itemId = 0;
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			byte[] word = e.getKey().getBytes(StandardCharsets.UTF_8);
			byte[] mp3 = e.getValue();
			int length = word.length;
			int size = mp3.length;
			int end = offset + length + size;
			index[itemId * 5] = (byte) ((length ^ seed + (itemId & 0xFFFF) * (itemId & 0x7FFF) + (itemId & 0xFF)
					* keys[(itemId + 10) % 48]) & 0xFF);
			int stored = end ^ seed + (itemId & 0xFFFF) * (itemId & 0x7FFF) + (itemId & 0xFF) * keys[itemId % 47];
			for (int k = 0; k < 4; k++) {
				index[itemId * 5 + 1 + k] = (byte) (stored >> (24 - 8 * k));
			}
			// 词（readWord）
			long offset2 = ((long) offset >> 1) * length;
			long prevByte = offset & 0xff;
			for (int i = 0; i < length; i++) {
				offset2 = keys[((i * i + 31) % 47)] + (prevByte + ((offset2 & 0x3FFFFFFF) + (offset2 << 5 & 0x3FFFFFFF) + i));
				body.write((int) ((word[i] & 0xFF ^ seed + (itemId & 0x7FFF) * i + i * i + offset2) & 0xFF));
				prevByte = word[i] & 0xFF;
			}
			// 声音（readEntry）
			offset2 = offset >> 2;
			prevByte = (size + offset) & 0xff;
			for (int i = 0; i < size; i++) {
				offset2 = keys[((i * i + 13 + size) % 48)] + (prevByte + ((offset2 & 0x3FFFFFFF) + (offset2 << 5 & 0x3FFFFFFF) + i));
				body.write((int) ((mp3[i] & 0xFF ^ seed + (itemId & 0x7FFF) * i + i * i + offset2) & 0xFF));
				prevByte = mp3[i] & 0xFF;
			}
			offset = end;
			itemId++;
		}
		int computed = seed ^ version ^ count;
		for (int i = 0; i < count * 5; i++) {
			computed = (computed & 0xFFFF) + ((index[i] & 0xFF) + (i & 0x3FF) * (i & 0xFFF) + keys[(i % 48)]) ^ (computed << 5) + (i & 0x1F);
		}
		int[] fields = { version, seed ^ 0x90D785, count ^ hash, computed };
		for (int f = 0; f < 4; f++) {
			for (int k = 0; k < 4; k++) {
				header[f * 4 + k] = (byte) (fields[f] >> (24 - 8 * k));
			}
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(header);
		file.writeBytes(index);
		file.writeBytes(body.toByteArray());
		return file.toByteArray();
	}

	private static byte[] gzip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
