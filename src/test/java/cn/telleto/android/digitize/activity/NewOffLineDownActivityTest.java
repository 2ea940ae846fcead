package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import cn.telleto.android.digitize.cache.DownloadDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.cache.WordCacheDao;
import cn.telleto.android.digitize.dictionary.LocalSoundManager;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.AudioPlayer;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.FileUtils;
import server.PackEndpoints;
import server.PassportHost;
import server.PurchaseEndpoints;
import server.WordData;

/** 离线词库：列表、下载（分片校验、续传）、安装后离线查词、发音包、删除、未购买的限制 */
@RunWith(RobolectricTestRunner.class)
public class NewOffLineDownActivityTest {
	private static int user;
	/** 最近打开的列表页 */
	private static ActivityController<NewOffLineDownActivity> lastList;

	@Before
	public void setUp() throws Exception {
		// 同一JVM中前一个测试留下的静态状态：像新装的应用一样从头开始
		WordCacheDao.closeDatabase();
		DownloadDao.closeDatabase();
		LocalSoundManager.getInstance().release();
		prepare();
		UserDao.deleteUserInfo();
		for (String pack : new String[] { PackEndpoints.DICT_PACK, PackEndpoints.US_SOUND_PACK, PackEndpoints.CN_SOUND_PACK }) {
			AppPreferences.getInstance().saveString(pack, "");
		}
	}

	/** 设置页“离线词库下载”打开的列表 */
	static NewOffLineDownActivity open() {
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.setting_offline_file_download);
		lastList = Robolectric.buildActivity(NewOffLineDownActivity.class,
				nextIntent(setting, NewOffLineDownActivity.class)).setup();
		return lastList.get();
	}

	static ListView list(NewOffLineDownActivity a) {
		return (ListView) a.findViewById(R.id.ciku_list);
	}

	static View row(NewOffLineDownActivity a, int position) {
		ListView list = list(a);
		list.measure(480, 1600);
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(NewOffLineDownActivity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	/** 服务器上标记为已购买的账号登录 */
	static void loginBought() throws Exception {
		String name = "packuser" + (++user);
		PurchaseEndpoints.markBought(PassportHost.createAccount(name, "secret01", null));
		AccountTestSupport.login(name, "secret01");
		assertEquals(1, UserDao.getUserInfo().isBuy);
	}

	/** 已购买的用户、存储空间足够时打开列表 */
	static NewOffLineDownActivity openBought() throws Exception {
		loginBought();
		String dir = FileUtils.getExternalDir();
		ShadowStatFs.registerStats(dir != null ? dir : Environment.getDataDirectory().getPath(), 100000, 100000, 100000);
		NewOffLineDownActivity a = open();
		waitFor("list", () -> list(a).getAdapter() != null);
		return a;
	}

	static String status(NewOffLineDownActivity a, int position) {
		return text(a, position, R.id.ciku_item_status);
	}

	/** 点列表项的“下载”（或“继续”），在确认框中点确定 */
	static void download(NewOffLineDownActivity a, int position) {
		click(row(a, position).findViewById(R.id.ciku_item_status));
		assertEquals(a.getString(R.string.ciku_download_tip) + text(a, position, R.id.ciku_item_name) + "?",
				dialogText(R.id.dialog_content_text));
		clickInDialog(R.id.sureBtn);
	}

	static void waitStatus(NewOffLineDownActivity a, int position, int resId) throws InterruptedException {
		waitFor(a.getString(resId), () -> status(a, position).equals(a.getString(resId)));
	}

	static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** 首页搜索框进入详情页，依次查这些词，返回详情页 */
	static WordDetailActivity lookUp(String... words) throws InterruptedException {
		HomeActivity home = start(HomeActivity.class, null);
		click(home, R.id.searchText);
		WordDetailActivity detail = start(WordDetailActivity.class, nextIntent(home, WordDetailActivity.class));
		waitFor("history", () -> ((ViewFlipper) detail.findViewById(R.id.dictViewFlipper)).getDisplayedChild() == 2);
		for (String word : words) {
			((EditText) detail.findViewById(R.id.word_detail_search_text)).setText(word);
			click(detail, R.id.homeRightBtn);
			waitFor(word, () -> word.equals(ShellTestSupport.text(detail, R.id.wordTV))
					&& detail.findViewById(R.id.word_detail_view).getVisibility() == View.VISIBLE);
		}
		return detail;
	}

	/** 选中列表项，点出现的删除按钮 */
	static void delete(NewOffLineDownActivity a, int position) {
		shadowOf(list(a)).performItemClick(position);
		idle();
		click(row(a, position).findViewById(R.id.ciku_item_delete));
	}

	/** 列表：词库包的名称、简介、大小和状态；再次打开时用缓存的cikulist.xml */
	@Test
	public void listShowsPacks() throws Exception {
		NewOffLineDownActivity a = open();
		waitFor("list", () -> list(a).getAdapter() != null);
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals(PackEndpoints.DICT_PACK, text(a, 0, R.id.ciku_item_name));
		assertTrue(text(a, 0, R.id.ciku_item_summary).startsWith("英汉、汉英离线词库"));
		assertEquals("24K", text(a, 0, R.id.ciku_item_size));
		assertEquals(a.getString(R.string.ciku_status_download), status(a, 0));
		assertEquals(PackEndpoints.US_SOUND_PACK, text(a, 1, R.id.ciku_item_name));
		// 缓存的列表在打开时即读出，不等请求
		NewOffLineDownActivity again = open();
		assertNotNull(list(again).getAdapter());
		assertEquals(3, list(again).getAdapter().getCount());
	}

	/** 未购买：点下载出“请购买正版”的对话框；已购买但存储空间不足：提示所需空间，不开始下载 */
	@Test
	public void downloadNeedsPurchaseAndSpace() throws Exception {
		NewOffLineDownActivity a = open();
		waitFor("list", () -> list(a).getAdapter() != null);
		click(row(a, 0).findViewById(R.id.ciku_item_status));
		assertEquals(a.getString(R.string.ciku_down_nobuy), dialogText(R.id.dialog_content_text));
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(a.getString(R.string.ciku_status_download), status(a, 0));

		loginBought();
		NewOffLineDownActivity b = open();
		int served = PackEndpoints.requests().size();
		download(b, 0);
		assertEquals(b.getString(R.string.ciku_sd_full) + "0M", waitToast());
		assertEquals(b.getString(R.string.ciku_status_continue), status(b, 0));
		assertEquals(served, PackEndpoints.requests().size());
	}

	/** 下载词库（多个服务器分片、带Range），下载完自动安装；断网后查词由本地词库回答 */
	@Test
	public void dictPackDownloadsInstallsAndAnswersOffline() throws Exception {
		NewOffLineDownActivity a = openBought();
		download(a, 0);
		waitStatus(a, 0, R.string.ciku_status_installed);
		assertTrue(new File(FileUtils.getDownloadDir() + PackEndpoints.DICT_PACK + ".dict").exists());
		String log = PackEndpoints.requests().toString();
		assertTrue(log, log.contains("/ciku/a/kj_ecyx-ciku.dict.0 bytes=0-8191") && log.contains("/ciku/b/"));
		boolean progress = false;
		for (android.content.Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			progress |= "digital.dict.loadnumber".equals(i.getAction()) && i.getIntExtra("id", 0) == 1;
		}
		assertTrue(progress);
		// 再打开列表：词库标为已安装
		assertEquals(a.getString(R.string.ciku_status_installed), status(open(), 0));

		networkOff();
		// 汉语词条是原样存的（flag 0），英语词条是gzip压缩的（flag 1）
		lookUp("学校", "apple");
	}

	/** 发音包：下载后即装载；查过的词断网后点发音，由发音包取出声音播放 */
	@Test
	public void soundPackPlaysOffline() throws Exception {
		NewOffLineDownActivity a = openBought();
		download(a, 1);
		waitStatus(a, 1, R.string.ciku_status_installed);
		assertTrue(new File(FileUtils.getOfflineSoundDir() + PackEndpoints.US_SOUND_PACK + ".audio").exists());

		WordDetailActivity detail = lookUp("apple");
		FileUtils.clearSoundCache();
		networkOff();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(detail.findViewById(R.id.soundIV));
		waitFor("playing", AudioPlayer::isPlaying);
		WordData.Word apple = WordData.byKey("apple");
		File sound = new File(FileUtils.getSoundDir() + WordData.soundId(apple.scode, apple.key, apple.lang));
		assertArrayEquals(WordData.soundBytes(apple.key, apple.scode, apple.lang), Files.readAllBytes(sound.toPath()));

		// 退出应用时释放发音包；再用时按安装标记重新装载（第一次点击开始装载，装好后即可播放）
		AudioPlayer.stop();
		LocalSoundManager.getInstance().release();
		FileUtils.clearSoundCache();
		click(detail.findViewById(R.id.soundIV));
		waitFor("reloaded", () -> LocalSoundManager.getInstance().loadDictionary("u"));
		click(detail.findViewById(R.id.soundIV));
		waitFor("playing again", AudioPlayer::isPlaying);
		assertTrue(sound.exists());
	}

	/** 删除：下载中的取消（删去临时文件和download.db中的记录）；已装的发音包删去文件和安装标记 */
	@Test
	public void deletePack() throws Exception {
		NewOffLineDownActivity a = openBought();
		File temp = new File(FileUtils.getDownloadDir() + PackEndpoints.DICT_PACK + ".dict.temp");
		PackEndpoints.hold();
		try {
			download(a, 0);
			waitFor("downloading", () -> temp.exists() && !DownloadDao.hasNoSlices(PackEndpoints.DICT_PACK));
			delete(a, 0);
		} finally {
			PackEndpoints.release();
		}
		assertEquals(a.getString(R.string.ciku_status_download), status(a, 0));
		assertFalse(temp.exists());
		assertTrue(DownloadDao.hasNoSlices(PackEndpoints.DICT_PACK));

		download(a, 2);
		waitStatus(a, 2, R.string.ciku_status_installed);
		delete(a, 2);
		assertEquals(a.getString(R.string.ciku_delete_tip) + PackEndpoints.CN_SOUND_PACK + "?", dialogText(R.id.dialog_content_text));
		clickInDialog(R.id.sureBtn);
		assertEquals(a.getString(R.string.ciku_status_download), status(a, 2));
		assertFalse(new File(FileUtils.getOfflineSoundDir() + PackEndpoints.CN_SOUND_PACK + ".audio").exists());
		assertEquals("", AppPreferences.getInstance().readString(PackEndpoints.CN_SOUND_PACK, ""));
	}

	/** 校验不过的碎片被丢弃并重新下载，整个文件的MD5仍然正确，词库装好 */
	@Test
	public void corruptSliceIsFetchedAgain() throws Exception {
		NewOffLineDownActivity a = openBought();
		int served = PackEndpoints.requests().size();
		PackEndpoints.corruptOnce(PackEndpoints.DICT_PACK + ".dict.1");
		download(a, 0);
		waitStatus(a, 0, R.string.ciku_status_installed);
		int fetched = 0;
		for (String request : PackEndpoints.requests().subList(served, PackEndpoints.requests().size())) {
			fetched += request.contains(".dict.1 ") ? 1 : 0;
		}
		assertEquals(2, fetched);
	}

	/** 下载中途暂停：已下的部分记在download.db；重新打开列表显示“继续”和进度，继续时只请求余下的部分 */
	@Test
	public void interruptedDownloadResumes() throws Exception {
		NewOffLineDownActivity a = openBought();
		int served = PackEndpoints.requests().size();
		PackEndpoints.hold();
		try {
			download(a, 0);
			// 下载中显示进度；各碎片收到一半时暂停
			waitFor("progress", () -> text(a, 0, R.id.ciku_item_percent).equals("2%"));
			waitFor("slices", () -> PackEndpoints.requests().size() >= served + 2);
			Thread.sleep(300);
			click(row(a, 0).findViewById(R.id.ciku_item_status));
			assertEquals(a.getString(R.string.ciku_status_continue), status(a, 0));
		} finally {
			PackEndpoints.release();
		}
		waitFor("saved", () -> DownloadDao.getCompletedSize(PackEndpoints.DICT_PACK) > 0);
		lastList.pause().stop().destroy();

		NewOffLineDownActivity again = open();
		assertEquals(a.getString(R.string.ciku_status_continue), status(again, 0));
		assertEquals("2%", text(again, 0, R.id.ciku_item_percent));
		long missing = DownloadDao.getTotalSize(PackEndpoints.DICT_PACK) - DownloadDao.getCompletedSize(PackEndpoints.DICT_PACK);
		int before = PackEndpoints.requests().size();
		download(again, 0);
		waitStatus(again, 0, R.string.ciku_status_installed);
		// 继续时只请求余下的部分
		long requested = 0;
		for (String request : PackEndpoints.requests().subList(before, PackEndpoints.requests().size())) {
			String[] range = request.substring(request.indexOf("bytes=") + 6).split("-");
			requested += Long.parseLong(range[1]) - Long.parseLong(range[0]) + 1;
		}
		assertEquals(missing, requested);
	}

	/** 下载服务器都不应答：重试几轮后改从完整文件的地址按file_pos分片下载，仍能下完装好 */
	@Test
	public void failingServersFallBackToWholeFile() throws Exception {
		NewOffLineDownActivity a = openBought();
		int served = PackEndpoints.requests().size();
		PackEndpoints.failSlices(true);
		try {
			download(a, 0);
			waitStatus(a, 0, R.string.ciku_status_installed);
		} finally {
			PackEndpoints.failSlices(false);
		}
		String log = PackEndpoints.requests().subList(served, PackEndpoints.requests().size()).toString();
		for (String range : new String[] { "0-8191", "8192-16383", "16384-23562" }) {
			assertTrue(log, log.contains("/ciku/kj_ecyx-ciku.dict bytes=" + range));
		}
	}

	/** 下载服务器和完整文件的地址都不应答：重试几轮后放弃，提示下载失败，列表项回到“下载” */
	@Test
	public void failingEverywhereGivesUp() throws Exception {
		NewOffLineDownActivity a = openBought();
		PackEndpoints.failSlices(true);
		PackEndpoints.failWholeFile(true);
		try {
			download(a, 0);
			waitStatus(a, 0, R.string.ciku_status_download);
		} finally {
			PackEndpoints.failSlices(false);
			PackEndpoints.failWholeFile(false);
		}
		assertEquals(a.getString(R.string.ciku_down_erro1), waitToast());
	}
}
