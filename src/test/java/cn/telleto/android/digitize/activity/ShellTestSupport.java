package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.telleto.android.digitize.app.DictsPrepare;
import server.ReplacementServer;

/** 底部页签、首页、设置各页测试共用：启动准备、点击、等待后台请求的结果 */
final class ShellTestSupport extends AccountTestSupport {

	private ShellTestSupport() {
	}

	/** 替代服务器和启动页同样的准备（目录、数据库、词库、cid） */
	static void prepare() throws Exception {
		ReplacementServer.start();
		DictsPrepare.prepare(RuntimeEnvironment.getApplication(), true);
	}

	/** 取Activity发出的下一个Intent，确认其目标 */
	static Intent nextIntent(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** 下一个打开网址的Intent（浏览器） */
	static String nextUrl(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	static void click(View view) {
		assertTrue(view.isClickable());
		view.performClick();
		idle();
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** 点击最近显示的对话框中的视图 */
	static void clickInDialog(int id) {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static String dialogText(int id) {
		return text(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** 视图树中的所有视图（先根后子） */
	static List<View> views(View view) {
		List<View> out = new ArrayList<View>();
		out.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}
}
