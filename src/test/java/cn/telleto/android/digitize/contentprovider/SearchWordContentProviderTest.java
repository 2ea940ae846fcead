package cn.telleto.android.digitize.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import cn.telleto.android.digitize.activity.BottomTabActivity;
import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.activity.WordDetailActivity;
import cn.telleto.android.digitize.app.DictsPrepare;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import server.ReplacementServer;
import server.StatsHost;

/** 给其他应用的查词接口：insert() 的各条路径、令牌校验、发音和加生词本的试用次数 */
@RunWith(RobolectricTestRunner.class)
public class SearchWordContentProviderTest {
	private static final String BASE = "content://cn.telleto.android.digitize.kj_ecyx.contentprovider_searchword/";

	@BeforeClass
	public static void startServer() throws Exception {
		ReplacementServer.start();
	}

	@Test
	public void pathsAnswerAsTheirCodeSaysAndWrongTokenIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DictsPrepare.prepare(app, false);
		String dir = FileUtils.getExternalDir();
		ShadowStatFs.registerStats(dir != null ? dir : Environment.getDataDirectory().getPath(), 100000, 100000, 100000);

		// 令牌不对或缺参数：不理会
		ContentValues wrong = values("search_uwid", "10001");
		wrong.put("search_token", "x" + wrong.getAsString("search_token").substring(1));
		assertNull(insert("add_scb", wrong));
		assertNull(StudyDao.listCategories("0", false, false));
		assertNull(insert("search_word", values("search_key", "apple", "search_random", "")));

		// 查词：释义 JSON 接在 uri 后
		JSONObject word = new JSONObject(answer("search_word", values("search_key", "apple")));
		assertEquals("10001", word.getString("uwid"));
		assertTrue(word.getJSONArray("def").getString(0).contains("苹果"));
		assertEquals(app.getPackageName(), word.getString("package_name"));
		assertEquals("1", word.getString("not_scb"));

		// 发音：下载到声音目录，返回路径；播放一次后今天的次数用完，返回"0"
		ContentValues sound = values("search_uwid", "10001", "search_key", "apple", "search_scode", word.getString("scode"));
		String path = answer("search_sound", sound);
		assertTrue(new File(path).length() > 10);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		assertNull(insert("play_sound", values("sound_file_path", path)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0", answer("search_sound", sound));
		// 声音目录以外的文件不播放，也就不会因播放出错被删掉
		File note = new File(app.getFilesDir(), "note.txt");
		assertTrue(FileUtils.writeStringToFile(note.getPath(), "note"));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100, 0);
			info.scheduleErrorAtOffset(10, 1, 0);
			return info;
		});
		assertNull(insert("play_sound", values("sound_file_path", note.getPath())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(note.exists());

		// 加生词本：没有分类时建"生词本1"；每天只能加3个没查过的新词
		assertEquals("1", answer("add_scb", values("search_uwid", "10001")));
		CategoryInfo book = StudyDao.listCategories("0", false, false).get(0);
		assertEquals("生词本1", book.getName());
		assertTrue(StudyDao.containsUwid(book.getTableName(), "10001"));
		assertEquals("1", answer("add_scb", values("search_uwid", "10001")));
		assertEquals("1", answer("add_scb", values("search_uwid", "10002")));
		assertEquals("1", answer("add_scb", values("search_uwid", "10003")));
		assertEquals("0", answer("add_scb", values("search_uwid", "10004")));
		assertEquals("1", new JSONObject(answer("search_word", values("search_key", "apple", "search_in_scb", "1")))
				.getString("add_scb"));

		// 看详情、打开应用（版本变了先开启动页）
		assertNull(insert("look_detail", values("search_key", "apple")));
		Intent detail = next(WordDetailActivity.class);
		assertTrue(detail.getBooleanExtra("extra_sdk", false));
		assertEquals("apple", detail.getStringExtra("extra_search_key"));
		assertNull(insert("open_app", values("open_app_type", 2)));
		next(BottomTabActivity.class);
		AppPreferences.getInstance().setVersionCode(0);
		assertNull(insert("open_app", values("open_app_type", 1)));
		next(StartActivity.class);

		// 每次调用都记下（SDK id|设备|子id|版本）按类型上传统计
		for (int i = 0; i < 100 && StatsHost.uploads("3").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(StatsHost.uploads("3").get(0).contains("\"user\":\"sdk1|device1||2\""));
	}

	/** 应用的请求参数和令牌 md5(盐 + 包名 + 随机串)，加上 extra（名、值交替） */
	private static ContentValues values(Object... extra) throws Exception {
		ContentValues values = new ContentValues();
		values.put("haici_sdk_id", "sdk1");
		values.put("haici_sdk_version", "2");
		values.put("haici_sdk_deviceId", "device1");
		String random = String.valueOf(System.nanoTime());
		values.put("search_random", random);
		byte[] digest = MessageDigest.getInstance("MD5").digest(("GNVZIRWRVYFUQIOASNOWGNJUHSKSLPHD"
				+ RuntimeEnvironment.getApplication().getPackageName() + random).getBytes("UTF-8"));
		values.put("search_token", String.format("%032x", new BigInteger(1, digest)));
		for (int i = 0; i < extra.length; i += 2) {
			values.put((String) extra[i], String.valueOf(extra[i + 1]));
		}
		return values;
	}

	private static Uri insert(String path, ContentValues values) {
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(BASE + path), values);
	}

	/** 应答 uri 里接在请求 uri 后的结果 */
	private static String answer(String path, ContentValues values) {
		String result = insert(path, values).toString();
		assertTrue(result, result.startsWith(BASE + path + "/"));
		return result.substring((BASE + path + "/").length());
	}

	private static Intent next(Class<?> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}
}
