package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.click;
import static cn.telleto.android.digitize.activity.AccountTestSupport.idle;
import static cn.telleto.android.digitize.activity.AccountTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.WordListUtil;
import server.PassportHost;
import server.PurchaseEndpoints;

/** 制定、重修学习计划；计划单词列表；按熟悉程度的进度 */
@RunWith(RobolectricTestRunner.class)
public class WordPlanActivityTest {
	private static int users;

	@Before
	public void setUp() throws Exception {
		AccountTestSupport.prepare();
		WordBookTestSupport.switchDevice(null, "new");
	}

	/** 购买了正版的用户（服务器上标记后登录） */
	private static String boughtUser() throws Exception {
		String name = "planner" + (++users);
		String uid = PassportHost.createAccount(name, "pass123", null);
		PurchaseEndpoints.markBought(uid);
		AccountTestSupport.login(name, "pass123");
		assertEquals(1, UserDao.getUserInfo().isBuy);
		return uid;
	}

	private static List<String> shown(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			items.add(list.getItemAtPosition(i));
		}
		return WordBookTestSupport.shown(items);
	}

	/** 点弹出框里的一项 */
	private static void choose(Activity activity, int button, int item) {
		click(activity, button);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(item).performClick());
		idle();
	}

	private static Set<String> plan(String uid) {
		return StudyDao.listUwidsInCategoryTable(uid);
	}

	@Test
	public void createPlanFromHistoryAndWordBook() throws Exception {
		// 试用版不能往计划里加词
		StudyDao.addDictionaryWordToHistory("apple");
		click(AccountTestSupport.start(WordPlanActivity.class, null), R.id.add_all_word);
		assertEquals("试用版不能使用学习计划，请购买正版", WordBookTestSupport.dialogText());
		assertTrue(plan("0").isEmpty());
		String uid = boughtUser();
		StudyDao.addDictionaryWordToHistory("eat");
		WordBookTestSupport.addWords(WordBookTestSupport.category(uid, "动物"), "cat", "dog", "fish");
		WordPlanBriefActivity brief = AccountTestSupport.start(WordPlanBriefActivity.class, null);
		click(brief, R.id.create_new_plan);
		WordPlanActivity page = AccountTestSupport.next(brief, WordPlanActivity.class);
		ListView list = (ListView) page.findViewById(R.id.word_plan_list);
		// 查词历史，按熟悉程度分组
		assertEquals("查词历史", text(page, R.id.plan_source_filter_text));
		assertEquals("[#1(2), apple, eat]", shown(list).toString());
		shadowOf(list).populateItems();
		assertTrue(list.getChildAt(1).findViewById(R.id.markIV).performClick());
		assertEquals("[10001]", plan(uid).toString());
		// 生词本，字母倒序，搜索
		choose(page, R.id.plan_source_filter_btn, R.id.source_type_scb);
		choose(page, R.id.plan_filter_btn, R.id.sort_by_key_desc);
		assertEquals("[#F ( 1 ), fish, #D ( 1 ), dog, #C ( 1 ), cat]", shown(list).toString());
		click(page, R.id.plan_search_btn);
		((EditText) page.findViewById(R.id.search_text)).setText("d");
		idle();
		assertEquals("[dog]", shown(list).toString());
		click(page, R.id.cancel_search_btn);
		// 添加后30个、全部添加
		click(page, R.id.add_next_some_word);
		assertEquals(4, plan(uid).size());
		choose(page, R.id.plan_source_filter_btn, R.id.source_type_history);
		click(page, R.id.add_all_word);
		assertEquals(5, plan(uid).size());
		// 英汉词典：本地词库的词条
		choose(page, R.id.plan_source_filter_btn, R.id.source_type_ec);
		assertTrue(shown(list).contains("book"));
		assertFalse(page.findViewById(R.id.add_all_word).isClickable());
		// 已选的词，全部删除
		click(page, R.id.right_selected);
		assertEquals("[#F ( 1 ), fish, #E ( 1 ), eat, #D ( 1 ), dog, #C ( 1 ), cat, #A ( 1 ), apple]", shown(list).toString());
		click(page, R.id.delete_words_btn);
		assertTrue(plan(uid).isEmpty());
		assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void planListProgressAndRenew() throws Exception {
		WordBookTestSupport.addWords(WordListUtil.getOrCreatePlan("0"), "apple", "book", "cat", "dog");
		assertTrue(StudyDao.reviewWordWithTime("0", "10001", 1)); // apple: 熟悉程度2
		assertTrue(StudyDao.reviewWordWithTime("0", "10002", 1));
		assertTrue(StudyDao.updateFamiliarStatus("0", "10002", 5)); // book: 已记住
		WordPlanBriefActivity brief = AccountTestSupport.start(WordPlanBriefActivity.class, null);
		click(brief, R.id.home_plan_text);
		WordReadyPlanActivity ready = AccountTestSupport.next(brief, WordReadyPlanActivity.class);
		ListView list = (ListView) ready.findViewById(R.id.word_ready_plan_list);
		// 默认未记住的词，按熟悉程度分组
		assertEquals("未记住（3）", text(ready, R.id.plan_remember_filter_text));
		assertEquals("[#1(2), cat, dog, #2(1), apple]", shown(list).toString());
		choose(ready, R.id.plan_remember_filter_btn, R.id.select_memeber_yes_layout);
		assertEquals("[#5(1), book]", shown(list).toString());
		choose(ready, R.id.plan_remember_filter_btn, R.id.select_all_layout);
		choose(ready, R.id.plan_filter_btn, R.id.sort_by_key);
		assertEquals("[#A ( 1 ), apple, #B ( 1 ), book, #C ( 1 ), cat, #D ( 1 ), dog]", shown(list).toString());
		click(ready, R.id.plan_search_btn);
		((EditText) ready.findViewById(R.id.search_text)).setText("b");
		assertEquals("[book]", shown(list).toString());
		click(ready, R.id.cancel_search_btn);
		// 还有没记住的词：新建计划直接进入选词页，不清除计划
		click(ready, R.id.right_btn);
		AccountTestSupport.next(ready, WordPlanActivity.class);
		assertEquals(4, plan("0").size());

		// 熟悉程度2的单词，移出、加回计划
		WordProgressFamiliarActivity progress = AccountTestSupport.start(WordProgressFamiliarActivity.class,
				new android.content.Intent().putExtra("familiar", 2));
		assertEquals("[apple]", shown((ListView) progress.findViewById(R.id.word_progress_list)).toString());
		ListView words = (ListView) progress.findViewById(R.id.word_progress_list);
		shadowOf(words).populateItems();
		assertTrue(words.getChildAt(0).findViewById(R.id.markIV).performClick());
		assertTrue(!plan("0").contains("10001"));
		assertTrue(words.getChildAt(0).findViewById(R.id.markIV).performClick());
		assertTrue(plan("0").contains("10001"));

		// 计划里的词都记住了：重修计划先确认，确认后清除计划再选词
		for (String uwid : new String[] { "10001", "10004", "10009" }) {
			assertTrue(StudyDao.updateFamiliarStatus("0", uwid, 5));
		}
		brief = AccountTestSupport.start(WordPlanBriefActivity.class, null);
		click(brief, R.id.start_word_plan_review);
		assertNull(shadowOf(brief).getNextStartedActivity());
		assertEquals("新建计划会清除当前计划，确定新建吗？", WordBookTestSupport.dialogText());
		WordBookTestSupport.clickSure();
		AccountTestSupport.next(brief, WordPlanActivity.class);
		assertTrue(plan("0").isEmpty());
	}
}
