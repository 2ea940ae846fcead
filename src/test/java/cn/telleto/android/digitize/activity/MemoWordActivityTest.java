package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.click;
import static cn.telleto.android.digitize.activity.AccountTestSupport.text;
import static cn.telleto.android.digitize.activity.AccountTestSupport.waitFor;
import static cn.telleto.android.digitize.activity.AccountTestSupport.waitToast;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.shown;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.StringTool;

/** 分类里的单词：排序、展开、搜索、熟悉度、发音、详情、书签；移动和删除单词；详情页星号加生词 */
@RunWith(RobolectricTestRunner.class)
public class MemoWordActivityTest {
	private CategoryInfo fruit;

	@Before
	public void setUp() throws Exception {
		AccountTestSupport.prepare();
		WordBookTestSupport.switchDevice(null, "new");
	}

	/** 游客的分类"水果"，从分类页点它进入单词页，等单词加载完 */
	private MemoWordActivity open() throws Exception {
		if (fruit == null) {
			fruit = WordBookTestSupport.category("0", "水果");
			WordBookTestSupport.addWords(fruit, "cat", "apple", "dog", "book");
		}
		MemoCategoryActivity categories = AccountTestSupport.start(MemoCategoryActivity.class, null);
		ListView list = (ListView) categories.findViewById(R.id.categoryListView);
		shadowOf(list).populateItems();
		assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
		MemoWordActivity words = AccountTestSupport.next(categories, MemoWordActivity.class);
		waitFor("words", () -> words.adapter.getCount() > 0);
		return words;
	}

	private static List<String> shownWords(MemoWordActivity activity) {
		return shown(activity.adapter.getItems());
	}

	private static void sort(MemoWordActivity activity, int id) throws Exception {
		click(activity, R.id.memoExpandBtn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<?> before = activity.adapter.getItems();
		assertTrue(popup.getContentView().findViewById(id).performClick());
		waitFor("sorted", () -> !popup.isShowing() && activity.adapter.getItems() != before);
	}

	/** 列表中某个词的那一行 */
	private static View row(ListView list, String key) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			MemoItem item = (MemoItem) list.getItemAtPosition(i);
			if (!item.isHeader() && key.equals(item.getKey())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(key + " not shown");
	}

	private static View row(MemoWordActivity activity, String key) {
		return row((ListView) activity.findViewById(R.id.wordListView), key);
	}

	@Test
	public void browseWordsInCategory() throws Exception {
		MemoWordActivity activity = open();
		assertEquals("水果", text(activity, R.id.centerTitle));
		assertEquals(5, activity.adapter.getCount()); // 按添加日期分组：标题和4个词
		sort(activity, R.id.sortByLetter_ATOZ);
		assertEquals("[#A ( 1 ), apple, #B ( 1 ), book, #C ( 1 ), cat, #D ( 1 ), dog]", shownWords(activity).toString());
		sort(activity, R.id.sortByLetter_ZTOA);
		assertEquals("dog", shownWords(activity).get(1));
		// 熟悉度：book改为5，按熟悉度从低到高、从高到低
		assertTrue(row(activity, "book").findViewById(R.id.familiarIV).performClick());
		click(activity, R.id.familiarBtn05);
		assertEquals("修改熟悉度成功", waitToast());
		sort(activity, R.id.sortByFamiliar_STOB);
		assertEquals("#1 ( 3 )", shownWords(activity).get(0));
		assertEquals("[#5 ( 1 ), book]", shownWords(activity).subList(4, 6).toString());
		sort(activity, R.id.sortByFamiliar_BTOS);
		assertEquals("[#5 ( 1 ), book]", shownWords(activity).subList(0, 2).toString());
		for (int i = 0; i < 3; i++) { // 随机：不分组，同一次排序按同一字段、同一方向
			sort(activity, R.id.sortByRandom);
			String random = shownWords(activity).toString();
			assertTrue(random, "[apple, book, cat, dog]".equals(random) || "[dog, cat, book, apple]".equals(random));
		}
		sort(activity, R.id.sortByDate_YTOJ);
		sort(activity, R.id.sortByDate_JTOY);
		assertEquals(5, activity.adapter.getCount());

		// 展开、收起释义
		ListView list = (ListView) activity.findViewById(R.id.wordListView);
		assertTrue(list.performItemClick(row(activity, "cat"), 1, 1));
		assertEquals(1, activity.adapter.getExpandedPosition());
		assertTrue(list.performItemClick(row(activity, "cat"), 1, 1));
		assertEquals(-1, activity.adapter.getExpandedPosition());
		// 搜索
		click(activity, R.id.memoSearchBtn);
		((EditText) activity.findViewById(R.id.searchText)).setText("do");
		assertEquals("[dog]", shownWords(activity).toString());
		click(activity, R.id.memoSearchCancelBtn);
		assertEquals(5, activity.adapter.getCount());
		// 发音：取到声音文件
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		File sound = new File(FileUtils.getSoundDir() + StringTool.getSoundId("u10009", "dog", "u"));
		assertTrue(row(activity, "dog").findViewById(R.id.wordSoundIV).performClick());
		waitFor("sound", sound::exists);

		// 详情：从book开始，在分类里前后翻
		List<String> order = shownWords(activity);
		assertTrue(row(activity, "book").findViewById(R.id.lookWordDetailIV).performClick());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(order.indexOf("book"), intent.getIntExtra("extra_index", -1));
		WordDetailActivity detail = AccountTestSupport.start(WordDetailActivity.class, intent);
		waitFor("book", () -> "book".equals(text(detail, R.id.wordTV)));
		String next = order.get(order.indexOf("book") + 1);
		click(detail, R.id.vocabularyRightBtn);
		waitFor(next, () -> next.equals(text(detail, R.id.wordTV)));
		click(detail, R.id.vocabularyLeftBtn);
		waitFor("book again", () -> "book".equals(text(detail, R.id.wordTV)));
		// 书签：记住位置，再打开时标出
		assertTrue(row(activity, "cat").findViewById(R.id.familiarIV).performClick());
		click(activity, R.id.markBtn);
		assertEquals(order.indexOf("cat"), StudyDao.findCategoryFilter(1, "0", fruit.getGroupId()).getLevel());
		assertEquals(View.VISIBLE, row(open(), "cat").findViewById(R.id.markIV).getVisibility());
	}

	@Test
	public void moveAndDeleteWords() throws Exception {
		MemoWordActivity activity = open();
		CategoryInfo animals = WordBookTestSupport.category("0", "动物");
		click(activity, R.id.right_btn);
		EditWordActivity edit = AccountTestSupport.next(activity, EditWordActivity.class);
		ListView list = (ListView) edit.findViewById(R.id.wordEditListView);
		assertTrue(row(list, "cat").findViewById(R.id.wordDelte).performClick());
		assertTrue(row(list, "dog").findViewById(R.id.wordDelte).performClick());
		click(edit, R.id.btn_recaterlory);
		ListView targets = (ListView) WordBookTestSupport.dialog().findViewById(R.id.dialog_list);
		assertEquals(1, targets.getCount()); // 当前分类不在可选之列
		assertEquals("动物", ((CategoryInfo) targets.getItemAtPosition(0)).getName());
		WordBookTestSupport.clickSure();
		assertEquals("移动成功", waitToast());
		assertEquals("[apple, book]", words(fruit).toString());
		assertEquals("[cat, dog]", words(animals).toString());
		assertTrue(row(list, "book").findViewById(R.id.wordDelte).performClick());
		click(edit, R.id.btn_delete);
		WordBookTestSupport.clickSure();
		assertEquals("删除单词成功", waitToast());
		assertEquals("[apple]", words(fruit).toString());
		assertEquals(1, list.getCount());
		assertEquals(1, WordBookTestSupport.find("0", "水果").getWordCount());
		assertEquals(2, WordBookTestSupport.find("0", "动物").getWordCount());
	}

	/** 查词页查一个词后点星号 */
	private static void star(WordDetailActivity detail, String word) throws Exception {
		((EditText) detail.findViewById(R.id.word_detail_search_text)).setText(word);
		click(detail, R.id.homeRightBtn);
		waitFor(word, () -> !detail.isLoadingShowing() && word.equals(text(detail, R.id.wordTV)));
		click(detail, R.id.addToScb);
	}

	@Test
	public void addWordFromDetailStar() throws Exception {
		WordDetailActivity detail = AccountTestSupport.start(WordDetailActivity.class, null);
		// 还没有分类：先新建分类，再加入
		star(detail, "apple");
		WordBookTestSupport.confirmDialog("生词本一二三四五六七八九十"); // 超过12个字只留前12个
		assertEquals("添加成功", waitToast());
		CategoryInfo mine = WordBookTestSupport.find("0", "生词本一二三四五六七八九");
		assertEquals("[apple]", words(mine).toString());
		// 有分类：选分类，默认同时加入学习计划
		star(detail, "book");
		assertTrue(WordBookTestSupport.dialog().findViewById(R.id.is_in_word_plan).isSelected());
		WordBookTestSupport.clickSure();
		assertEquals("添加成功", waitToast());
		assertEquals("[apple, book]", words(mine).toString());
		assertEquals("[10002]", StudyDao.listUwidsInCategoryTable("0").toString());
		// 已在分类里
		click(detail, R.id.addToScb);
		WordBookTestSupport.clickSure();
		assertEquals("该单词已在生词本中", waitToast());
	}
}
