package com.solvefen.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;
import server.UpdateSdkHost;

/** 更新 SDK：把请求 JSON 发到 UpdateUrls 的地址，应答交给 UpdateManager（监听器、保存、通知、更新信息） */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest {

	@Test
	public void answerGoesToUpdateManager() throws Exception {
		ReplacementServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UpdateManager manager = new UpdateManager();
		List<String> results = new ArrayList<String>();
		manager.listener = (status, message) -> results.add(status + " " + message);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences stored = app.getSharedPreferences("update_check", Context.MODE_PRIVATE);

		// 服务器上的版本比应用新：状态 1、保存应答、发通知、更新信息
		UpdateSdkHost.setLatest(2, "1.1", "http://dl.vocab.example/phone/files/kj_ecyx.apk", "修正已知问题");
		new UpdateCheckTask(manager, app).run();
		assertEquals(Arrays.asList("1 发现新版本 1.1"), results);
		assertEquals("1.1", new JSONObject(manager.updateInfo).getString("version_name"));
		assertEquals(manager.updateInfo, stored.getString("update_info", null));
		assertEquals(1, shadowOf(notifications).size());

		// 已是最新：状态 0，不发通知
		UpdateSdkHost.setLatest(1, "1.0", "http://dl.vocab.example/phone/files/kj_ecyx.apk", "");
		new UpdateCheckTask(manager, app).run();
		assertEquals("0 已是最新版本", results.get(1));
		assertEquals(0, stored.getInt("status", -1));
		assertEquals("", manager.updateInfo);

		// 没有地址应答：监听器不再收到，更新信息为空
		UpdateSdkHost.setAnswering(false);
		new UpdateCheckTask(manager, app).run();
		UpdateSdkHost.setAnswering(true);
		assertEquals(2, results.size());
		assertNull(manager.updateInfo);
		assertEquals(1, shadowOf(notifications).size());
	}
}
