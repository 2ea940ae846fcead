/*
 * Serves the words of one familiarity level by key, turning each into a MemoItem on demand and
 * caching it. open must run first: it fetches the plan, the word keys for the level and the set of
 * marked keys. Positions index wordKeys; loadWord checks wordCache before asking
 * DictionaryManager. toggleMarkAt flips a key's mark in the plan table and mirrors it in
 * markedKeys only on success.
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WordPagedList {

	private String userId = null;
	/**
	 * Level passed to WordListUtil.queryWords; fixed at construction.
	 */
	private int familiarLevel = 1;
	private List wordKeys = null;
	private Map wordCache = null;
	private Set markedKeys = null;
	private CategoryInfo memoBook = null;

	public WordPagedList(int level) {
		familiarLevel = level;
	}

	/**
	 * Any lookup result, null included, is stored, so a key the dictionary cannot find is not
	 * looked up again.
	 */
	public MemoItem loadWord(int position) {
		MemoItem memo = null;
		int totalCount = getCount();
		if (position < 0 || position >= totalCount) {
			return memo;
		}

		String key = (String) wordKeys.get(position);
		if (wordCache.containsKey(key)) {
			memo = (MemoItem) wordCache.get(key);
		} else {
			DictionaryManager dictionaryManager = DictionaryManager
					.getInstance();
			memo = dictionaryManager.findByWord(key);
		}

		wordCache.put(key, memo);
		return memo;
	}

	public void release() {
		if (wordKeys != null) {
			wordKeys.clear();
			wordKeys = null;
		}

		if (wordCache != null) {
			wordCache.clear();
			wordCache = null;
		}

		if (markedKeys != null) {
			markedKeys.clear();
			markedKeys = null;
		}
	}

	/**
	 * Starts with an empty cache on every call.
	 */
	public void open(String userId) {
		this.userId = userId;
		memoBook = WordListUtil.getOrCreatePlan(userId);
		wordKeys = WordListUtil.queryWords(userId, familiarLevel);
		wordCache = new HashMap();
		markedKeys = StudyDao.listUwidsInCategoryTable(userId);
	}

	public int getFamiliarLevel() {
		return familiarLevel;
	}

	/**
	 * False for out-of-range positions or when no keys are marked.
	 */
	public boolean isMarkedAt(int position) {
		boolean marked = false;
		int totalCount = getCount();
		if (position >= 0 && position < totalCount) {
			if (markedKeys != null && markedKeys.size() != 0) {
				String key = (String) wordKeys.get(position);
				marked = markedKeys.contains(key);
			}
		}

		return marked;
	}

	public int getCount() {
		int count = 0;
		if (wordKeys != null) {
			count = wordKeys.size();
		}

		return count;
	}

	/**
	 * Marked keys are removed from the table and unmarked keys added; markedKeys changes only when
	 * StudyDao returns true, so a failed write leaves isMarkedAt unchanged.
	 */
	public void toggleMarkAt(int position) {
		int totalCount = getCount();
		if (position < 0 || position >= totalCount) {
			return;
		}

		String key = (String) wordKeys.get(position);
		if (markedKeys.contains(key)) {
			if (StudyDao
					.removeUwidFromTable(key, memoBook.getTableName(), userId)) {
				markedKeys.remove(key);
			}
		} else {
			if (StudyDao
					.markUwidInTable(key, memoBook.getTableName(), userId)) {
				markedKeys.add(key);
			}
		}
	}
}
