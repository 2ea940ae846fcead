package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.download.DownloadManager;
import cn.telleto.android.digitize.kj_ecyx.R;

/** 底部四个页签的切换；页签根页按返回键询问退出，退出时关闭词库、下载和数据库 */
@RunWith(RobolectricTestRunner.class)
public class BottomTabActivityTest {

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	@Test
	public void tabsSwitch() {
		BottomTabActivity tabs = start(BottomTabActivity.class, null);
		int[] buttons = { R.id.bottom_layout2, R.id.bottom_layout3, R.id.bottom_layout4, R.id.bottom_layout1 };
		Class<?>[] pages = { MemoCategoryActivity.class, WordPlanBriefActivity.class, SettingActivity.class,
				HomeActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(tabs, buttons[i]);
			assertEquals("tab_tag_" + ((i + 1) % 4 + 1), tabs.getTabHost().getCurrentTabTag());
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
			assertEquals(pages[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void backOnTabRootAsksToQuitAndQuitCloses() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		back(home);
		assertEquals(home.getString(R.string.quit_confirmation), dialogText(R.id.dialog_content_text));
		clickInDialog(R.id.cancelBtn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || home.isFinishing());

		// 有下载在进行：提示退出会中断下载；确认退出后关闭词库、下载、数据库
		DownloadManager download = new DownloadManager(RuntimeEnvironment.getApplication());
		download.start();
		DigitizeApplication.getInstance().getDownloadMap().put("kj_ecyx-z", download);
		SQLiteDatabase db = StudyDao.openDatabase();
		SettingActivity setting = start(SettingActivity.class, null);
		back(setting);
		assertEquals(home.getString(R.string.quit_confirmation_down_tip), dialogText(R.id.dialog_content_text));
		clickInDialog(R.id.sureBtn);
		assertTrue(setting.isFinishing());
		waitFor("closed", () -> !db.isOpen());
		assertTrue(download.isShutdown() && DigitizeApplication.getInstance().getDownloadMap().isEmpty());
		Field entries = DictionaryManager.class.getDeclaredField("primaryEntries");
		entries.setAccessible(true);
		assertNull(entries.get(DictionaryManager.getInstance()));
	}

	private static void back(Activity activity) {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
	}
}
