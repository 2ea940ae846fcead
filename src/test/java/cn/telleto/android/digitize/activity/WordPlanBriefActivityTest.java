package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.AccountTestSupport.click;
import static cn.telleto.android.digitize.activity.AccountTestSupport.idle;
import static cn.telleto.android.digitize.activity.AccountTestSupport.text;
import static cn.telleto.android.digitize.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.load.WordListUtil;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.StringTool;
import server.PassportHost;
import server.PurchaseEndpoints;

/** 学习计划概况：饼图页面、DICT桥、复习按钮的各种状态；每日复习和小结；同步学习计划 */
@RunWith(RobolectricTestRunner.class)
public class WordPlanBriefActivityTest {

	@Before
	public void setUp() throws Exception {
		AccountTestSupport.prepare();
		WordBookTestSupport.switchDevice(null, "new");
	}

	private static WordPlanBriefActivity brief() {
		WordPlanBriefActivity activity = AccountTestSupport.start(WordPlanBriefActivity.class, null);
		idle();
		return activity;
	}

	private static String reviewButton(WordPlanBriefActivity activity) {
		return text(activity, R.id.start_word_plan_review);
	}

	@Test
	public void overviewShowsPlanStateAndPieChart() throws Exception {
		assertEquals(View.VISIBLE, brief().findViewById(R.id.no_word_ready_plan_view).getVisibility());
		// 计划里3个词，今天都该复习
		WordBookTestSupport.addWords(WordListUtil.getOrCreatePlan("0"), "apple", "book", "cat");
		WordPlanBriefActivity activity = brief();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.word_plan_view).getVisibility());
		assertEquals("开始复习（3个）", reviewButton(activity));
		assertEquals("共有3个词需要复习", text(activity, R.id.home_plan_text));
		// 复习过：今天完成，饼图显示熟悉程度
		for (String uwid : new String[] { "10001", "10002", "10004" }) {
			assertTrue(StudyDao.reviewWordWithTime("0", uwid, 1));
		}
		activity = brief();
		assertEquals("今天的复习已完成", reviewButton(activity));
		assertEquals("3个单词在学习中", text(activity, R.id.home_vocabulary_count));
		WebView pie = (WebView) activity.findViewById(R.id.homePieWebView);
		activity.chartWidth = 300;
		activity.chartHeight = 200;
		activity.handler.sendEmptyMessage(1);
		idle();
		String html = shadowOf(pie).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("{name : '2',value : 3,"));
		// 页面加载的脚本和样式都在应用的assets里
		Matcher m = Pattern.compile("file:///android_asset/([^\"]+)").matcher(html);
		int files = 0;
		while (m.find()) {
			RuntimeEnvironment.getApplication().getAssets().open(m.group(1)).close();
			files++;
		}
		assertEquals(4, files);
		// DICT桥：JS可调用；饼图尺寸；点扇形打开该熟悉程度的单词
		Object bridge = shadowOf(pie).getJavascriptInterface("DICT");
		assertNotNull(bridge.getClass().getMethod("ToDo", String.class).getAnnotation(JavascriptInterface.class));
		activity.pieYHeight = 10;
		((HomeJavascriptInterface) bridge).ToDo("setsize:100.7|40.2");
		idle();
		assertEquals(206, activity.coverImage.getLayoutParams().width);
		assertEquals(90, activity.coverImage.getLayoutParams().height);
		((HomeJavascriptInterface) bridge).ToDo("onclick:1");
		assertNull(shadowOf(activity).getNextStartedActivity()); // 该程度没有单词
		((HomeJavascriptInterface) bridge).ToDo("onclick:2");
		Intent progress = shadowOf(activity).getNextStartedActivity();
		assertEquals(WordProgressFamiliarActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals(2, progress.getIntExtra("familiar", 0));

		// 计划里的词都已记熟：重新开始
		for (String uwid : new String[] { "10001", "10002", "10004" }) {
			assertTrue(StudyDao.updateFamiliarStatus("0", uwid, 5));
		}
		activity = brief();
		assertEquals("重新开始复习计划", reviewButton(activity));
		assertEquals("复习计划已完成", text(activity, R.id.home_plan_text));
		// 新的一天之前没有要复习的词
		for (String uwid : new String[] { "10001", "10002", "10004" }) {
			assertTrue(StudyDao.updateFamiliarStatus("0", uwid, 2));
		}
		StudyDao.openDatabase().execSQL("delete from plan_review_progress");
		StudyDao.openDatabase().execSQL("insert into plan_review_progress(auth,uwid,day,status,is_sync,update_time) values('0','10001',1,1,0,0)");
		assertEquals("今天没有要复习的单词", reviewButton(brief()));
		// 计划里没有词，有复习记录：新建计划
		StudyDao.openDatabase().execSQL("delete from " + WordListUtil.getOrCreatePlan("0").getTableName());
		assertEquals("新建复习计划", reviewButton(brief()));
	}

	/** 概况页的同步按钮，返回提示 */
	private static String sync() throws Exception {
		click(brief(), R.id.left_rectangle_btn);
		return AccountTestSupport.waitToast();
	}

	@Test
	public void planSyncReachesSecondDevice() throws Exception {
		// 未登录：先登录
		WordPlanBriefActivity guest = brief();
		click(guest, R.id.left_rectangle_btn);
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		AccountInfo user = WordBookTestSupport.login("40001", "auth-40001");
		WordBookTestSupport.addWords(WordListUtil.getOrCreatePlan("40001"), "apple", "book", "cat");
		assertTrue(StudyDao.reviewWordWithTime("40001", "10001", 1));
		assertTrue(StudyDao.reviewWordWithTime("40001", "10002", 0));
		long now = StringTool.getCurrentTime();
		List<Integer> levels = StudyDao.countFamiliarLevelsInProgress("40001");
		assertEquals("[1, 1, 0, 0, 0]", levels.toString());
		assertEquals("学习计划同步成功", sync());

		// 第二台设备：计划的单词、复习记录和熟悉程度都同步过来
		WordBookTestSupport.switchDevice("A", "B");
		UserDao.replaceUserInfo(user);
		assertEquals("学习计划同步成功", sync());
		assertEquals(levels, StudyDao.countFamiliarLevelsInProgress("40001"));
		assertEquals(3, StudyDao.countUnfinishedInCategoryTable("40001"));
		assertEquals("[10002, 10004]", new TreeSet<String>(StudyDao.listUwidsToReviewInPlanByTime("40001", now)).toString());
		// B上复习，A同步后看到
		assertTrue(StudyDao.reviewWordWithTime("40001", "10004", 1));
		assertEquals("学习计划同步成功", sync());
		WordBookTestSupport.switchDevice("B", "A");
		assertEquals("学习计划同步成功", sync());
		assertEquals("[10002]", StudyDao.listUwidsToReviewInPlanByTime("40001", now).toString());
		assertEquals("[1, 2, 0, 0, 0]", StudyDao.countFamiliarLevelsInProgress("40001").toString());
	}

	/** 从概况页点复习按钮 */
	private static WordReviewActivity startReview() {
		WordPlanBriefActivity brief = brief();
		click(brief, R.id.start_word_plan_review);
		return AccountTestSupport.next(brief, WordReviewActivity.class);
	}

	private static String word(WordReviewActivity review) {
		return ((TextView) ((ViewGroup) review.findViewById(R.id.word_layout)).getChildAt(0)).getText().toString();
	}

	private static List<String> due() {
		return StudyDao.listUwidsToReviewInPlanByTime("0", StringTool.getCurrentTime());
	}

	private static WordReviewSummaryActivity summary(WordReviewActivity review, boolean over) {
		assertTrue(review.isFinishing());
		WordReviewSummaryActivity summary = AccountTestSupport.next(review, WordReviewSummaryActivity.class);
		assertEquals(over, summary.getIntent().getBooleanExtra("summary_over", !over));
		return summary;
	}

	@Test
	public void reviewKnownAndUnknownThenSummary() throws Exception {
		WordBookTestSupport.addWords(WordListUtil.getOrCreatePlan("0"), "apple", "book");
		WordReviewActivity review = startReview();
		assertEquals("复习（0/2）", text(review, R.id.centerTitle));
		// 看词、看义切换
		click(review, R.id.left_rectangle_btn);
		assertEquals("看义", text(review, R.id.left_rectangle_btn));
		assertEquals(View.GONE, review.findViewById(R.id.word_layout).getVisibility());
		assertEquals(View.VISIBLE, review.findViewById(R.id.word_detail_zone).getVisibility());
		click(review, R.id.left_rectangle_btn);
		assertEquals(View.VISIBLE, review.findViewById(R.id.word_layout).getVisibility());
		// 发音
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		String first = word(review);
		File sound = new File(FileUtils.getSoundDir() + StringTool.getSoundId("u" + ("apple".equals(first) ? "10001" : "10002"), first, "u"));
		assertTrue(review.findViewById(R.id.sound_image).performClick());
		waitFor("sound", sound::exists);

		// 不认识的词还要再复习，认识的过了
		click(review, R.id.btn_unknown);
		assertEquals("复习（0/2）", text(review, R.id.centerTitle));
		assertEquals(2, due().size());
		String second = word(review);
		assertFalse(first.equals(second));
		click(review, R.id.btn_known);
		assertEquals("复习（1/2）", text(review, R.id.centerTitle));
		assertEquals(1, due().size());
		assertEquals(first, word(review));
		click(review, R.id.btn_known);
		assertEquals(0, due().size());
		WordReviewSummaryActivity summary = summary(review, true);
		assertEquals("今天的复习已完成", text(summary, R.id.summary_state_text));
		assertEquals("今天复习了2个单词", text(summary, R.id.summary_reviewed_text));
		assertEquals("其中1个一次就认识", text(summary, R.id.summary_known_text));
		assertEquals(View.GONE, summary.findViewById(R.id.summary_remain_text).getVisibility());
		assertEquals("已经复习了1天", text(summary, R.id.summary_days_text));

		// 试用版每天只能复习3个单词：复习中到了3个就不再出下一个词，给出提示；关闭后小结显示未完成和剩下的词
		WordBookTestSupport.addWords(WordListUtil.getOrCreatePlan("0"), "cat", "dog", "eat");
		review = startReview();
		String third = word(review);
		click(review, R.id.btn_known);
		assertEquals("试用版每天只能复习3个单词，请购买正版", WordBookTestSupport.dialogText());
		assertEquals(third, word(review));
		click(review, R.id.btn_known);
		assertEquals(2, due().size());
		click(review, R.id.right_btn);
		summary = summary(review, false);
		assertEquals("今天的复习还没有完成", text(summary, R.id.summary_state_text));
		assertEquals("今天复习了3个单词", text(summary, R.id.summary_reviewed_text));
		assertEquals("还有2个单词待复习", text(summary, R.id.summary_remain_text));

		// 复习按钮同样给出提示，不进入复习
		WordPlanBriefActivity brief = brief();
		assertEquals("开始复习（2个）", reviewButton(brief));
		click(brief, R.id.start_word_plan_review);
		assertNull(shadowOf(brief).getNextStartedActivity());
		assertEquals("试用版每天只能复习3个单词，请购买正版", WordBookTestSupport.dialogText());

		// 购买了正版的用户不受限制：并入的2个和新加的3个都复习完
		String uid = PassportHost.createAccount("reviewer1", "pass123", null);
		PurchaseEndpoints.markBought(uid);
		assertTrue(StudyDao.transferGuestData(uid)); // 游客的计划、复习进度分类和进度并入用户
		AccountTestSupport.login("reviewer1", "pass123");
		WordBookTestSupport.addWords(WordListUtil.getOrCreatePlan(uid), "boy", "child", "city");
		review = startReview();
		assertEquals("复习（0/5）", text(review, R.id.centerTitle));
		for (int i = 0; i < 5; i++) {
			click(review, R.id.btn_known);
		}
		summary(review, true);
		assertTrue(StudyDao.listUwidsToReviewInPlanByTime(uid, StringTool.getCurrentTime()).isEmpty());
	}
}
