package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.telleto.android.digitize.cache.DatabaseTool;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.VersionControl;
import server.ReplacementServer;

/** 启动：启动页准备数据后进入底部页签，首页在前（也是README的启动命令） */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ReplacementServer.start();
	}

	@Test
	public void launcherOpensHomeTab() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(start).getNextStartedActivity();
		}
		assertNotNull("start-up did not finish", next);
		assertEquals(BottomTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// 准备数据：目录、各数据库的表、cid、版本号
		assertTrue(new File(FileUtils.getSoundDir()).isDirectory());
		String[][] tables = { { "dictionary.db", "word" }, { "scb.db", "history" }, { "scb.db", "categoery" },
				{ "user.db", "user_info" }, { "download.db", "download_info_slice" }, { "statistics.db", "statistics" } };
		for (String[] t : tables) {
			assertTrue(t[0] + "/" + t[1], DatabaseTool.tableExists(DatabaseTool.openInternalDatabase(t[0]), t[1]));
		}
		assertTrue(!StringTool.isEmpty(AppPreferences.getInstance().getClientId()));
		assertEquals(VersionControl.getVersionCode(), AppPreferences.getInstance().getVersionCode());

		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class, next).setup().get();
		// Robolectric的TabHost不启动页签里的Activity：按当前页签的Intent启动它
		Intent tab = shadowOf(tabs.getTabHost()).getCurrentTabSpec() == null ? null
				: org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(
						shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertNotNull(tab);
		assertEquals(HomeActivity.class.getName(), tab.getComponent().getClassName());
		Activity front = Robolectric.buildActivity(HomeActivity.class, tab).setup().get();
		System.out.println("front: " + front.getClass().getName());
		System.out.println("texts: " + texts(front.getWindow().getDecorView()));
	}

	private static List<String> texts(View view) {
		List<String> result = new ArrayList<String>();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return result;
	}
}
