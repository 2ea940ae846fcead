package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telleto.android.digitize.kj_ecyx.R;
import server.ShellEndpoints;

/** 首页：公告栏（文字和链接来自升级检查的回答）及其对话框；发音练习入口、分类页和详情页 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	@Test
	public void noticeBarFromUpdateAnswer() throws Exception {
		ShellEndpoints.setNotice("词库更新公告", "http://m.vocab.example/n1");
		click(start(SettingActivity.class, null), R.id.setting_software_update);
		waitToast();

		HomeActivity home = start(HomeActivity.class, null);
		assertEquals(View.VISIBLE, home.noticeView.getVisibility());
		assertEquals("词库更新公告", text(home, R.id.homeNoticeTV));
		click(home, R.id.homeNoticeTV);
		assertEquals("词库更新公告", dialogText(R.id.dialog_content_text));
		clickInDialog(R.id.dialog_link_text);
		assertEquals("http://m.vocab.example/n1", nextUrl(home));

		// 确定：公告栏关闭，一天内不再显示
		click(home, R.id.homeNoticeTV);
		clickInDialog(R.id.sureBtn);
		assertEquals(View.INVISIBLE, home.noticeView.getVisibility());
		assertEquals(View.INVISIBLE, start(HomeActivity.class, null).noticeView.getVisibility());
	}

	@Test
	public void pronunciationTraining() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		View entry = first(home.findViewById(R.id.home_fragment), Button.class);
		assertEquals(home.getString(R.string.study_pron_text), text(entry));
		click(entry);
		PronTrainActivity train = start(PronTrainActivity.class, nextIntent(home, PronTrainActivity.class));

		// 分类标签：元音、辅音；点辅音翻到第二页，翻页时标签跟着选中
		ViewGroup columns = (ViewGroup) ((ViewGroup) train.findViewById(R.id.horiItemMenu)).getChildAt(0);
		assertEquals(2, columns.getChildCount());
		assertEquals("辅音", text(columns.getChildAt(1)));
		click(columns.getChildAt(1));
		ViewPager pager = (ViewPager) train.findViewById(R.id.vpViewPager1);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(columns.getChildAt(0).isSelected() && !columns.getChildAt(1).isSelected());
		pager.setCurrentItem(1);
		ListView list = first(train.fragments.get(1).getView(), ListView.class);
		assertEquals("[θ]", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);

		Intent detail = nextIntent(train, PronTrainDetailActivity.class);
		assertEquals("consonant", detail.getStringExtra("extra_pron_type"));
		WebView web = (WebView) start(PronTrainDetailActivity.class, detail).findViewById(R.id.webview);
		waitFor("page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("θ") && html.contains("file:///android_asset/resource/pron_trained/pron.css"));
	}

	/** 第一个该类的视图（碎片的视图外面还包着一层） */
	private static <T extends View> T first(View root, Class<T> type) {
		return type.cast(views(root).stream().filter(type::isInstance).findFirst().get());
	}
}
