package cn.telleto.android.digitize.dictionary;

import android.content.res.AssetManager;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.parser.SuggestionParser;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地词库：主词库（英汉）和副词库（汉英），随应用打包在assets/dict下。
 * 每行一个词条，字段以制表符分隔：词条、uwid、显示词形、音标、发音码、语种、备注、释义，
 * 整行即词条明细，由MemoDetailParser解析。
 */
public class DictionaryManager {
	private static final String TAG = "DictionaryManager";

	private static final String MAIN_FILE = "dict/main.txt";
	private static final String AUX_FILE = "dict/aux.txt";
	private static final String HTML_DIR = "resource/pron_trained/";

	/** 一次读取的词条uwid个数 */
	private static final int BLOCK_SIZE = 50;
	/** 联想词最多个数 */
	private static final int SUGGESTION_COUNT = 10;

	private static final DictionaryManager instance = new DictionaryManager();

	/** 主词条列表和副词条列表，各自按词条排序，以及各自的词库文件 */
	private List<Entry> primaryEntries = null;
	private List<Entry> secondaryEntries = null;
	private String primaryFile = null;
	private String secondaryFile = null;

	/** 两个词库合在一起的索引 */
	private final Map<String, Entry> uwidIndex = new HashMap<String, Entry>();
	private final Map<String, Entry> keyIndex = new HashMap<String, Entry>();

	private static class Entry {
		String uwid;
		String key;
		String detail;
	}

	private static final Comparator<Entry> KEY_ORDER = new Comparator<Entry>() {
		@Override
		public int compare(Entry e1, Entry e2) {
			return String.CASE_INSENSITIVE_ORDER.compare(e1.key, e2.key);
		}
	};

	private DictionaryManager() {
	}

	public static DictionaryManager getInstance() {
		return instance;
	}

	/**
	 * 加载主词库
	 * @param primary 作为主词条列表（true）还是副词条列表（false）
	 */
	public synchronized boolean loadMain(boolean primary) {
		return load(MAIN_FILE, primary);
	}

	/**
	 * 加载副词库
	 * @param primary 作为主词条列表（true）还是副词条列表（false）
	 */
	public synchronized boolean loadAux(boolean primary) {
		return load(AUX_FILE, primary);
	}

	/**
	 * 加载失败后重新准备：清掉已加载的数据，检查词库文件是否都在
	 */
	public synchronized void prepare() {
		clear();
		try {
			AssetManager assets = DigitizeApplication.getContext().getAssets();
			String[] names = assets.list("dict");
			List<String> files = new ArrayList<String>();
			if (names != null) {
				for (String name : names) {
					files.add("dict/" + name);
				}
			}
			if (!files.contains(MAIN_FILE) || !files.contains(AUX_FILE)) {
				Logger.error(TAG, "词库文件缺失: " + files);
			}
		} catch (IOException e) {
			Logger.e(TAG, e);
		}
	}

	/**
	 * 加载主、副词库
	 */
	public synchronized boolean loadDictionaries() {
		boolean loaded = loadMain(true);
		loaded = loadAux(false) && loaded;
		return loaded;
	}

	/**
	 * 尚未加载时加载词库
	 */
	public synchronized void ensureLoaded() {
		if (primaryFile == null || secondaryFile == null) {
			loadDictionaries();
		}
	}

	/**
	 * 释放词库数据
	 */
	public synchronized void clear() {
		primaryEntries = null;
		secondaryEntries = null;
		primaryFile = null;
		secondaryFile = null;
		uwidIndex.clear();
		keyIndex.clear();
	}

	/**
	 * 按词条或uwid查词，不在词库中返回null
	 */
	public synchronized WordInfo findWord(String key) {
		return toWordInfo(lookup(key));
	}

	public synchronized WordInfo findWordByUwid(String uwid) {
		ensureLoaded();
		return StringTool.isEmpty(uwid) ? null : toWordInfo(uwidIndex.get(uwid));
	}

	public synchronized WordInfo find(String key) {
		return toWordInfo(lookup(key));
	}

	public synchronized WordInfo queryWord(String key) {
		return toWordInfo(lookup(key));
	}

	/**
	 * 按识别出的文字查词：去掉首尾空白，英文不分大小写
	 */
	public synchronized WordInfo lookupWord(String text) {
		ensureLoaded();
		if (StringTool.isEmpty(text)) {
			return null;
		}
		return toWordInfo(keyIndex.get(text.trim().toLowerCase(Locale.US)));
	}

	public synchronized WordInfo getWordInfo(String key) {
		return toWordInfo(lookup(key));
	}

	/**
	 * 以输入串开头的词条，中文查副词库，其余查主词库
	 */
	public synchronized List<SuggestionItem> getSuggestions(String prefix) {
		ensureLoaded();
		List<String> keys = new ArrayList<String>();
		if (!StringTool.isEmpty(prefix)) {
			String start = prefix.trim().toLowerCase(Locale.US);
			List<Entry> entries = StringTool.isGbk(start) ? entriesOf(AUX_FILE) : entriesOf(MAIN_FILE);
			if (entries != null && start.length() > 0) {
				for (Entry entry : entries) {
					if (entry.key.toLowerCase(Locale.US).startsWith(start)) {
						keys.add(entry.key);
						if (keys.size() >= SUGGESTION_COUNT) {
							break;
						}
					}
				}
			}
		}
		return SuggestionParser.lookupSuggestions(keys);
	}

	/**
	 * uwid对应的词条，不在词库中返回null
	 */
	public synchronized String getWordByUwid(String uwid) {
		ensureLoaded();
		Entry entry = StringTool.isEmpty(uwid) ? null : uwidIndex.get(uwid);
		return entry != null ? entry.key : null;
	}

	/**
	 * 前后词条的键值（uwid）转成显示的词条，查不到时原样返回
	 */
	public synchronized String resolveKey(String key) {
		Entry entry = lookup(key);
		return entry != null ? entry.key : key;
	}

	/**
	 * 词条对应的记忆项，不在词库中时只带uwid，不返回null
	 */
	public synchronized MemoItem findMemoItem(String word) {
		MemoItem item = toMemoItem(lookup(word));
		if (item == null) {
			item = new MemoItem();
			item.setUwid(word);
		}
		return item;
	}

	/**
	 * 用词库中的明细补全记忆项
	 * @param name 记忆项的uwid（或词条）
	 */
	public synchronized MemoItem fillDetail(MemoItem memo, String name) {
		Entry entry = lookup(name);
		if (memo != null && entry != null) {
			if (StringTool.isEmpty(memo.getKey())) {
				memo.setKey(entry.key);
			}
			memo.setContent(entry.detail);
		}
		return memo;
	}

	public synchronized MemoItem findByWord(String word) {
		return toMemoItem(lookup(word));
	}

	public synchronized MemoItem getMemoItem(String uwid) {
		ensureLoaded();
		return StringTool.isEmpty(uwid) ? null : toMemoItem(uwidIndex.get(uwid));
	}

	/**
	 * 主词条列表（true）或副词条列表（false）的全部词条
	 */
	public synchronized List getWordKeys(boolean primary) {
		ensureLoaded();
		List<Entry> entries = primary ? primaryEntries : secondaryEntries;
		List<String> keys = new ArrayList<String>();
		if (entries != null) {
			for (Entry entry : entries) {
				keys.add(entry.key);
			}
		}
		return keys;
	}

	/**
	 * 从指定词条开始读取一段词条的uwid，每个uwid为4字节无符号整数（高位在前）
	 * @param word 开始的词条，为空时从头开始
	 * @param primary 主词条列表还是副词条列表
	 */
	public synchronized byte[] readWordBlock(String word, boolean primary) {
		ensureLoaded();
		List<Entry> entries = primary ? primaryEntries : secondaryEntries;
		if (entries == null) {
			return null;
		}
		int start = 0;
		if (!StringTool.isEmpty(word)) {
			// 定位到第一个不小于该词条的位置
			while (start < entries.size()
					&& String.CASE_INSENSITIVE_ORDER.compare(entries.get(start).key, word) < 0) {
				start++;
			}
		}
		int end = Math.min(entries.size(), start + BLOCK_SIZE);
		byte[] data = new byte[(end - start) * 4];
		for (int i = start; i < end; i++) {
			long uwid = Long.parseLong(entries.get(i).uwid);
			int pos = (i - start) * 4;
			data[pos] = (byte) (uwid >> 24);
			data[pos + 1] = (byte) (uwid >> 16);
			data[pos + 2] = (byte) (uwid >> 8);
			data[pos + 3] = (byte) uwid;
		}
		return data;
	}

	/**
	 * 发音训练页面
	 * @param name 类型_键值，如vowel_i
	 */
	public String getHtml(String name) {
		if (StringTool.isEmpty(name)) {
			return null;
		}
		String html = null;
		InputStream in = null;
		try {
			in = DigitizeApplication.getContext().getAssets().open(HTML_DIR + name + ".html");
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append('\n');
			}
			html = builder.toString();
		} catch (IOException e) {
			Logger.error(TAG, "发音训练页面不存在: " + name);
		} finally {
			closeStream(in);
		}
		return html;
	}

	private boolean load(String file, boolean primary) {
		if (file.equals(primary ? primaryFile : secondaryFile)) {
			return true;
		}
		List<Entry> entries = readEntries(file);
		if (entries == null) {
			return false;
		}
		if (primary) {
			primaryEntries = entries;
			primaryFile = file;
		} else {
			secondaryEntries = entries;
			secondaryFile = file;
		}
		// 重建两个词库合在一起的索引
		uwidIndex.clear();
		keyIndex.clear();
		addToIndex(primaryEntries);
		addToIndex(secondaryEntries);
		Logger.i(TAG, file + " 加载词条: " + entries.size());
		return true;
	}

	private void addToIndex(List<Entry> entries) {
		if (entries != null) {
			for (Entry entry : entries) {
				uwidIndex.put(entry.uwid, entry);
				keyIndex.put(entry.key.toLowerCase(Locale.US), entry);
			}
		}
	}

	/**
	 * 已加载的词库文件对应的词条列表
	 */
	private List<Entry> entriesOf(String file) {
		if (file.equals(primaryFile)) {
			return primaryEntries;
		}
		return file.equals(secondaryFile) ? secondaryEntries : null;
	}

	private List<Entry> readEntries(String file) {
		List<Entry> entries = new ArrayList<Entry>();
		InputStream in = null;
		try {
			in = DigitizeApplication.getContext().getAssets().open(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t", 3);
				if (fields.length < 3 || StringTool.isEmpty(fields[0]) || !StringTool.isNumeric(fields[1])) {
					continue;
				}
				Entry entry = new Entry();
				entry.key = fields[0];
				entry.uwid = fields[1];
				entry.detail = line;
				entries.add(entry);
			}
		} catch (IOException e) {
			Logger.e(TAG, e);
			return null;
		} finally {
			closeStream(in);
		}
		Collections.sort(entries, KEY_ORDER);
		return entries;
	}

	/**
	 * 按uwid（全数字）或词条查找
	 */
	private Entry lookup(String key) {
		ensureLoaded();
		if (StringTool.isEmpty(key)) {
			return null;
		}
		if (StringTool.isNumeric(key)) {
			return uwidIndex.get(key);
		}
		return keyIndex.get(key.trim().toLowerCase(Locale.US));
	}

	private static WordInfo toWordInfo(Entry entry) {
		if (entry == null) {
			return null;
		}
		WordInfo info = new WordInfo();
		info.setUwid(entry.uwid);
		info.setKey(entry.key);
		info.setRawDetail(entry.detail);
		return info;
	}

	private static MemoItem toMemoItem(Entry entry) {
		if (entry == null) {
			return null;
		}
		MemoItem item = new MemoItem();
		item.setUwid(entry.uwid);
		item.setKey(entry.key);
		item.setContent(entry.detail);
		return item;
	}

	private static void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				Logger.e(TAG, e);
			}
		}
	}
}
