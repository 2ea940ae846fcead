package cn.telleto.android.digitize.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.telleto.android.digitize.cache.DatabaseTool;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.VersionControl;
import net.sqlcipher.database.SQLiteDatabase;
import server.ReplacementServer;

/** 启动时的数据准备：目录、数据库表、版本号、cid */
@RunWith(RobolectricTestRunner.class)
public class DictsPrepareTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ReplacementServer.start();
	}

	@Test
	public void prepareCreatesDirsTablesAndGetsClientId() {
		DictsPrepare.prepare(RuntimeEnvironment.getApplication(), true);

		assertTrue(new File(FileUtils.getSoundDir()).isDirectory());
		assertTrue(new File(FileUtils.getTessdataDir()).isDirectory());
		String[][] tables = { { "dictionary.db", "word" }, { "scb.db", "history" }, { "scb.db", "categoery" },
				{ "user.db", "user_info" }, { "download.db", "download_info_slice" }, { "statistics.db", "statistics" } };
		for (String[] t : tables) {
			SQLiteDatabase db = DatabaseTool.openExistingDatabase(t[0]);
			assertTrue(t[0] + "/" + t[1], DatabaseTool.tableExists(db, t[1]));
		}
		assertFalse(StringTool.isEmpty(AppPreferences.getInstance().getClientId()));
		assertEquals(VersionControl.getVersionCode(), AppPreferences.getInstance().getVersionCode());
	}
}
