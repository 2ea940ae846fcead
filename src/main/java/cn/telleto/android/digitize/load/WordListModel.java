/*
 * Holds one user's planned words split by familiarity and serves a sorted, grouped view of the
 * subset chosen by filter. load fetches levels, the plan and all words, splits them into level-5
 * yesWords and other noWords, records a pending count, then builds displayList. update, setFilter
 * and setSortOrder store settings and rebuild displayList through WordListUtil.sortAndGroup.
 * search builds a separate prefix-filtered list that getCount and getWordAt use while searching is
 * on. Defaults are filter NO and familiarity sort.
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

public class WordListModel {

	private String userId = null;
	/**
	 * True when StudyDao reports no unfinished plan; set by load.
	 */
	private boolean reviewFlag = false;
	private boolean searching = false;

	private CategoryInfo memoBook = null;

	private List displayList = null;
	private List searchResults = null;

	private Map levelMap = null;

	private List allWords = null;
	private List yesWords = null;
	private List noWords = null;
	/**
	 * From countReviewedUwids; only whether it is nonzero is exposed, through hasPending.
	 */
	private int pendingCount = 0;

	private SortOrder sortOrder;
	private FamiliarFilter filter;

	/**
	 * Maps a filter to its backing list, null before load or after release.
	 */
	private List listFor(FamiliarFilter filterBy) {
		List source = null;
		switch (filterBy) {
		case ALL:
			source = allWords;
			break;
		case YES:
			source = yesWords;
			break;
		case NO:
			source = noWords;
			break;
		}

		return source;
	}

	/**
	 * levelMap is read before queryWordsFiltered and splitByLevel, both of which use it.
	 */
	private void loadData() {
		reviewFlag = StudyDao.hasNoUnfinishedPlan(userId);
		levelMap = StudyDao.getFamiliarLevels(userId);
		memoBook = WordListUtil.getOrCreatePlan(userId);
		allWords = WordListUtil.queryWordsFiltered(userId, levelMap, true);

		splitByLevel();
		pendingCount = StudyDao.countReviewedUwids(userId);
	}

	/**
	 * Builds fresh lists on each call. A word is familiar only when levelMap holds its uwid with
	 * value exactly 5; e.g. levels {a:5, b:3} with words a, b, c give yes=[a] and no=[b, c].
	 * Without levelMap every word goes to noWords; without allWords both stay empty.
	 */
	private void splitByLevel() {
		yesWords = new ArrayList();
		noWords = new ArrayList();

		if (allWords != null) {
			if (levelMap != null) {
				for (Object obj : allWords) {
					MemoItem memo = (MemoItem) obj;
					boolean familiar = false;

					// level 5 counts as familiar
					if (levelMap.containsKey(memo.getUwid())) {
						int level = (Integer) levelMap.get(memo.getUwid());
						if (level == 5) {
							yesWords.add(memo);
							familiar = true;
						}
					}

					if (!familiar) {
						noWords.add(memo);
					}
				}
			} else {
				noWords.addAll(allWords);
			}
		}
	}

	/**
	 * Same mapping as listFor, using the stored filter.
	 */
	private List currentList() {
		List source = null;
		switch (filter) {
		case ALL:
			source = allWords;
			break;
		case YES:
			source = yesWords;
			break;
		case NO:
			source = noWords;
			break;
		}

		return source;
	}

	private SortOrder defaultSortOrder() {
		return SortOrder.SORT_BY_FAMILIAR;
	}

	/**
	 * Loads nothing; load must run before the list is usable.
	 */
	public WordListModel() {
		reviewFlag = false;

		sortOrder = defaultSortOrder();
		filter = FamiliarFilter.NO;
		searching = false;
	}

	/**
	 * Bounds follow getCount, so position indexes searchResults while searching. Non-header items
	 * with an empty summary get details from DictionaryManager.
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
					DictionaryManager dictionaryManager = DictionaryManager
							.getInstance();
					memo = dictionaryManager.fillDetail(memo, memo.getUwid());
				}
			}
		}

		return memo;
	}

	/**
	 * Drops every list and the level map, but keeps memoBook, counts and flags, so load must run
	 * before reuse.
	 */
	public void release() {
		if (levelMap != null) {
			levelMap.clear();
			levelMap = null;
		}

		if (allWords != null) {
			allWords.clear();
			allWords = null;
		}

		if (yesWords != null) {
			yesWords.clear();
			yesWords = null;
		}

		if (noWords != null) {
			noWords.clear();
			noWords = null;
		}

		if (searchResults != null) {
			searchResults.clear();
			searchResults = null;
		}

		if (displayList != null) {
			displayList.clear();
			displayList = null;
		}
	}

	public void load(String userId) {
		this.userId = userId;
		loadData();
		refresh();
	}

	/**
	 * Old results stay when search is turned off, but getCount then reads displayList.
	 */
	public void setSearching(boolean search) {
		searching = search;
	}

	public void setFilter(FamiliarFilter filterBy) {
		update(filterBy, sortOrder);
	}

	public void update(FamiliarFilter filterBy, SortOrder order) {
		filter = filterBy;
		sortOrder = order;

		refresh();
	}

	public void setSortOrder(SortOrder order) {
		update(filter, order);
	}

	/**
	 * The old displayList is cleared in place before replacement; grouping uses the flag true.
	 */
	public void refresh() {
		List source = currentList();
		if (displayList != null) {
			displayList.clear();
		}

		displayList = WordListUtil.sortAndGroup(levelMap, sortOrder, source,
				true);
	}

	/**
	 * Searches only the filtered list, e.g. with filter YES a prefix finds only familiar words. An
	 * empty prefix or search turned off leaves zero results.
	 */
	public void search(String prefix) {
		if (searchResults == null) {
			searchResults = new ArrayList();
		}

		searchResults.clear();

		if (StringTool.isEmpty(prefix) || searching == false) {
			return;
		}

		List source = currentList();
		searchResults = WordListUtil.filterByPrefix(source, prefix);

		if (searchResults != null) {
			Collections.sort(searchResults, new AlphabeticComparator(false));
		}
	}

	public int countFor(FamiliarFilter filterBy) {
		int count = 0;
		List source = listFor(filterBy);
		if (source != null) {
			count = source.size();
		}

		return count;
	}

	public Map getLevelMap() {
		return levelMap;
	}

	public int getCount() {
		int count = 0;
		if (searching) {
			if (searchResults != null) {
				count = searchResults.size();
			}
		} else {
			if (displayList != null) {
				count = displayList.size();
			}
		}

		return count;
	}

	/**
	 * Size of the whole filtered set, not of displayList, which can also hold header items.
	 */
	public int getFilterCount() {
		int count = countFor(filter);
		return count;
	}

	public boolean hasPending() {
		return pendingCount != 0;
	}

	public boolean isReviewFlag() {
		return reviewFlag;
	}

	/**
	 * StudyDao's result is ignored, and cached lists and counts are not reloaded.
	 */
	public void resetProgress() {
		StudyDao.resetTableStatus(memoBook.getTableName(), userId);
	}

	/**
	 * Each count getter returns 0 before load or after release.
	 */
	public int getAllCount() {
		int count = 0;
		if (allWords != null) {
			count = allWords.size();
		}

		return count;
	}

	public int getYesCount() {
		int count = 0;
		if (yesWords != null) {
			count = yesWords.size();
		}

		return count;
	}

	public int getNoCount() {
		int count = 0;
		if (noWords != null) {
			count = noWords.size();
		}

		return count;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public FamiliarFilter getFilter() {
		return filter;
	}

	public boolean isSearching() {
		return searching;
	}
}
