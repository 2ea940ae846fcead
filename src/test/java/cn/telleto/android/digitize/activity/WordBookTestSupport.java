package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.app.DictsPrepare;
import cn.telleto.android.digitize.cache.DatabaseTool;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.cache.UserDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.StringTool;
import server.WordbookHost;

/** 生词本、学习计划测试共用：在本机存储里登录、建分类加单词、换设备、读列表 */
final class WordBookTestSupport {

	private WordBookTestSupport() {
	}

	/** 在应用自己的存储里登录uid，同步服务器认识它的auth */
	static AccountInfo login(String uid, String auth) {
		AccountInfo account = new AccountInfo();
		account.uid = uid;
		account.auth = auth;
		account.loginType = "4";
		account.accountExtraA = String.valueOf(System.currentTimeMillis()); // 登录时间
		assertTrue(UserDao.replaceUserInfo(account));
		WordbookHost.registerAuth(auth, uid);
		return account;
	}

	/** 最近的对话框 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText() {
		return ((TextView) dialog().findViewById(R.id.dialog_content_text)).getText().toString();
	}

	static void clickSure() {
		assertTrue(dialog().findViewById(R.id.sureBtn).performClick());
		AccountTestSupport.idle();
	}

	/** 对话框里输入文字并确定 */
	static void confirmDialog(String text) {
		((EditText) dialog().findViewById(R.id.dialog_content_edittext)).setText(text);
		clickSure();
	}

	/** 按分类页的方式新建用户（游客为"0"）的分类 */
	static CategoryInfo category(String uid, String name) {
		AppPreferences prefs = AppPreferences.getInstance();
		CategoryInfo category = new CategoryInfo();
		category.setValues(uid, name, 0, StringTool.getCurrentTime(), 0, 0, System.nanoTime());
		category.setGroupId(prefs.getDefaultIdForCreate());
		prefs.setDefaultIdForCreate(category.getGroupId() - 1);
		assertTrue(StudyDao.saveCategory(category));
		return category;
	}

	/** 按详情页加生词的方式把词加进分类（不在本机词库的只有uwid） */
	static void addWords(CategoryInfo category, String... words) {
		for (String word : words) {
			MemoItem item = DictionaryManager.getInstance().findMemoItem(word);
			item.setUserId(category.getUserId());
			item.setCategoryId(category.getGroupId());
			item.setUpdateTime(StringTool.getCurrentTime());
			item.setCreateTime(item.getUpdateTime());
			item.setType(1);
			assertTrue(StudyDao.saveMemoToTable(item, category.getTableName()));
		}
	}

	/** 换一台设备：关掉本机的数据库，存到from下，换回to下存的（没有则是新设备），重新准备 */
	static void switchDevice(String from, String to) {
		DatabaseTool.closeAll();
		for (String name : new String[] { "scb.db", "user.db" }) {
			File db = new File(FileUtils.getDatabasePath(name));
			File saved = new File(db.getParentFile(), to + "-" + name);
			assertTrue(from == null ? !db.exists() || db.delete() : db.renameTo(new File(db.getParentFile(), from + "-" + name)));
			assertTrue(!saved.exists() || saved.renameTo(db));
		}
		DictsPrepare.prepare(RuntimeEnvironment.getApplication(), false);
	}

	static List<String> names(String uid) {
		List<String> names = new ArrayList<String>();
		List<CategoryInfo> list = StudyDao.listCategories(uid, false, false);
		for (int i = 0; list != null && i < list.size(); i++) {
			names.add(list.get(i).getName());
		}
		return names;
	}

	static CategoryInfo find(String uid, String name) {
		for (CategoryInfo c : StudyDao.listCategories(uid, false, false)) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		throw new AssertionError(name + " not in " + names(uid));
	}

	/** 分类里的单词，按字母顺序 */
	static List<MemoItem> items(CategoryInfo category) {
		return StudyDao.loadMemosInCategory(category.getTableName(), category.getUserId(), category.getGroupId(), 2, false, false);
	}

	static List<String> words(CategoryInfo category) {
		List<String> keys = new ArrayList<String>();
		for (MemoItem item : items(category)) {
			keys.add(item.getKey());
		}
		return keys;
	}

	/** 列表里的单词，分组标题写成"#标题" */
	static List<String> shown(List<?> list) {
		List<String> keys = new ArrayList<String>();
		for (Object o : list) {
			MemoItem item = (MemoItem) o;
			keys.add(item.isHeader() ? "#" + item.getLabel() : item.getKey());
		}
		return keys;
	}
}
