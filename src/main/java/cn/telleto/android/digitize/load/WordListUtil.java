/*
 * Builds display lists of MemoItems for word-list screens and wraps StudyDao queries for counts,
 * plans and level lookups. Items come either from the local dictionary block via WordListCursor or
 * from the caller. They then pass through excludeMarked, which drops words at familiarity 5 unless
 * mix review mode is on. Next they are sorted with AlphabeticComparator or LevelComparator and
 * split into groups. Each group starts with a header MemoItem whose label holds the group key and
 * its count, such as "A ( 3 )" or "2(4)".
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.DateTool;
import cn.telleto.android.digitize.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 记忆项工具类<br/>
 * 提供词条的查询、过滤、排序与分组方法
 */
public class WordListUtil {

	/**
	 * 取得用户的计划分组，不存在时新建一个
	 * @param userId 用户id
	 */
	public static CategoryInfo getOrCreatePlan(String userId){
		CategoryInfo plan = null;
		// A missing user id falls back to "0", and the plan is looked up as category "1000" for
		// that user.
		if(StringUtils.isEmpty(userId)){
			userId = "0";
		}
		plan = StudyDao.findCategory(userId, "1000");
		// A new plan starts empty, with status 1 and version "0". Its name is md5String of "plan"
		// plus the current millisecond time, and its table name is "plan" plus the time.
		if(plan==null){
			plan = new CategoryInfo();
			plan.setGroupId(Integer.valueOf("1000"));
			plan.setName(StringUtils.md5String("plan" + System.currentTimeMillis()));
			plan.setUserId(userId);
			plan.setVersion("0");
			plan.setUpdateTime(StringUtils.getCurrentTime());
			plan.setWordCount(0);
			plan.setNewCount(0);
			plan.setStatus(1);
			plan.setTableName("plan" + System.currentTimeMillis());
			boolean success = StudyDao.saveCategory(plan);
			// When saving fails, the caller gets null instead of an unsaved plan.
			if(!success){
				plan = null;
			}
		}
		return plan;
	}

	
	/**
	 * 词条列表，未分组
	 */
	private static List fetchSortedList(SortOrder order, boolean primary) {
		List result = null;
		// Familiarity orders return plain dictionary order here; grouping by familiarity happens
		// later in getSortedWords and keeps each group in this order.
		switch (order) {
		case SORT_BY_KEY:
			result = noneList(primary);
			break;
		case SORT_BY_KEY_DESC:
			result = noneListDesc(primary);
			break;
		case SORT_BY_LEVEL:
			result = noneListByLevel(primary);
			break;
		case SORT_BY_LEVEL_DESC:
			result = noneListByLevelDesc(primary);
			break;
		case SORT_BY_FAMILIAR:
		case SORT_BY_FAMILIAR_DESC:
			result = noneList(primary);
			break;
		}
		return result;
	}
	
	/**
	 * 按用户和等级查询词条
	 * @param userId 用户id
	 * @param level 单词等级
	 */
	public static List queryWords(String userId,int level){
		return StudyDao.listUwidsByLevel(userId,level);
	}
	
	/**
	 * 读取分组表中的词条，并按掌握程度过滤
	 */
	public static List queryWordsFiltered(String userId,
			Map familiarty, boolean mixReviewMode) {
		// Reads the memos of the user's category table and applies the same mastered-word filter
		// used for display lists.
		List temp = StudyDao.listMemosInCategoryTable(userId);
		List result = excludeMarked(temp,
				familiarty, mixReviewMode);
		return result;
	}
	

	/**
	 * 以记忆强度分组显示
	 * 
	 * @param list
	 */
	private static List groupByLevel(List list) {
		List result = null;
		if(list==null||list.size()==0){
			return result;
		}
		
		result = new ArrayList();
		String title = null;
		int start = -1;
		int level = 0;
		int count = 0;
		MemoItem mi;
		MemoItem header;
		for (int i = 0; i < list.size(); i++) {
			mi = (MemoItem) list.get(i);
			// Type 2 items are dropped before grouping, so they neither start groups nor add to
			// counts.
			if (mi.getType() == 2) {
				continue;
			}// We don't need group title because we have already build it here

			// The input must already be sorted by level, because a new header is added each time
			// the level changes. Unsorted levels 1, 2, 1 would give three groups.
			if (level != mi.getLevel()) {
				// 插入一个分组项（Header）
				header = new MemoItem();
				header.setHeader(true);// 标记为分组项
				result.add(header);
				// A group's size is known only when the next group starts, so the previous header,
				// found at index start, is labeled now, e.g. "1(2)" after two level-1 items.
				if (start != -1) {
					title = level + "("+ count + ")";
					header = (MemoItem) result.get(start);
					header.setLabel(title);
				}
				start = result.size() - 1;// Record position of group title
				count = 0;
			}
			level = mi.getLevel();
			result.add(mi);
			count++;
		}
		// The last group has no successor, so its header is labeled after the loop. Levels 1, 1, 3
		// give the headers "1(2)" and "3(1)".
		if (start != -1) {
			title = level + "(" + count + ")";
			mi = (MemoItem) result.get(start);
			mi.setLabel(title);
		}
		// Empties the input. In this class the input is always the copy made by excludeMarked.
		list.clear();
		return result;
	}

	/**
	 * 过滤分组，以关键字开始的词条为准
	 */
	public static List filterByPrefix(List list, String filter) {
		if (list == null) {
			return null;
		}// No items!
		List result = new ArrayList();
		MemoItem mi;
		
		boolean found = false;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			mi = (MemoItem) iterator.next();
			if(mi==null){
				continue;
			}
			if(mi.isHeader()){
				continue;
			}
			if(mi.getKey()==null){
				continue;
			}
			if(mi.getType()==2){
				continue;
			}
			// Matching is case-sensitive and assumes the list is sorted so that matches are
			// contiguous: the scan stops at the first miss after a match. For "ant", "apple",
			// "bat", "apex" and the filter "ap", only "apple" is returned.
			if (mi.getKey().startsWith(filter)) {
				result.add(mi);
				found = true;
			} else {
				if (found)
					break;
				else
					continue;
			}
		}
		return result;
	}

	/**
	 * 排除掉已经掌握的词条
	 * @param list
	 * @param familiarity
	 * @param mixReviewMode
	 * @return
	 */
	private static List excludeMarked(List list, Map familiarity, boolean mixReviewMode){
		// A new list is always returned, so callers may sort or clear it without touching their
		// input. Empty or null input gives an empty list.
		List result = new ArrayList();
		if (StringUtils.isEmptyList(list))
			return result;
		// 选择背诵模式
		if (mixReviewMode) {
			// 返回全部词表
			result.addAll(list);
		} else {
			// 仅仅返回待背单词
			Set passed = new HashSet();
			if(familiarity!=null){
				String uwid = null;
				Iterator it = familiarity.keySet().iterator();
				while(it.hasNext()){
					uwid = (String) it.next();
					// Only an exact familiarity of 5 counts as passed; with {a=5, b=3} and items
					// a, b, c, the result is b, c. Without a familiarity map nothing is removed.
					if(((Integer)familiarity.get(uwid)).intValue()==5){
						passed.add(uwid);
					}
				}
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					MemoItem mi = (MemoItem) iterator.next();
					if (!passed.contains(mi.getUwid())) {
						result.add(mi);
						continue;
					}
					// 如果已经过关了，那么过滤掉
				}
			}
			else{
				result.addAll(list);
			}
		}
		return result;
	}

	
	/**
	 * 排序并分组词条
	 */
	
	public static List sortAndGroup(Map familiarity,  SortOrder order,
			List list, boolean mixReviewMode) {

		List result = null;
		if (StringUtils.isEmptyList(list)) {
			return result;
		}
		// Filtering first means the sort, and the grouping that empties its input, both work on a
		// copy, leaving the caller's list unchanged.
		list = excludeMarked(list, familiarity, mixReviewMode);
		switch (order) {
		case SORT_BY_KEY:
			Collections.sort(list, new AlphabeticComparator(false));
			result = groupByLetter(list);
			break;
		case SORT_BY_KEY_DESC:
			Collections.sort(list, new AlphabeticComparator(true));
			result = groupByLetter(list);
			break;
		case SORT_BY_LEVEL:
			Collections.sort(list, new LevelComparator(false));
			result = groupByLevel(list);
			break;
		case SORT_BY_LEVEL_DESC:
			Collections.sort(list, new LevelComparator(true));
			result = groupByLevel(list);
			break;
		case SORT_BY_FAMILIAR:
			// Both familiarity orders sort by key ascending; only the order of the groups differs,
			// so words inside each group stay alphabetical.
			Collections.sort(list, new AlphabeticComparator(false));// 先是以字母顺序排列
			result = groupByFamiliarity(list, familiarity, true);// 然后以掌握为分组
			break;
		case SORT_BY_FAMILIAR_DESC:
			Collections.sort(list, new AlphabeticComparator(false));// 先是以字母顺序排列
			result = groupByFamiliarity(list, familiarity, false);// 然后以掌握为分组
			break;
			
		}
		return result;
	}

	/**
	 * 查询并排序列表
	 */
	public static List getSortedWords(Map familiarity,
			SortOrder order, boolean primary, boolean mixReviewMode) {
		List result = null;
		List source = null;
		source = fetchSortedList(order,primary);
		source = excludeMarked(source, familiarity, mixReviewMode);
		if (source != null) {
			switch (order) {
			case SORT_BY_KEY:
			case SORT_BY_KEY_DESC:
				result = groupByLetter(source);// This will group words by letter
				break;
			case SORT_BY_LEVEL:
			case SORT_BY_LEVEL_DESC:
				result = groupByLevel(source);// This will group words by level
				break;
			case SORT_BY_FAMILIAR:
				result = groupByFamiliarity(source, familiarity, true);// This will group words by familiarity
				break;
			case SORT_BY_FAMILIAR_DESC:
				result = groupByFamiliarity(source, familiarity, false);// This will group words by familiarity
				break;
			}
		}

		
		return result;
	}

	
	/**
	 * 本地词库的词条列表：true为英汉（主词库），false为汉英（副词库）
	 */
	private static List noneList(boolean primary) {
		// The cursor opens with no user and reads only the key block at the start of the chosen
		// list, so the result covers that block, not the whole list. Each key becomes a MemoItem,
		// and the cursor is released afterwards.
		WordListCursor cursor = new WordListCursor();
		cursor.open(null, primary);
		cursor.loadKeys();
		List result = new ArrayList();
		for (int i = 0; i < cursor.getKeyCount(); i++) {
			result.add(cursor.getMemoAt(i));
		}
		cursor.release();
		return result;
	}

	public static int countReviewedWords(String userId){
		return StudyDao.countReviewedInProgressByTime(userId, StringUtils.getCurrentTime());
	}

	/**
	 * 以单词的首字母分类
	 */
	private static List groupByLetter(List list) {
		List result = null;
		if(list==null||list.size()==0){
			return result;
		}
		result = new ArrayList();

		//- 先取得并分离键值对

		HashMap<String,List> letterMap = new HashMap<String,List>();
		List<String> letters = new ArrayList<String>();

		String letter = null;
		MemoItem mi;
		List current = null;
		for (int i = 0; i < list.size(); i++) {
			mi = (MemoItem) list.get(i);
			if (mi.getType() == 2) {
				continue;
			}// We don't need group title because we have already build it here
			if (StringUtils.isEmpty(mi.getKey())) {
				letter = "";
			} else {
				//-- 获得第一个字母   ，删除空格后，取字符串第一个字母，然后转为大写  转换后，传给letter
				//--如 《apple   》，trim（）删除空格后，获得"apple",调用subString(0,1)，获得a,再调用toUpperCase(),最终值为"A"
				letter = mi.getKey().trim().substring(0, 1)
						.toUpperCase();
			}
		
			// Buckets are remembered in the order their letter first appears, so groups follow the
			// sorted input rather than HashMap order.
			if (!letterMap.containsKey(letter)) {
				current = new ArrayList();
				letterMap.put(letter, current);
				letters.add(letter);
			}
			letterMap.get(letter).add(mi);// 逐个归类
		}

		//- 按照首字母出现的顺序合并找回的键值对
		
		String title;
		for (Iterator iterator = letters.iterator(); iterator.hasNext();) {
			letter = (String) iterator.next();
			current = letterMap.get(letter);
			if (current != null && current.size() > 0) {
				mi = new MemoItem();
				mi.setHeader(true);
				// Three words starting with a give the header "A ( 3 )", with spaces, unlike the
				// level and familiarity labels.
				title = letter + " ( " + current.size() + " )";
				mi.setLabel(title);
				result.add(mi);
				result.addAll(current);
				current.clear();
			}
		}
		// Unlike the level and familiarity grouping, this leaves the input list intact; only the
		// buckets are cleared.
		letters.clear();
		letterMap.clear();
		return result;
	}
	
	/**
	 * 以熟悉程度分组（这里以5个等级为准）
	 */
	private static List groupByFamiliarity(List list, Map familiarity,
			boolean ascending) { 
		List result = null;
		if(list==null||list.size()==0){
			return result;
		}

		//- 先取得并分离键值对

		Map<Integer, List> familiarityMap = new HashMap<Integer, List>();
		
		result = new ArrayList();
		
		MemoItem mi;
		List current = null;
		for (int i = 0; i < list.size(); i++) {
			mi = (MemoItem) list.get(i);
			if (mi.getType() == 2) {
				continue;
			}// We don't need group title because we have already build it here
			int level = 0;
			String uwid = mi.getUwid();
			// Words without an entry in the familiarity map count as level 1, and the chosen level
			// is written back onto the item.
			if(familiarity!=null && familiarity.containsKey(uwid)){
				level = ((Integer)familiarity.get(uwid)).intValue();
				mi.setFamiliarity(level);
			}
			else{
				level = 1;
				mi.setFamiliarity(level);
			}
			if (!familiarityMap.containsKey(level)) {
				current = new ArrayList();
				familiarityMap.put(level, current);
			}
			familiarityMap.get(level).add(mi);// 逐个归类
		}
		MemoItem headItem;
		if (ascending) {
			// Only levels 1 to 5 are emitted; an item with any other familiarity is bucketed but
			// left out of the result.
			for (int level = 1; level <= 5; level++) {
				current = (List) familiarityMap.get(level);
				if (current != null) {
					headItem = new MemoItem();
					headItem.setHeader(true);
					StringBuffer title = new StringBuffer();
					title.append(level).append("(").append(current.size()).append(")");
					headItem.setLabel(title.toString());
					result.add(headItem);
					result.addAll(current);
					current.clear();
				}
			}
		} else {
			for (int level = 5; level >= 1; level--) {
				current = (List) familiarityMap.get(level);
				if (current != null) {
					headItem = new MemoItem();
					headItem.setHeader(true);
					StringBuffer title = new StringBuffer();
					title.append(level).append("(").append(current.size()).append(")");
					headItem.setLabel(title.toString());
					result.add(headItem);
					result.addAll(current);
					current.clear();
				}
			}
		}
		familiarityMap.clear();

		list.clear();
		return result;
	}
	
	/**
	 * 本地词库的词条列表，倒序
	 */
	private static List noneListDesc(boolean primary){
		List result = noneList(primary);
		Collections.reverse(result);
		return result;
	}
	
	public static int countWordsToReview(String userId){
		// Passes a time one day after now, from DateTool.addDays, to the plan count.
		return StudyDao.countNeededToReviewInPlanByTime(userId, DateTool.addDays(StringUtils.getCurrentTime(), 1));
	}
	
	/**
	 * 本地词库的词条列表，按级别分组
	 */
	private static List noneListByLevel(boolean primary){
		List result = noneList(primary);
		// Collections.sort is stable, so words of equal level keep their dictionary order.
		Collections.sort(result, new LevelComparator(false));
		return result;
	}

	public static int countReviewedDays(String userId){
		return StudyDao.countReviewedDays(userId);
	}
	
	/**
	 * 本地词库的词条列表，按级别分组，倒序
	 */
	private static List noneListByLevelDesc(boolean primary){
		// The list is reversed before the stable descending sort, so words of equal level end up
		// in reverse dictionary order.
		List result = noneListDesc(primary);
		Collections.sort(result, new LevelComparator(true));
		return result;
	}
	
	public static List getWordsForPlan(String userId){
		return StudyDao.listUwidsToReviewInPlanByTime(userId, StringUtils.getCurrentTime());
	}
	
	public static List getMasteredWords(String userId){
		return StudyDao.listUwidsByLevel(userId, 5);
	}
}
