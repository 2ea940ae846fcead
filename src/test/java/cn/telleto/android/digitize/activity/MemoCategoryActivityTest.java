package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.click;
import static cn.telleto.android.digitize.activity.AccountTestSupport.waitToast;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.addWords;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.category;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.confirmDialog;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.find;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.names;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.switchDevice;
import static cn.telleto.android.digitize.activity.WordBookTestSupport.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import server.WordbookHost;

/** 生词本分类：新建、改名删除、同步 */
@RunWith(RobolectricTestRunner.class)
public class MemoCategoryActivityTest {

	@Before
	public void setUp() throws Exception {
		AccountTestSupport.prepare();
		switchDevice(null, "new");
	}

	/** 分类页的同步按钮，返回提示 */
	private static String sync() throws Exception {
		click(AccountTestSupport.start(MemoCategoryActivity.class, null), R.id.left_rectangle_btn);
		return waitToast();
	}

	@Test
	public void guestCreatesCategory() throws Exception {
		MemoCategoryActivity activity = AccountTestSupport.start(MemoCategoryActivity.class, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noCategoryView).getVisibility());
		click(activity, R.id.addScbBtn01);
		confirmDialog(" ");
		assertEquals("分类名称不能为空", waitToast());
		confirmDialog("一二三四五六七八九"); // 27字节
		assertEquals("分类名称太长", waitToast());
		confirmDialog("水果");
		assertEquals("添加分类成功", waitToast());
		assertEquals(2, activity.categoryAdapter.getCount()); // 分类和末尾的同步提示
		click(activity, R.id.addScbBtn01);
		confirmDialog("水果");
		assertEquals("分类已存在", waitToast());
		assertEquals("[水果]", names("0").toString());
		// 未登录时同步先去登录
		click(activity, R.id.left_rectangle_btn);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void renameAndDeleteCategories() throws Exception {
		category("0", "动物");
		category("0", "颜色");
		MemoCategoryActivity activity = AccountTestSupport.start(MemoCategoryActivity.class, null);
		click(activity, R.id.right_btn);
		EditCatergloryActivity edit = AccountTestSupport.next(activity, EditCatergloryActivity.class);
		ListView list = (ListView) edit.findViewById(R.id.categoryEditListView);
		shadowOf(list).populateItems();
		assertTrue(list.getChildAt(0).findViewById(R.id.renameCategroy).performClick());
		confirmDialog(((CategoryInfo) list.getItemAtPosition(0)).getName());
		assertEquals("分类名称没有改变", waitToast());
		confirmDialog("家畜");
		assertEquals("重命名成功", waitToast());
		shadowOf(list).populateItems();
		assertTrue(list.getChildAt(1).findViewById(R.id.categoryDelte).performClick());
		click(edit, R.id.btn_delete);
		WordBookTestSupport.clickSure();
		assertEquals("删除分类成功", waitToast());
		assertEquals("[家畜]", names("0").toString());
		assertEquals(1, list.getCount());
	}

	@Test
	public void syncMovesGuestDataAndConvergesOnTwoDevices() throws Exception {
		// 2147503700（读书）不在本机词库：同步时按uwid向服务器取词条明细
		addWords(category("0", "水果"), "apple", "book", "2147503700");
		AccountInfo user = WordBookTestSupport.login("30001", "auth-30001");
		assertEquals("同步成功", sync());
		assertTrue(names("0").isEmpty());
		assertEquals("[水果]", WordbookHost.bookNames("30001").toString());
		assertTrue(find("30001", "水果").getGroupId() > 3000000);
		assertEquals("[apple, book, 读书]", words(find("30001", "水果")).toString());

		// 第二台设备：同一用户同步后有同样的分类和单词
		switchDevice("A", "B");
		UserDao.replaceUserInfo(user);
		assertEquals("同步成功", sync());
		CategoryInfo fruit = find("30001", "水果");
		assertEquals(3, fruit.getWordCount());
		assertEquals("[apple, book, 读书]", words(fruit).toString());
		// B上改名、加词、删词，新建一个分类同步后再删掉
		assertTrue(StudyDao.updateCategoryNameAndStat(fruit.getScore(), 2, "果蔬"));
		addWords(fruit, "cat");
		assertTrue(StudyDao.deleteMemosFromTable(WordBookTestSupport.items(fruit).subList(0, 1), fruit.getTableName()));
		addWords(category("30001", "颜色"), "red");
		assertEquals("同步成功", sync());
		assertEquals(2, WordbookHost.bookNames("30001").size());
		assertTrue(StudyDao.deleteCategories(Collections.singletonList(find("30001", "颜色"))));
		assertEquals("同步成功", sync());
		assertEquals("[果蔬]", WordbookHost.bookNames("30001").toString());

		// 回到A：改名、加删词、删分类都同步过来
		switchDevice("B", "A");
		assertEquals("同步成功", sync());
		assertEquals("[果蔬]", names("30001").toString());
		assertEquals("[book, cat, 读书]", words(find("30001", "果蔬")).toString());
		assertEquals(3, find("30001", "果蔬").getWordCount());
	}

	@Test
	public void wordUnknownEverywhereSyncsWithoutAnotherWordsDetail() throws Exception {
		AccountInfo user = WordBookTestSupport.login("30003", "auth-30003");
		addWords(category("30003", "书"), "book", "99999"); // 99999本机词库和服务器都没有
		assertEquals("同步成功", sync());
		switchDevice("C", "D");
		UserDao.replaceUserInfo(user);
		assertEquals("同步成功", sync());
		List<MemoItem> items = WordBookTestSupport.items(find("30003", "书"));
		assertEquals("99999", items.get(0).getUwid());
		assertEquals(" ", items.get(0).getContent());
	}

	@Test
	public void failedSyncKeepsLocalDataAndVerifyResends() throws Exception {
		AccountInfo user = WordBookTestSupport.login("30002", "auth-30002");
		user.auth = "unknown-auth";
		UserDao.replaceUserInfo(user);
		addWords(category("30002", "书"), "book");
		assertEquals("同步失败", sync());
		CategoryInfo book = find("30002", "书");
		assertTrue(book.getGroupId() < 0 && book.getStatus() == 1);
		assertEquals("[book]", words(book).toString());
		assertTrue(WordbookHost.bookNames("30002").isEmpty());
		WordbookHost.registerAuth("unknown-auth", "30002");
		assertEquals("同步成功", sync());
		assertTrue(find("30002", "书").getGroupId() > 3000000);
		assertEquals("[书]", WordbookHost.bookNames("30002").toString());
		// 服务器不认识的已同步分类：要求校验，校验后作为新分类重新上传
		StudyDao.openDatabase().execSQL("update categoery set categoryId=3999999 where auth='30002'");
		assertEquals("同步成功", sync());
		book = find("30002", "书");
		assertTrue(book.getGroupId() > 3000001 && book.getGroupId() != 3999999);
		assertEquals("[book]", words(book).toString());
	}
}
