package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.dictionary.WordHistoryItem;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.TimeUtil;
import server.PurchaseEndpoints;
import server.SearchEndpoints;

/** 查词：联想词、查词结果与前后词、文中链接、查词历史、发音、各种返回状态、每天查词次数 */
@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {
	private static int device;

	/** 每个测试一台新设备：新的cid，服务器上的试用计数从头开始；未登录 */
	@Before
	public void newDevice() throws Exception {
		freshDevice();
	}

	static void freshDevice() throws Exception {
		ShadowBuild.setModel("lookup-" + (++device));
		AppPreferences.getInstance().setClientId("");
		prepare();
		UserDao.deleteUserInfo();
	}

	/** 首页搜索框进入查词页，先显示查词历史 */
	static WordDetailActivity openFromHome() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		click(home, R.id.searchText);
		WordDetailActivity detail = start(WordDetailActivity.class, nextIntent(home, WordDetailActivity.class));
		waitFor("history", () -> shown(detail) == 2);
		return detail;
	}

	static int shown(WordDetailActivity detail) {
		return ((ViewFlipper) detail.findViewById(R.id.dictViewFlipper)).getDisplayedChild();
	}

	/** 输入单词，点查词按钮，等查词结束 */
	static void lookUp(WordDetailActivity detail, String word) throws Exception {
		((EditText) detail.findViewById(R.id.word_detail_search_text)).setText(word);
		click(detail, R.id.homeRightBtn);
		waitFor("look-up " + word, () -> !detail.isLoadingShowing());
	}

	static List<String> texts(View view) {
		List<String> result = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			result.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			result.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return result;
	}

	static View viewWithText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static int queriesToday() {
		String s = AppPreferences.getInstance().getSearchWordTime();
		return s != null && s.startsWith(TimeUtil.formatNow("yyyyMMdd") + "-") ? Integer.parseInt(s.substring(9)) : 0;
	}

	@Test
	public void typingSuggestsWordsAndTappingOneLooksItUp() throws Exception {
		WordDetailActivity detail = openFromHome();
		((EditText) detail.findViewById(R.id.word_detail_search_text)).setText("ap");
		idle();
		assertEquals(1, shown(detail));
		ListView list = (ListView) detail.findViewById(R.id.suggestionListView);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		waitFor("apple", () -> shown(detail) == 0 && text(detail, R.id.wordTV).equals("apple"));
	}

	@Test
	public void lookUpShowsEntryNextWordAndFollowsWordInDefinition() throws Exception {
		WordDetailActivity detail = openFromHome();
		int before = queriesToday();
		lookUp(detail, "快乐");
		List<String> shown = texts(detail.findViewById(R.id.word_detail_view));
		assertEquals("快乐", text(detail, R.id.wordTV));
		assertTrue(shown.toString(), shown.contains("中[kuài lè]") && shown.contains("happy"));
		// 点释义里的词：查这个词
		click(viewWithText(detail.findViewById(R.id.wordContentView), "happy"));
		waitFor("happy", () -> !detail.isLoadingShowing() && text(detail, R.id.wordTV).equals("happy"));
		assertEquals("happy", ((EditText) detail.findViewById(R.id.word_detail_search_text)).getText().toString());
		shown = texts(detail.findViewById(R.id.word_detail_view));
		for (String s : new String[] { "美[ˈhæpi]", "adj.", "快乐的，幸福的", "I am happy.", "我很快乐。", "派生词", "happiness" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		assertTrue(StudyDao.existsInHistory("10022"));
		assertEquals(before + 2, queriesToday());
		assertEquals("hand", text(detail, R.id.prevKeyTV));
		click(detail, R.id.nextKeyTV);
		waitFor("next", () -> !detail.isLoadingShowing() && text(detail, R.id.wordTV).equals("house"));
	}

	@Test
	public void historyListsLookedUpWordsDeletesOneAndAll() throws Exception {
		WordDetailActivity first = openFromHome();
		lookUp(first, "apple");
		lookUp(first, "book");
		WordDetailActivity detail = openFromHome();
		ListView list = (ListView) detail.findViewById(R.id.historyListView);
		List<String> shown = texts(list.getAdapter().getView(1, null, list));
		assertTrue(shown.toString(), shown.contains("book") && shown.contains("[bʊk]"));
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("apple"));
		// 删一个：第2行apple
		int rows = list.getAdapter().getCount();
		click(list.getAdapter().getView(2, null, list).findViewById(R.id.deleteSingleIV));
		assertEquals(rows - 1, list.getAdapter().getCount());
		for (Object item : detail.historyAdapter.getItems()) {
			assertNotEquals("10001", ((WordHistoryItem) item).getUwid());
		}
		// 清空
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.deleteAllBtn));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.historyNoneView).getVisibility());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void pronunciationIsFetchedStoredAndPlayedOncePerDayUntilBought() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		WordDetailActivity detail = openFromHome();
		lookUp(detail, "apple");
		File sound = new File(FileUtils.getSoundDir() + "A895BD93337D9017BC50BEF7774F9BEC");
		assertFalse(sound.exists());
		click(detail.findViewById(R.id.soundIV));
		waitFor("sound", () -> !detail.getSoundPlayer().isShowing() && sound.exists());
		assertTrue(sound.length() > 10);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// 未购买：同一个发音每天只放一次，再点出现应用自己的提示
		sound.setLastModified(0);
		click(detail.findViewById(R.id.soundIV));
		assertEquals(detail.getString(R.string.play_sound_nobuy), dialogText(R.id.dialog_content_text));
		clickInDialog(R.id.sureBtn);
		// 购买正版的账号：再放用已存的文件
		PurchaseEndpoints.markBought(AccountTestSupport.createAndLogin("sound1", "pass123", "13800000001"));
		WordDetailActivity bought = openFromHome();
		lookUp(bought, "apple");
		click(bought.findViewById(R.id.soundIV));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(bought.getSoundPlayer().isRequesting());
		assertEquals(0, sound.lastModified());
	}

	@Test
	public void statusBranchesNotFoundFailureRelogin() throws Exception {
		WordDetailActivity detail = openFromHome();
		lookUp(detail, "xyzzy");
		assertEquals(1, ShadowToast.shownToastCount()); // 本地词库没有：只提示一次，不再联网查
		assertEquals(detail.getString(R.string.home_no_word), waitToast());
		SearchEndpoints.failNextLookup();
		lookUp(detail, "fish");
		assertEquals(detail.getString(R.string.home_loading_word_fail), waitToast());
		// 没有cid：先取cid再查词
		AppPreferences.getInstance().setClientId("");
		lookUp(detail, "fish");
		assertEquals("fish", text(detail, R.id.wordTV));
		// 本地的登录服务器已不认：重新登录，本地账号删除
		AccountInfo old = new AccountInfo();
		old.uid = "999";
		old.auth = "old-session";
		old.accountExtraA = String.valueOf(System.currentTimeMillis());
		UserDao.replaceUserInfo(old);
		WordDetailActivity again = openFromHome();
		lookUp(again, "girl");
		assertEquals(again.getString(R.string.home_relogin), dialogText(R.id.dialog_content_text));
		assertNull(UserDao.getUserInfo());
		clickInDialog(R.id.sureBtn);
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void threeNewWordsADayThenTheExpiredPanel() throws Exception {
		WordDetailActivity detail = openFromHome();
		int before = queriesToday();
		for (String word : new String[] { "cat", "dog", "door" }) {
			lookUp(detail, word);
			assertEquals(word, text(detail, R.id.wordTV));
		}
		assertEquals(before + 3, queriesToday());
		AppPreferences prefs = AppPreferences.getInstance();
		assertEquals(30L * 24 * 3600 * 1000, prefs.getDeadLine() - prefs.getStartLine());
		assertEquals(3, prefs.getValidateSearchWordTime());
		assertEquals(3, prefs.getInvalidateSearchWordTime());
		lookUp(detail, "eat");
		assertEquals(3, shown(detail));
		assertEquals("每天可免费查词3次，今天的次数已用完。\n登录并购买正版即可继续查词。", text(detail, R.id.deadLineTitleTV));
		assertEquals(before + 3, queriesToday());
		// 已登录但未购买：提示购买正版
		AccountTestSupport.createAndLogin("reader31", "pass3131", null);
		WordDetailActivity again = openFromHome();
		lookUp(again, "eat");
		assertEquals("每天可免费查词3次，今天的次数已用完。\n购买正版即可继续查词。", text(again, R.id.deadLineTitleTV));
	}
}
