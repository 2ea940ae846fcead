package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.ShellTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import com.renren.api.connect.android.Renren;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import server.ShellEndpoints;

/** 设置页及其打开的各页：各项的去处、快速查词通知、学习提醒、清除缓存、分享和分享设置、检查更新、帮助关于、反馈、应用推荐 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		prepare();
		setting = start(SettingActivity.class, null);
	}

	@Test
	public void eachRowOpensItsPage() throws Exception {
		click(setting, R.id.setting_account);
		ShadowActivity.IntentForResult login = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		int[] rows = { R.id.setting_share, R.id.setting_share_manage, R.id.setting_notify_study,
				R.id.setting_offline_file_download, R.id.setting_app_recommend, R.id.setting_user_feedback };
		Class<?>[] pages = { ShareActivity.class, ShareSetActivity.class, NotifySettingActivity.class,
				NewOffLineDownActivity.class, RecommendActivity.class, FeedbackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(setting, rows[i]);
			nextIntent(setting, pages[i]);
		}
		int[] helps = { R.id.setting_app_intro, R.id.setting_about, R.id.setting_using_help, R.id.setting_copyright,
				R.id.setting_system_msg };
		String[] types = { "txt/about.txt", "txt/about.txt", "txt/help.txt", "txt/copyright.txt", "settings_system_msg" };
		for (int i = 0; i < helps.length; i++) {
			click(setting, helps[i]);
			assertEquals(types[i], nextIntent(setting, HelpOrAboutActivity.class).getStringExtra("extra_help_type"));
		}
		// 激活软件：没有账号和订单时向服务器重查购买状态，未购买则打开产品页
		click(setting, R.id.setting_active_software);
		waitFor("activate", () -> setting.updateTask == null);
		Intent product = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
	}

	@Test
	public void quickSearchNotificationSwitch() {
		View box = ((ViewGroup) setting.findViewById(R.id.setting_notification)).getChildAt(1);
		click(box);
		assertTrue(AppPreferences.getInstance().isShowQuickSearch());
		Intent started = shadowOf(setting).getNextStartedService();
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		Notification notification = shadowOf((NotificationManager) setting
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(QuickSearchActivity.class, start(QuickSearchActivity.class, open).getClass());

		click(box);
		assertFalse(AppPreferences.getInstance().isShowQuickSearch());
		assertEquals(started.getComponent(), shadowOf(setting).getNextStoppedService().getComponent());
	}

	@Test
	public void studyReminderStoredAndShownAgain() {
		NotifySettingActivity page = start(NotifySettingActivity.class, null);
		View timeView = page.findViewById(R.id.notify_time_view);
		assertEquals(View.GONE, timeView.getVisibility());
		click(page, R.id.open_notify);
		assertTrue(AppPreferences.getInstance().isOpenStudyNotify());
		assertEquals(View.VISIBLE, timeView.getVisibility());

		// 时间段选择框：显示已存的09:00-21:00，改为07:30-22:15
		click(timeView);
		int[] values = { 7, 30, 22, 15 };
		int p = 0;
		for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
			if (v instanceof NumberPicker) {
				assertEquals(new int[] { 9, 0, 21, 0 }[p], ((NumberPicker) v).getValue());
				((NumberPicker) v).setValue(values[p++]);
			} else if (v instanceof Button && text(v).equals(page.getString(R.string.yes))) {
				click(v);
			}
		}
		assertEquals("07:30-22:15", AppPreferences.getInstance().getNotifyTime());
		assertEquals("07:30-22:15", text(page, R.id.notify_time_text_view));

		page = start(NotifySettingActivity.class, null);
		assertEquals("07:30-22:15", text(page, R.id.notify_time_text_view));
		click(page, R.id.open_notify);
		assertFalse(AppPreferences.getInstance().isOpenStudyNotify());
		assertEquals(View.GONE, page.findViewById(R.id.notify_time_view).getVisibility());
	}

	@Test
	public void clearCacheRemovesWhatItNames() throws Exception {
		File sound = touch(FileUtils.getSoundDir() + "apple.mp3");
		File picture = touch(FileUtils.getPictureDir() + "icon");
		assertTrue(StudyDao.addDictionaryWordToHistory("apple"));
		// 列表：全部、语音、图片、历史；依次清语音、图片、历史，最后全部
		for (int item : new int[] { 1, 2, 3, 0 }) {
			if (item == 0) {
				touch(sound.getPath());
				touch(picture.getPath());
				assertTrue(StudyDao.addDictionaryWordToHistory("book"));
			}
			click(setting, R.id.setting_clear_cache);
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, item, item);
			idle();
			clickInDialog(R.id.sureBtn);
			assertFalse(sound.exists());
			assertEquals(item != 1, !picture.exists());
			assertEquals(item == 3 || item == 0, StudyDao.listPendingHistoryMemos().isEmpty());
		}
		assertEquals(setting.getString(R.string.clear_cache_all_success), waitToast());
	}

	@Test
	public void checkForUpdate() throws Exception {
		ShellEndpoints.setLogPolicy("3", 600, false);
		click(setting, R.id.setting_software_update);
		assertEquals("当前已是最新版本", waitToast());
		AppPreferences prefs = AppPreferences.getInstance();
		assertTrue(Math.abs(prefs.getServerTime() - System.currentTimeMillis()) < 10000);
		assertEquals("3/600000/false", prefs.getSendLogVer() + "/" + prefs.getSendLogGap() + "/" + prefs.isSendLog());

		// 有新版本：对话框列出更新内容，确定用浏览器打开下载地址
		ShellEndpoints.setLatestVersion("1.1", "http://dl.vocab.example/kj_ecyx-1.1.apk", "新增发音练习");
		try {
			click(setting, R.id.setting_software_update);
			waitFor("dialog", () -> setting.updateTask == null);
			String content = dialogText(R.id.update_dialog_content_text);
			assertTrue(content, content.contains("1.1") && content.contains("新增发音练习"));
			clickInDialog(R.id.update_dialog_sure);
			assertEquals("http://dl.vocab.example/kj_ecyx-1.1.apk", nextUrl(setting));
			// 版本号逐段按数值比较：1.10比已安装的1.9新
			shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionName = "1.9";
			ShellEndpoints.setLatestVersion("1.10", "http://dl.vocab.example/kj_ecyx-1.10.apk");
			click(setting, R.id.setting_software_update);
			waitFor("dialog", () -> setting.updateTask == null);
			assertTrue(dialogText(R.id.update_dialog_content_text).contains("1.10"));
		} finally {
			ShellEndpoints.setLatestVersion("1.0", "http://dl.vocab.example/phone/files/kj_ecyx.apk");
		}
	}

	@Test
	public void helpAboutCopyrightTradeHelpAndSystemMessage() {
		String year = "" + Calendar.getInstance().get(Calendar.YEAR);
		for (String file : new String[] { "help", "about", "copyright", "tradehelp" }) {
			String text = text(help("txt/" + file + ".txt"), R.id.help_lable);
			assertTrue(file, text.startsWith(setting.getString(R.string.app_name)) && !text.contains("@"));
			assertTrue(file, text.contains(year) || file.equals("help"));
		}
		AppPreferences.getInstance().setNoticeMessage("系统维护通知");
		assertEquals("系统维护通知", text(help("settings_system_msg"), R.id.help_lable));
	}

	@Test
	public void feedbackEmptyRefusedThenSent() throws Exception {
		FeedbackActivity page = start(FeedbackActivity.class, null);
		int before = ShellEndpoints.feedbacks().size();
		click(page, R.id.feedback_submit);
		assertEquals(page.getString(R.string.feedback_content_isnull), waitToast());
		assertEquals(before, ShellEndpoints.feedbacks().size());

		((EditText) page.findViewById(R.id.feedback_edittext_feedback)).setText("发音 & 例句很好");
		((EditText) page.findViewById(R.id.feedback_edittext_contact)).setText("user@mail.example");
		click(page, R.id.feedback_submit);
		assertEquals(page.getString(R.string.feedback_send_success), waitToast());
		assertTrue(page.isFinishing());
		Map<String, String> sent = ShellEndpoints.feedbacks().get(before);
		assertEquals("发音 & 例句很好|user@mail.example", sent.get("message") + "|" + sent.get("contact"));
	}

	@Test
	public void appRecommendations() throws Exception {
		ShadowStatFs.registerStats(FileUtils.getExternalDir() != null ? FileUtils.getExternalDir()
				: Environment.getDataDirectory().getPath(), 100000, 100000, 100000);
		new File(FileUtils.getXmlDir() + "recommend.xml").delete();
		RecommendActivity page = start(RecommendActivity.class, null);
		ListView list = (ListView) page.findViewById(R.id.recommend_list);
		waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("汉英词典", text(item.findViewById(R.id.recommend_item_name)));
		waitFor("icon", () -> ((android.widget.ImageView) item.findViewById(R.id.recommend_item_img)).getDrawable() != null);
		click(item.findViewById(R.id.recommend_item_download));
		assertEquals("http://dl.vocab.example/phone/files/hanying.apk", nextUrl(page));

		// 详情对话框：名称、开发者、大小；确定下载
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("名称：背单词", dialogText(R.id.recommend_download_dialog_name));
		assertEquals("开发者：词典工作室", dialogText(R.id.recommend_download_dialog_developer));
		clickInDialog(R.id.recommend_download_dialog_yes);
		assertEquals("http://dl.vocab.example/phone/files/beidanci.apk", nextUrl(page));

		// 列表已缓存为recommend.xml：再次打开时先显示缓存
		page = start(RecommendActivity.class, null);
		assertEquals(2, ((ListView) page.findViewById(R.id.recommend_list)).getAdapter().getCount());
	}

	@Test
	public void shareToEachPlatform() throws Exception {
		shareAccounts();
		ShareActivity share = start(ShareActivity.class, null);
		EditText content = (EditText) share.findViewById(R.id.share_content);
		content.setText(" ");
		click(share, R.id.share_sina_btn);
		assertEquals(share.getString(R.string.share_content_null), waitToast());

		content.setText("英汉词典很好用");
		int[] buttons = { R.id.share_sina_btn, R.id.share_tengxun_btn, R.id.share_qzone_btn, R.id.share_renren_btn };
		int[] names = { R.string.share_sina, R.string.share_tengxun, R.string.share_Qzone, R.string.share_renren };
		for (int i = 0; i < buttons.length; i++) {
			click(share, buttons[i]);
			assertEquals(share.getString(names[i]) + share.getString(R.string.share_success), waitToast());
		}
	}

	@Test
	public void shareSettingsBindAndUnbind() throws Exception {
		shareAccounts();
		int[] items = { R.id.share_set_sina, R.id.share_set_qq, R.id.share_set_renren };
		int[] states = { R.id.share_set_sina_state, R.id.share_set_qq_state, R.id.share_set_renren_state };
		ShareSetActivity set = start(ShareSetActivity.class, null);
		String bound = set.getString(R.string.share_set_bound);
		String unbound = set.getString(R.string.share_set_unbound);
		for (int i = 0; i < items.length; i++) {
			assertEquals(unbound, text(set, states[i]));
			click(set, items[i]);
			assertEquals(bound, text(set, states[i]));
		}
		// 再次打开仍是已绑定；解除绑定要确认
		set = start(ShareSetActivity.class, null);
		for (int i = 0; i < items.length; i++) {
			assertEquals(bound, text(set, states[i]));
			click(set, items[i]);
			clickInDialog(R.id.sureBtn);
			assertEquals(unbound, text(set, states[i]));
		}
	}

	/** 各分享平台的替身里设好账号，本地先解除绑定 */
	private static void shareAccounts() {
		Weibo.accountUid = "1001";
		Weibo.accountToken = "sina-token";
		Tencent.accountOpenId = "qq-openid";
		Tencent.accountToken = "qq-token";
		Renren.accountUid = 2001;
		Renren.accountToken = "renren-token";
		for (String type : new String[] { "0", "1", "2" }) {
			AccountInfo.logoutOrChangeAccount(RuntimeEnvironment.getApplication(), type);
		}
	}

	private HelpOrAboutActivity help(String type) {
		return start(HelpOrAboutActivity.class, new Intent().putExtra("extra_help_type", type));
	}

	private static File touch(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
}
