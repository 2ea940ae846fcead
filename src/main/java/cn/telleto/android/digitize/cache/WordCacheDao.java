/*
 * Stores and fetches per-word dictionary entries in an encrypted SQLCipher table named word,
 * looked up by uwid or by a secondary key column. getDatabase opens one shared static handle on
 * demand and reopens it whenever it is null or closed, recording the file path and whether the
 * word table exists each time. Writes encrypt the entry before an update-or-insert; reads decrypt
 * the blob, decode it as UTF-8, and flag entries older than five days as expired. Every public
 * method except getDatabase locks on the "dict_lock" literal, which Java interns, so they all
 * share one monitor.
 */
package cn.telleto.android.digitize.cache;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.SecureUtil;
import cn.telleto.android.digitize.util.StringTool;

import java.io.UnsupportedEncodingException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WordCacheDao {
	/**
	 * Set back to null by closeDatabase, which makes the next getDatabase call reopen the file.
	 */
	private static SQLiteDatabase database = null;
	private static String databasePath = null;
	/**
	 * Only refreshed when the handle is reopened, from a table-existence check made at that
	 * moment.
	 */
	private static boolean wordTableReady = false;

	public static SQLiteDatabase getDatabase() {
		if ((database == null) || (!database.isOpen())) {
			database = DatabaseTool.openDatabase("dictionary.db");
			wordTableReady = DatabaseTool.tableExists(database, "word");
			if (database != null) {
				databasePath = database.getPath();
			}
		}
		return database;
	}

	/*
	 * 保存单词数据到缓存
	 */
	public static boolean saveWord(WordInfo wordInfo) {
		// Both uwid and key must be non-empty, otherwise false is returned without touching the
		// database.
		String uwid = wordInfo.getUwid();
		if (StringTool.isEmpty(uwid)) {
			return false;
		}
		String key = wordInfo.getKey();
		if (StringTool.isEmpty(key)) {
			return false;
		}
		String dataVersion = wordInfo.getVersion();
		Cursor cursor = null;
		synchronized ("dict_lock") {
			try {
				SQLiteDatabase db = getDatabase();
				// The uwid is passed to the encryption along with the data, and the gzip column is
				// written as 1 in both the update and insert branches.
				byte[] data = SecureUtil.dcalcEncrypt(
						false,
						wordInfo.getData(),
						wordInfo.getUwid(),
						1, 0, 0, 0);
				if ((data == null) || (data.length == 0)) {
					// 没有可保存的数据时也视为成功
					return true;
				}
				// Any existing row with this uwid selects the update path, which keeps that row's
				// key column unchanged.
				cursor = db
						.rawQuery("select * from word where uwid=?",
								new String[] { uwid });
				if ((cursor != null) && (cursor.getCount() > 0)) {
					db
							.execSQL("update word set data=?,dataver=?,gzip=?,cachetime=? where uwid=?;",
									new Object[] { data, dataVersion, Integer.valueOf(1),
											Long.valueOf(System.currentTimeMillis()), uwid });
				} else {
					db
							.execSQL("insert into word(uwid,key,data,gzip,dataver,cachetime) VALUES(?,?,?,?,?,?);",
									new Object[] { uwid, key, data,
											Integer.valueOf(1), dataVersion,
											Long.valueOf(System.currentTimeMillis()) });
				}
				return true;
			} catch (Exception e) {
				Logger.error("DaoDict", e);
				return false;
			} finally {
				// Runs on every exit, including the early returns inside the try.
				DatabaseTool.closeCursor(cursor);
			}
		}
	}

	public static boolean updateCacheTime(String uwid) {
		if (StringTool.isEmpty(uwid)) {
			return false;
		}
		synchronized ("dict_lock") {
			try {
				// Rewriting only the timestamp restarts the five-day expiry window; true is
				// returned without checking whether a row matched.
				getDatabase()
						.execSQL("update word set cachetime=? where uwid=?;",
								new Object[] {
										Long.valueOf(System.currentTimeMillis()),
										uwid });
				return true;
			} catch (Exception e) {
				Logger.error("DaoDict", e);
			}
		}
		return false;
	}

	/*
	 * 查询word by key
	 */
	public static WordInfo findWord(String key) {
		if (StringTool.isEmpty(key)) {
			return null;
		}
		WordInfo wordInfo = null;
		synchronized ("dict_lock") {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDatabase();
				// 先通过词典查找uwid，若没有，则直接使用key去查找一下。
				WordInfo dictWord = DictionaryManager.getInstance().find(key);
				// When the dictionary supplies a uwid, only the uwid column is searched, with no
				// fallback to the key column if that uwid has no cached row.
				if ((dictWord != null) && (!StringTool.isEmpty(dictWord.getUwid()))) {
					cursor = db
							.rawQuery(
									"select uwid,data,gzip,cachetime,dataver from word where uwid = ?",
									new String[] {dictWord.getUwid()});
				} else {
					cursor = db
							.rawQuery(
									"select uwid,data,gzip,cachetime,dataver from word where key = ?",
									new String[] {key });
				}

				if ((cursor == null) || (cursor.getCount() <= 0)) {
					return wordInfo;
				}
				// Only the first matching row is read.
				cursor.moveToFirst();
				String uwid = cursor.getString(cursor.getColumnIndex("uwid"));
				byte[] data = SecureUtil.dcalcDecrypt(cursor
						.getBlob(cursor.getColumnIndex("data")), uwid,
						 new int[] { cursor.getInt(cursor.getColumnIndex("gzip")) });
				if ((data == null) || (data.length <= 0)) {
					return wordInfo;
				}

				String content = null;
				try {
					content = new String(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform default charset if UTF-8 is reported unsupported.
					content = new String(data);
				}
				if (StringTool.isEmpty(content)) {
					return wordInfo;
				}
				String dataVersion = cursor.getString(cursor
						.getColumnIndex("dataver"));
				wordInfo = new WordInfo();
				wordInfo.setUwid(uwid);
				wordInfo.setContent(content);
				wordInfo.setVersion(dataVersion);
				// 缓存超过5天则标记
				if (cursor.getLong(cursor.getColumnIndex("cachetime")) + 432000000L < System.currentTimeMillis()) {
					wordInfo.setExpired(true);
				}
				return wordInfo;
			} catch (Exception e) {
				Logger.error("DaoDict", e);
				// Returns null if the failure came before the result was built, otherwise the
				// partly filled result.
				return wordInfo;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
	}

	public static void closeDatabase() {
		synchronized ("dict_lock") {
			try {
				if (database != null) {
					database.close();
				}
			} catch (Exception e) {
				Logger.error("DaoDict", e);
			}
			// Cleared even when close throws, so the next access always opens a fresh handle.
			database = null;
		}
	}

	public static WordInfo findWordByUwid(String uwid) {
		if (StringTool.isEmpty(uwid)) {
			return null;
		}
		WordInfo wordInfo = null;
		synchronized ("dict_lock") {
			Cursor cursor = null;
			try {
				cursor = getDatabase()
						.rawQuery(
								"select uwid,data,gzip,cachetime,dataver from word where uwid = ?",
								new String[] { uwid });
				// A null cursor falls through to the final return with null.
				if (cursor != null) {
					if (cursor.getCount() <= 0) {
						return null;
					}
					cursor.moveToFirst();
					byte[] data = SecureUtil.dcalcDecrypt(cursor
							.getBlob(cursor.getColumnIndex("data")), uwid,
							new int[] { cursor.getInt(cursor.getColumnIndex("gzip")) });
					if ((data == null) || (data.length <= 0)) {
						return null;
					}
					String content = null;
					try {
						content = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						content = new String(data);
					}
					if (StringTool.isEmpty(content)) {
						return null;
					}
					String dataVersion = cursor.getString(cursor.getColumnIndex("dataver"));
					// Unlike findWord, the uwid is not copied onto the result.
					wordInfo = new WordInfo();
					wordInfo.setContent(content);
					wordInfo.setVersion(dataVersion);
					long cacheTime = cursor.getLong(cursor
							.getColumnIndex("cachetime"));
					if (cacheTime + 432000000L < System.currentTimeMillis()) {
						wordInfo.setExpired(true);
					}
					return wordInfo;
				}
			} catch (Exception e) {
				Logger.error("DaoDict", e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		return wordInfo;
	}

	public static String getDatabasePath() {
		synchronized ("dict_lock") {
			// Opens the database first so the path and table flag match a current handle.
			getDatabase();
			return databasePath;
		}
	}

	public static boolean isWordTableReady() {
		synchronized ("dict_lock") {
			getDatabase();
			return wordTableReady;
		}
	}
}
