/*
 * Stores the signed-in account and its latest order in "user.db". Each write path deletes existing
 * rows before inserting, which keeps user_info and order_info at one row apiece. Apart from
 * getDatabase and getOrderId, every method is synchronized on the class, so the shared cached
 * handle is used by one caller at a time. These methods leave the handle open. closeDatabase
 * closes it and clears the cache so that the next getDatabase reopens the file. getUserInfo
 * expires a stored login after 15 days based on login_time.
 */
package cn.telleto.android.digitize.cache;

import android.content.ContentValues;

import cn.telleto.android.digitize.account.AccountInfo;
import cn.telleto.android.digitize.account.LoginSession;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UserDao {
	private static String TAG = "DaoUserInfo";

	private static SQLiteDatabase database = null;

	/**
	 * Lazily opens and caches the handle for "user.db", reopening it after it has been closed.
	 */
	public static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = DatabaseTool.openInternalDatabase("user.db");
		}
		return database;
	}
	
	/**
	 * Writes each map entry as a column and its String value into the user_info row whose uid
	 * matches. Values must be Strings or the cast fails. Errors are only logged, so callers cannot
	 * detect failure.
	 */
	public static synchronized void updateUserInfo(Map updateMap, String uid) {
		SQLiteDatabase database = getDatabase();
		try {
			ContentValues values = new ContentValues();
			for(String key : (Set<String>) updateMap.keySet()) {
				values.put(key, (String) updateMap.get(key));
			}
			database.update("user_info", values, "uid=?", new String[] { uid });
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}
	
	/**
	 * 存贮登录用户信息
	 */
	public static synchronized boolean replaceUserInfo(AccountInfo loginfo) {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = getDatabase();
			database.beginTransaction();
			// The query is used only to decide whether old rows must be deleted first. A null
			// loginfo throws here, the exception is logged, and the method returns false.
			cursor = database.rawQuery("select * from user_info", null);
			ContentValues values = new ContentValues();
			values.put("auth", loginfo.auth);
			values.put("authority", loginfo.authority);
			values.put("user_name", loginfo.userName);
			values.put("login_type", loginfo.loginType);
			values.put("openid", loginfo.openId);
			values.put("password", loginfo.password);
			values.put("uid", loginfo.uid);
			values.put("isbuy", loginfo.isBuy);
			values.put("bindphone", loginfo.bindPhone);
			// login_time takes accountExtraA. getUserInfo later reads this value as milliseconds
			// and compares it with System.currentTimeMillis.
			values.put("login_time", loginfo.accountExtraA);

			if (cursor != null && cursor.getCount() > 0) { // 已有登录信息则先删除
				database.delete("user_info", null, null);
			}
			database.insert("user_info", null, values);
			database.setTransactionSuccessful();
			return true;
		} 
		catch (Exception e) {
			Logger.error(TAG, e);
		}
		finally{
			DatabaseTool.closeCursor(cursor);
			// Ending a transaction that was never marked successful rolls back both the delete and
			// the insert.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
		return false;
	}

	/**
	 * 存贮用户订单信息
	 */
	public static synchronized boolean saveOrder(String orderId, String orderType) {
		// Both values must be non-empty. Clearing the table and inserting in one transaction keeps
		// only the latest order.
		if (StringTool.isEmpty(orderId) || StringTool.isEmpty(orderType))
			return false;
		SQLiteDatabase database = getDatabase();
		try {
			database.beginTransaction();
			database.execSQL("delete from order_info");
			database.execSQL("insert into order_info(orderid,ordertype) VALUES(?,?);", new Object[] { orderId, orderType });
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Logger.error(TAG, e);
		} finally {
			if (database != null) {
				if (database.inTransaction()) {
					database.endTransaction();
				}
			}
		}
		return false;
	}
	
	/**
	 * The cache is cleared even if close throws, so the next getDatabase opens a fresh handle
	 * instead of reusing a broken one.
	 */
	public static synchronized void closeDatabase() {
		try {
			if (database != null) {
				database.close();
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
		database = null;
	}

	/**
	 * 存用户信息并清除订单信息
	 */
	public static synchronized boolean saveUserAndClearOrders(AccountInfo loginfo) {
		boolean isInsert = false;
		if (loginfo == null)
			return isInsert;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = getDatabase();
			database.beginTransaction();
			cursor = database.rawQuery("select * from user_info", null);
			ContentValues values = new ContentValues();
			values.put("auth", loginfo.auth);
			values.put("authority", loginfo.authority);
			values.put("user_name", loginfo.userName);
			values.put("login_type", loginfo.loginType);
			values.put("openid", loginfo.openId);
			values.put("password", loginfo.password);
			values.put("uid", loginfo.uid);
			values.put("isbuy", loginfo.isBuy);
			values.put("bindphone", loginfo.bindPhone);
			values.put("login_time", loginfo.accountExtraA);

			if (cursor != null && cursor.getCount() > 0) { // 已有登录信息则先删除
				database.delete("user_info", null, null);
			}
			database.insert("user_info", null, values);
			database.execSQL("delete from order_info");
			database.setTransactionSuccessful();
			isInsert = true;
		} 
		catch (Exception e) {
			Logger.error(TAG, e);
		}
		finally{
			DatabaseTool.closeCursor(cursor);
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
		return isInsert;
	}

	/**
	 * 获取用户信息，登录超过15天则删除并返回null
	 */
	public static synchronized AccountInfo getUserInfo() {
		AccountInfo info = null;
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select * from user_info", null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				long time = cursor.getLong(cursor.getColumnIndex("login_time"));
				long now = System.currentTimeMillis();
				// 15 days is 1,296,000,000 ms. A login 16 days old gives 1,382,400,000, which is
				// over the limit, so the row is deleted and null is returned.
				if (now - time <= 15 * 24 * 60 * 60 * 1000L) {
					info = new AccountInfo();
					info.accountExtraA = time + "";
					info.openId = cursor.getString(cursor.getColumnIndex("openid"));
					info.userName = cursor.getString(cursor.getColumnIndex("user_name"));
					info.auth = cursor.getString(cursor.getColumnIndex("auth"));
					info.authority = cursor.getString(cursor.getColumnIndex("authority"));
					info.uid = cursor.getString(cursor.getColumnIndex("uid"));
					info.loginType = cursor.getString(cursor.getColumnIndex("login_type"));
					info.password = cursor.getString(cursor.getColumnIndex("password"));
					info.isBuy = cursor.getInt(cursor.getColumnIndex("isbuy"));
					info.bindPhone = cursor.getString(cursor.getColumnIndex("bindphone"));
				} 
				else {
					getDatabase().delete("user_info", null, null);
				}
			}
		} 
		catch (Exception e) {
			Logger.error(TAG, e);
		} 
		finally {
			DatabaseTool.closeCursor(cursor);
		}
		return info;
	}

	/**
	 * 删除用户信息
	 */
	public static synchronized int deleteUserInfo() {
		SQLiteDatabase database = getDatabase();
		int count = 0;
		try {
			count = database.delete("user_info", null, null);
		} catch (Exception e) {
			Logger.error(TAG, e);
		} 
		return count;
	}

	/**
	 * Returns the stored order id, or "" when there is no order or it is null, so callers never
	 * receive null.
	 */
	public static String getOrderId() {
		LoginSession loginSession = getOrderInfo();
		String orderId = null;
		if (loginSession != null) {
			orderId = loginSession.getName();
		}
		return orderId == null ? "" : orderId;
	}
	
	public static synchronized LoginSession getOrderInfo() {
		Cursor cursor = null;
		LoginSession session = null;
		try {
			cursor = getDatabase().rawQuery("select * from order_info", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Columns 0 and 1 are read by position as order id and order type and packed into
				// the session's name and token. Only the first row is used.
				String orderId = cursor.getString(0);
				String orderType = cursor.getString(1);
				session = new LoginSession();
				session.setName(orderId);
				session.setToken(orderType);
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		} finally {
			DatabaseTool.closeCursor(cursor);
		}
		return session;
	}

	/**
	 * 注销清除订单
	 */
	public static synchronized boolean clearOrders() {
		SQLiteDatabase database = getDatabase();
		boolean result = true;
		try {
			database.execSQL("delete from order_info");
		} catch (Exception e) {
			result =false;
			Logger.error(TAG, e);
		}
		return result;
	}
}
