/*
 * Keeps analytics in the SQLCipher file "statistics.db" in two tables: statistics, which holds an
 * event id with a time, and sdk_request_log, which holds per-user request-type timestamps.
 * getDatabase caches one shared handle and reopens it whenever it is null or closed. Every other
 * method closes that handle when it finishes, so each call opens the file again. insertStatistics
 * and saveRequestTime write rows. getStatisticsData and getRequestLogs read back at most 1000 rows
 * each. deleteStatisticsBefore and deleteRequestLogs remove rows.
 */
package cn.telleto.android.digitize.cache;

import cn.telleto.android.digitize.contentprovider.SearchRequest;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class StatisticsDao {
	private static String TAG = "DaoStatistics";
	private static SQLiteDatabase database = null;

	/**
	 * Returns the cached handle, or opens "statistics.db" again when the handle was never opened
	 * or a caller has closed it.
	 */
	public static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.openInternalDatabase("statistics.db");
		}
		return database;
	}

	/**
	 * Removes every statistics row whose time is at or below the given value. It returns false
	 * only if the delete throws, and the shared handle is closed either way.
	 */
	public static boolean deleteStatisticsBefore(long time) {
		SQLiteDatabase database = null;
		try 
		{
			database = getDatabase();
			database.execSQL("delete from statistics where time <= ?", new String[]{ String.valueOf(time) });
			return true;
		} catch (Exception e) {
			Logger.error(TAG, e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return false;
	}
	
	/**
	 * 存用户的sdk请求类型时间戳，有就update
	 */
	public static boolean saveRequestTime(String requestUser, int requestType) {
		if (StringTool.isEmpty(requestUser))
			return false;
		// The server clock is converted from milliseconds to whole seconds, so each saved stamp is
		// in seconds.
		long timestamp = (TimeUtil.getServerTimeMillis()) / 1000;
		
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = getDatabase();
			if (database == null) {
				return false;
			}
			cursor = database.rawQuery("select sdk_request_data from sdk_request_log where sdk_request_type=? and sdk_request_user=?", 
				new String[]{ String.valueOf(requestType), requestUser });
			// An existing row gets the new stamp prepended, so the column grows as a newest-first
			// list. For example, stored "100" becomes "200,100" when the new stamp is 200.
			if (DatabaseTool.hasRows(cursor)) {
				cursor.moveToFirst();
				// 格式：xxxx,timestamp_old
				String dateInfo = timestamp + "," + cursor.getString(0); // 之前保存的时间戳
				database.execSQL("update sdk_request_log set sdk_request_data=? where sdk_request_type=? and sdk_request_user=?", 
					new Object[]{ dateInfo, requestType, requestUser });
			} else {
				String dateInfo = String.valueOf(timestamp);
				database.execSQL("insert into sdk_request_log(sdk_request_type,sdk_request_user,sdk_request_data) VALUES(?,?,?)", 
					new Object[]{ requestType, requestUser, dateInfo });
			}
			DatabaseTool.closeCursor(cursor);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, e);
		} finally {
			DatabaseTool.closeCursor(cursor);
			DatabaseTool.closeDatabase(database);
		}
		return false;
	}
	
	/**
	 * 存统计数据(广告id/时间)
	 * @param events key：时间戳，value：广告id
	 */
	public static boolean insertStatistics(HashMap events) {
		SQLiteDatabase database = null;
		try {
			database = getDatabase();
			database.beginTransaction();
			for(long key : (Set<Long>)events.keySet()) {
				String eventId = (String) events.get(key);
				if (!StringTool.isEmpty(eventId))
					database.execSQL("insert into statistics(id,time,resv1,resv2) VALUES(?,?,?,?)", new Object[]{ eventId, key, "", "" });
			}
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Logger.error(TAG, e);
		} finally {
			if (database != null) {
				// If setTransactionSuccessful was not reached, ending the transaction here rolls
				// back the inserts made so far.
				if (database.inTransaction()) {
					database.endTransaction();
				}
				database.close();
			}
		}
		return false;
	}
	
	/**
	 * 批量删除请求类型（每次查询的请求触发统一的统计请求）
	 */
	public static boolean deleteRequestLogs(List records) {
		if (!StringTool.isEmptyList(records)) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < records.size(); i++) {
				SearchRequest record = (SearchRequest) records.get(i);
				buffer.append("'").append(record.getMode()).append("'");
				if (i < records.size() -1)
					buffer.append(",");
			}
			
			SQLiteDatabase database = null;
			try {
				database = getDatabase();
				if (database == null) {
					return false;
				}
				database.execSQL("delete from sdk_request_log where sdk_request_id in (" + buffer.toString() + ")");
				return true;
			} catch (Exception e) {
				Logger.error(TAG, e);
			} finally {
				DatabaseTool.closeDatabase(database);
			} 
		}
		return false;
	}
	
	/**
	 * 获取统计数据 按时间升序查询最早的1000条
	 * @return 格式：eventIdA|time1|time2,eventIdB|time3,...,最后一条的时间戳；出错返回null
	 */
	public static String getStatisticsData() {
		StringBuffer s = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			s = new StringBuffer();
			HashMap<String, String> map = new HashMap<String, String>();
			
			database = getDatabase();
			// Rows are read in ascending time order, and the loop stops after the 1000th row. This
			// means only the earliest 1000 events are returned.
			cursor = database.rawQuery("select id,time from statistics order by time asc", null);
			String prevTime = "";
			if (DatabaseTool.hasRows(cursor)) {
				int count = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String eventId = cursor.getString(0);
					prevTime = cursor.getString(1);
					String content = "";
					// Times are grouped per event id. For example, rows (A,10), (B,20), (A,30)
					// give A→"A|10|30" and B→"B|20".
					if (map.containsKey(eventId)) {	// 格式：eventId|time1|time2
						content = map.get(eventId) + "|" + prevTime;
						map.remove(eventId);
					} else {
						content = eventId + "|" + prevTime;
					}
					map.put(eventId, content);
					count++;
					if (count == 1000)
						break;
					cursor.moveToNext();
				}
			}
			
			// The entries are joined with commas and then the last time read is appended, for
			// example "A|10|30,B|20,30". The order of entries follows HashMap iteration. An empty
			// table yields "".
			if (map.size() > 0) {
				for(String key : map.keySet()) {
					s.append(map.get(key)).append(",");
				}
				if (s.length() > 0)
					s.append(prevTime);
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
			// Setting the buffer to null makes any failure return null, which callers can tell
			// apart from the empty-table result "".
			s = null;
		} finally {
			DatabaseTool.closeCursor(cursor);
			if (database != null) {
				database.close();
			}
		}
		return s != null ? s.toString() : null;
	}
	
	/**
	 * 获取每次请求标识 最多1000条
	 */
	public static List getRequestLogs() {
		ArrayList list = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getDatabase();
			if (database == null) {
				return null;
			}
			// Columns are taken by position: 0 as mode, 1 as key, 2 as scode and 3 as uwid. No
			// order is requested and at most 1000 rows are read. The method returns null when the
			// table is empty, the handle is null, or an error occurs.
			cursor = database.rawQuery("select * from sdk_request_log", null);
			if (DatabaseTool.hasRows(cursor)) {
				list = new ArrayList();
				cursor.moveToFirst();
				int count = 0;
				while (!cursor.isAfterLast()) {
					SearchRequest request = new SearchRequest();
					request.setMode(cursor.getInt(0));
					request.setKey(cursor.getString(1));
					request.setScode(cursor.getString(2));
					request.setUwid(cursor.getString(3));
					list.add(request);
					count ++;
					if (count == 1000)
						break;
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		} finally {
			DatabaseTool.closeCursor(cursor);
			DatabaseTool.closeDatabase(database);
		}
		return list;
	}
}
