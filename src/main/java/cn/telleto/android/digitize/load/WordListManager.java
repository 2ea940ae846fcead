/*
 * Builds and serves one user's word list from history words, SCB words, the SC_EC or SC_CE sorted
 * lists, or only the marked words. load must run before the list or marking methods, since it
 * fills memoBook, levelMap and the word lists; the constructor's own update yields nothing because
 * listMode is NONE. Every setting change goes through update, which stores the settings and calls
 * refresh to rebuild displayList through WordListUtil. While searching is on, getCount and
 * getWordAt read searchResults instead of displayList. Marking calls StudyDao first and changes
 * markedWords only when the call returns true.
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.StringTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WordListManager {

	private String userId = null;
	private boolean markedOnly = false;
	private SortOrder sortOrder = null;
	private ListMode listMode = null;
	private boolean searching = false;

	/**
	 * Familiarity levels from StudyDao, passed to every WordListUtil sort call.
	 */
	private Map levelMap = null;
	private CategoryInfo memoBook = null;

	private List markedWords = null;
	/**
	 * List shown when not searching; it can hold header items, which marking and detail filling
	 * skip.
	 */
	private List displayList = null;
	private List historyWords = null;
	private List scbWords = null;
	private List searchResults = null;

	/**
	 * Linear scan comparing each marked uwid with word, returning the first match or null;
	 * markedWords must already be loaded.
	 */
	private MemoItem findMarkedByWord(String word) {
		for (Object obj : markedWords) {
			MemoItem item = (MemoItem) obj;
			if (item.getUwid().equals(word)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Performs the removal from the memoBook table and returns StudyDao's result, so callers drop
	 * the word from markedWords only on true.
	 */
	private boolean canUnmark(MemoItem memo) {
		return StudyDao.removeUwidFromTable(memo.getUwid(), memoBook.getTableName(), userId);
	}

	/**
	 * The old list is cleared in place before being replaced, so any holder of the previous
	 * reference sees it empty. NONE matches no case and leaves displayList cleared or null; SC_EC
	 * and SC_CE differ only in the true or false passed to getSortedWords.
	 */
	private void refreshDisplayList() {
		if (displayList != null) {
			displayList.clear();
		}

		switch (listMode) {
		case HISTORY:
			displayList = WordListUtil.sortAndGroup(levelMap, sortOrder, historyWords, false);
			break;
		case SCB:
			displayList = WordListUtil.sortAndGroup(levelMap, sortOrder, scbWords, false);
			break;
		case SC_EC:
			displayList = WordListUtil.getSortedWords(levelMap, sortOrder, true, false);
			break;
		case SC_CE:
			displayList = WordListUtil.getSortedWords(levelMap, sortOrder, false, false);
			break;
		}
	}

	/**
	 * Same clear-then-replace as refreshDisplayList, but always groups markedWords and ignores
	 * listMode.
	 */
	private void refreshMarkedList() {
		if (displayList != null) {
			displayList.clear();
		}

		displayList = WordListUtil.sortAndGroup(levelMap, sortOrder, markedWords, false);
	}

	private SortOrder defaultSortOrder() {
		return SortOrder.SORT_BY_FAMILIAR;
	}

	public WordListManager() {
		markedOnly = false;
		sortOrder = defaultSortOrder();
		listMode = ListMode.NONE;
		searching = false;

		update(markedOnly, listMode, sortOrder);
	}

	/**
	 * Bounds are checked against getCount, so position indexes searchResults while searching and
	 * displayList otherwise; e.g. position 3 of a 3-item list returns null. A non-header item with
	 * an empty summary is replaced by DictionaryManager's fillDetail result.
	 */
	public MemoItem getWordAt(int position) {
		MemoItem memo = null;
		int totalCount = getCount();
		if (position < 0 || position >= totalCount) {
			return memo;
		}

		if (searching) {
			if (searchResults != null) {
				memo = (MemoItem) searchResults.get(position);
			}
		} else {
			if (displayList != null) {
				memo = (MemoItem) displayList.get(position);
			}
		}

		if (memo != null) {
			if (!memo.isHeader()) {
				if (StringTool.isEmpty(memo.getSummary())) {
					DictionaryManager dictionaryManager = DictionaryManager.getInstance();
					memo = dictionaryManager.fillDetail(memo, memo.getUwid());
				}
			}
		}

		return memo;
	}

	/**
	 * Drops every list, the level map and memoBook while keeping the mode flags, so load must run
	 * again before reuse.
	 */
	public void release() {
		memoBook = null;

		if (markedWords != null) {
			markedWords.clear();
			markedWords = null;
		}

		if (displayList != null) {
			displayList.clear();
			displayList = null;
		}

		if (levelMap != null) {
			levelMap.clear();
			levelMap = null;
		}

		if (scbWords != null) {
			scbWords.clear();
			scbWords = null;
		}

		if (searchResults != null) {
			searchResults.clear();
			searchResults = null;
		}

		if (historyWords != null) {
			historyWords.clear();
			historyWords = null;
		}
	}

	public void setSortOrder(SortOrder sortOrder) {
		update(markedOnly, listMode, sortOrder);
	}

	public void setListMode(ListMode listMode) {
		update(markedOnly, listMode, sortOrder);
	}

	/**
	 * Null and header items are ignored. A new word joins markedWords only if the table write
	 * succeeds; an already marked word is written again but not added twice. The shown list is not
	 * rebuilt here.
	 */
	public void addToMarked(MemoItem memo) {
		if (memo == null) {
			return;
		}

		if (memo.isHeader()) {
			return;
		}

		MemoItem marked = findMarkedByWord(memo.getUwid());
		if (marked == null) {
			if (StudyDao.markUwidInTable(memo.getUwid(), memoBook.getTableName(), userId)) {
				markedWords.add(memo);
			}
		} else {
			StudyDao.markUwidInTable(marked.getUwid(), memoBook.getTableName(), userId);
		}
	}

	/**
	 * A mode already set is kept; only NONE is replaced.
	 */
	public void load(String userId) {
		this.userId = userId;
		memoBook = WordListUtil.getOrCreatePlan(userId);

		levelMap = StudyDao.getFamiliarLevels(userId);
		markedWords = WordListUtil.queryWordsFiltered(userId, levelMap, false);
		historyWords = StudyDao.listHistoryMemoDetails();
		scbWords = StudyDao.listCategoryMemos(userId);

		// fall back to the SCB list when there is no history
		if (listMode == ListMode.NONE) {
			listMode = ListMode.HISTORY;
			// E.g. no history words and 12 SCB words gives SCB; any history word keeps HISTORY.
			if (StringTool.isEmptyList(historyWords) && !StringTool.isEmptyList(scbWords)) {
				listMode = ListMode.SCB;
			}
		}

		refresh();
	}

	/**
	 * Turning search on does not fill results, so search must follow; turning it off empties
	 * results in place.
	 */
	public void setSearching(boolean search) {
		searching = search;
		if (searching == false) {
			if (searchResults != null) {
				searchResults.clear();
			}
		}
	}

	/**
	 * Every setter and toggle funnels through here to store settings and rebuild the shown list.
	 */
	public void update(boolean byMarked, ListMode mode, SortOrder order) {
		markedOnly = byMarked;
		listMode = mode;
		sortOrder = order;

		refresh();
	}

	public void toggleMarkedOnly() {
		markedOnly = !markedOnly;
		update(markedOnly, listMode, sortOrder);
	}

	/**
	 * The position follows getCount, so it indexes search results while searching. The table
	 * removal runs first, and markedWords shrinks only when that succeeds and a matching uwid is
	 * found; displayList is not rebuilt.
	 */
	public void unmarkAt(int position) {
		if (position < getCount()) {
			MemoItem memo = getWordAt(position);

			if (canUnmark(memo)) {
				MemoItem marked = findMarkedByWord(memo.getUwid());
				if (marked != null) {
					markedWords.remove(marked);
				}
			}
		}
	}

	/**
	 * Results are emptied first, so an empty query or search mode off gives zero hits. Outside
	 * marked-only mode only HISTORY and SCB are searched, and other modes keep the empty list.
	 * Hits are prefix matches sorted by AlphabeticComparator(false).
	 */
	public void search(String search) {
		if (searchResults == null) {
			searchResults = new ArrayList();
		}
		searchResults.clear();

		if (StringTool.isEmpty(search) || searching == false) {
			return;
		}

		if (markedOnly == false) {
			if (listMode == ListMode.HISTORY) {
				searchResults = WordListUtil.filterByPrefix(historyWords, search);
			} else if (listMode == ListMode.SCB) {
				searchResults = WordListUtil.filterByPrefix(scbWords, search);
			}
		} else {
			searchResults = WordListUtil.filterByPrefix(markedWords, search);
		}

		if (searchResults != null) {
			Collections.sort(searchResults, new AlphabeticComparator(false));
		}
	}

	/**
	 * Headers never count as marked; other items match markedWords by uwid.
	 */
	public boolean isMarked(MemoItem memo) {
		if (!memo.isHeader()) {
			MemoItem marked = findMarkedByWord(memo.getUwid());
			return marked != null;
		}

		return false;
	}

	public void refresh() {
		if (markedOnly == false) {
			refreshDisplayList();
		} else {
			refreshMarkedList();
		}
	}

	public boolean isMarkedAt(int position) {
		MemoItem memo = getWordAt(position);
		return isMarked(memo);
	}

	/**
	 * 0 when the list in use is null.
	 */
	public int getCount() {
		int count = 0;

		if (searching) {
			if (searchResults != null) {
				count = searchResults.size();
			}
		} else {
			if (null != displayList) {
				count = displayList.size();
			}
		}

		return count;
	}

	public Map getLevelMap() {
		return levelMap;
	}

	/**
	 * Walks displayList in order, skipping nulls, headers and marked items, and writes the
	 * collected words in one StudyDao call. E.g. with 50 unmarked words, the first call marks
	 * words 1 to 30 and a second marks the remaining 20, since isMarked then skips the first
	 * batch.
	 */
	public void addBatchToMarked() {
		if (displayList == null) {
			return;
		}

		int added = 0;
		List words = new ArrayList();
		for (int i = 0; i < displayList.size(); ++i) {
			MemoItem memo = (MemoItem) displayList.get(i);
			if (memo == null || memo.isHeader()) {
				continue;
			}

			if (isMarked(memo)) {
				continue;
			}

			words.add(memo);
			++added;
			// at most 30 words per batch
			if (added == 30) {
				break;
			}
		}

		if (StudyDao.addMemosToTable(words, memoBook.getTableName(), userId)) {
			markedWords.addAll(words);
		}
	}

	/**
	 * Same as addBatchToMarked without the 30-word cap.
	 */
	public void addAllToMarked() {
		if (displayList == null) {
			return;
		}

		List words = new ArrayList();
		for (int i = 0; i < displayList.size(); ++i) {
			MemoItem memo = (MemoItem) displayList.get(i);
			if (memo == null || memo.isHeader()) {
				continue;
			}

			if (isMarked(memo)) {
				continue;
			}

			words.add(memo);
		}

		if (StudyDao.addMemosToTable(words, memoBook.getTableName(), userId)) {
			markedWords.addAll(words);
		}
	}

	/**
	 * Creates markedWords if null, then empties it only when StudyDao reports the table reset
	 * succeeded.
	 */
	public void clearMarked() {
		if (markedWords == null) {
			markedWords = new ArrayList();
		}
		if (StudyDao.resetTableStatus(memoBook.getTableName(), userId)) {
			markedWords.clear();
		}
	}

	/**
	 * Rebuilds from markedWords after marking changes, only when that list is the one shown.
	 */
	public void refreshIfMarkedOnly() {
		if (markedOnly) {
			refreshMarkedList();
		}
	}

	/**
	 * Counts marked words whose type is not 2; e.g. types 0, 2, 1 give 2.
	 */
	public int getUnmasteredCount() {
		int count = 0;
		if (markedWords != null) {
			for (Object obj : markedWords) {
				MemoItem memo = (MemoItem) obj;
				if (memo.getType() != 2) {
					++count;
				}
			}
		}

		return count;
	}

	public boolean isShowingMarked() {
		return markedOnly;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public ListMode getListMode() {
		return listMode;
	}

	public boolean isSearching() {
		return searching;
	}
}
