package cn.telleto.android.digitize.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.telleto.android.digitize.app.DictsPrepare;
import cn.telleto.android.digitize.cache.StatisticsDao;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.StringTool;
import server.ReplacementServer;
import server.ShellEndpoints;
import server.StatsHost;

/** 统计：使用事件(1)、日志(2)、SDK 访问(3)到时上传 tongji.php 后在本地删掉；崩溃信息报给 feedback.php */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

	@Test
	public void uploadsWhenDueThenDeletesAndReportsCrash() throws Exception {
		ReplacementServer.start();
		Application app = RuntimeEnvironment.getApplication();
		DictsPrepare.prepare(app, false);
		StatisticsManager stats = StatisticsManager.getInstance();

		// 1：满10条存进 statistics.db，退出时合并上传，成功后删掉
		for (int i = 0; i < 10; i++) {
			stats.logEvent("a" + i);
			Thread.sleep(2);
		}
		waitFor(() -> !StringTool.isEmpty(StatisticsDao.getStatisticsData()));
		stats.logEvent("app_quit");
		waitFor(() -> StatsHost.uploads("1").size() == 1);
		String events = StatsHost.uploads("1").get(0);
		assertTrue(events, events.contains("a0|") && events.contains("a9|") && events.contains("app_quit|"));
		waitFor(() -> StringTool.isEmpty(StatisticsDao.getStatisticsData()));

		// 2：日志先写进设置，上传后删掉
		stats.recordLog("DD", "disk full", "error");
		stats.flushLogs();
		waitFor(() -> !stats.logWriting);
		stats.tryUploadLogs(true);
		waitFor(() -> StatsHost.uploads("2").size() == 1);
		// 日志内容已由LogWriteTask编码，原样到达服务器
		assertTrue(StatsHost.uploads("2").get(0).contains("|error_dictionary.db|1|disk+full|"));
		waitFor(() -> app.getSharedPreferences("kj_ecyx_log", 0).getAll().isEmpty());
		// 只上传error日志时，其他类型的日志留到以后
		stats.recordLog("DD", "tap", "click");
		Thread.sleep(2);
		stats.recordLog("DD", "disk full", "error");
		stats.flushLogs();
		waitFor(() -> !stats.logWriting);
		AppPreferences.getInstance().setSendLogType("error");
		stats.tryUploadLogs(true);
		waitFor(() -> !stats.logUploading);
		AppPreferences.getInstance().setSendLogType("all");
		assertEquals(2, StatsHost.uploads("2").size());
		assertEquals(1, app.getSharedPreferences("kj_ecyx_log", 0).getAll().size());

		// 3：距上次上传超过6小时，马上上传后删掉；6小时内的访问先留在本地
		stats.syncUser("sdk1|device1|词典|2", 2);
		waitFor(() -> StatsHost.uploads("3").size() == 1);
		JSONObject access = new JSONObject(StatsHost.uploads("3").get(0)).getJSONArray("2").getJSONObject(0);
		assertEquals("sdk1|device1|词典|2", access.getString("user"));
		waitFor(() -> StatisticsDao.getRequestLogs() == null);
		stats.syncUser("sdk1|device1||2", 1);
		waitFor(() -> StatisticsDao.getRequestLogs() != null);
		Thread.sleep(500);
		assertEquals(1, StatsHost.uploads("3").size());

		// 崩溃信息：target=errrpt，服务器收下后不再保留
		stats.sendBreakMessage("java.lang.NullPointerException");
		List<Map<String, String>> reports = ShellEndpoints.feedbacks();
		waitFor(() -> !reports.isEmpty() && !stats.breakSending);
		assertEquals("errrpt", reports.get(0).get("target"));
		assertEquals("java.lang.NullPointerException", reports.get(0).get("message"));
		assertEquals("", app.getSharedPreferences("kj_ecyx_break", 0).getString("BREAK_MSG", null));
	}

	/** 上传在后台线程里，最多等10秒 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
