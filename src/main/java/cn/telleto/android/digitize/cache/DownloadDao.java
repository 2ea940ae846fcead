/*
 * Stores and queries download progress in an encrypted SQLite database, using three tables keyed
 * by pack_id. package_info holds one row per package, download_info_slice holds one row per slice
 * with its offsets, completed size and is_finished state, and server_info holds download URLs with
 * an in_use counter and a smoothed speed. Every method except getDatabase is static synchronized,
 * so calls through the class run one at a time, and each method gets the shared connection from
 * getDatabase, which reopens it after closeDatabase. A slice's is_finished value moves from 0
 * (pending) to 1 (finished) or 2 (failed), and resetFailedSlices turns 2 back into 0. Errors are
 * logged and swallowed, so callers receive default values instead of exceptions.
 */
package cn.telleto.android.digitize.cache;

import cn.telleto.android.digitize.download.DownloadItem;
import cn.telleto.android.digitize.download.ServerInfo;
import cn.telleto.android.digitize.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DownloadDao {

	/**
	 * Lazily opened shared connection; when it is null or no longer open, getDatabase opens
	 * "download.db" again.
	 */
	private static SQLiteDatabase dbInstance = null;

	/**
	 * 根据packId,删除分片、server和package信息
	 * 
	 */
	public static synchronized void deleteByPack(String packId) {
		SQLiteDatabase db = getDatabase();
		try {

			// The three deletes run without a transaction, slices first; if one throws, the
			// deletes after it are skipped and the exception is only logged.
			db.delete("download_info_slice", "pack_id=?",
					new String[] { packId });

			db.delete("server_info", "pack_id=?", new String[] { packId });

			db.delete("package_info", "pack_id=?", new String[] { packId });

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		}

	}

	// 批量插入
	// 插入slice时候，如果package_info里没有该包，同时插入package_info
	public static synchronized void insertSlices(List list) {

		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {
			int countPack = -1;
			for (int i = 0; i < list.size(); i++) {
				DownloadItem item = (DownloadItem) list.get(i);
				// Each slice starts with is_finished 0, so getUnfinishedSlices will return it; the
				// column names server_ppos and compelete_size must match the schema exactly.
				db.execSQL(
						"insert into download_info_slice(slice_length,server_ppos, file_name,crc,md5,file_pos,compelete_size,pack_id ,is_finished ) values (?,?,?,?,?,?,?,?,?)",
						new Object[] { item.sliceLength, item.serverPos, item.fileName, item.crc, item.md5,
								item.filePos, item.completeSize, item.packId, 0 });

				// Checking after each insert means the first slice of a new pack creates the
				// package_info row from that item's package fields, and later slices of the same
				// pack find a count of 1 and skip that insert.
				cursor = db.rawQuery(
						"select count(*)  from package_info where pack_id=?",
						new String[] { item.packId });

				if (null != cursor && cursor.moveToFirst()) {
					countPack = cursor.getInt(0);
				}

				if (countPack <= 0) {

					db.execSQL(
							"insert into package_info(pack_id,package_ , extension,totalSize ,filemd5,reserve_durl ) values (?,?,?,?,?,?)",
							new Object[] { item.packId, item.packageName, item.extension, item.fileLength,
									item.fileMd5, item.url });

				}

				// Closed inside the loop because the variable is reused for the next item; setting
				// it to null keeps the finally block from closing it a second time.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 根据packId,获得已下载的总大小
	 * 
	 */
	public static synchronized int getCompletedSize(String packId) {
		SQLiteDatabase db = getDatabase();
		int count = 0;
		Cursor cursor = null;
		try {
			// Sums compelete_size over every slice of the pack, finished or not; for example,
			// slices at 100, 250 and 0 give 350, read back as an int.
			cursor = db
					.rawQuery(
							"select sum(compelete_size) from download_info_slice where pack_id=? ",
							new String[] { packId });
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 根据packId,获得已完成分片的下载大小
	 * 
	 */

	public static synchronized int getFinishedSize(String packId) {
		SQLiteDatabase db = getDatabase();
		int count = 0;
		Cursor cursor = null;
		try {
			// Same sum as getCompletedSize, but limited to is_finished=1, so a slice still in
			// progress at 250 bytes is left out.
			cursor = db
					.rawQuery(
							"select sum(compelete_size) from download_info_slice where pack_id=? and is_finished=1",
							new String[] { packId });
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 根据packId,获得总size
	 * 
	 */
	public static synchronized long getTotalSize(String packId) {
		SQLiteDatabase db = getDatabase();
		long count = 0;

		Cursor cursor = null;
		try {
			// totalSize was stored from the item's fileLength by insertSlices; the method returns
			// 0 when the pack has no package_info row.
			cursor = db
					.rawQuery(
							"select totalSize from package_info where pack_id=? ",
							new String[] { packId });
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getLong(cursor.getColumnIndex("totalSize"));
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 根据packId,得到server列表
	 * 
	 */
	public static synchronized List getServers(String packId) {
		SQLiteDatabase db = getDatabase();
		List<ServerInfo> list = new ArrayList<ServerInfo>();
		Cursor cursor = null;
		try {
			// Sorting by speed, highest first, puts the fastest server first; speed is kept up to
			// date by updateServerSpeed.
			cursor = db
					.rawQuery(
							"select *  from server_info where pack_id=? order by speed desc ",
							new String[] { packId });
			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					ServerInfo item = new ServerInfo();
					item.url = cursor.getString(cursor.getColumnIndex("url"));
					item.packId = cursor.getString(cursor.getColumnIndex("pack_id"));
					item.inUse = cursor.getInt(cursor.getColumnIndex("in_use"));
					
					// Only servers with in_use equal to 0 or 1 are returned; a server whose
					// counter updateServerInUse has raised to 2 or more, or that has gone
					// negative, is skipped.
					if(item.inUse>1 || item.inUse<0)
					{
						continue;
					}
					
					
					list.add(item);
				}

			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 更新server的inuse状态
	 * 
	 */
	public static synchronized void updateServerInUse(int delta, String url,
			String packId) {

		SQLiteDatabase db = getDatabase();

		Cursor cursor = null;
		try {
			// Stays 0 when no row matches, and in that case the update below matches no rows
			// either.
			int inUse = 0;

			cursor = db.rawQuery("select *  from server_info where pack_id=? and url=? ",
					new String[] { packId,  url });
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToNext()) {
				// The new counter is the stored value plus delta; for example, in_use 1 with delta
				// -1 becomes 0. The read and the write both happen under the class lock, so calls
				// through this class do not interleave between them.
				inUse = delta
						+ cursor.getInt(cursor.getColumnIndex("in_use"));
			}
			db.execSQL("update server_info  set in_use=?  where url=? and pack_id=? ",
					new Object[] { inUse, url, packId });
			

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}



	/**
	 * 更新任务状态
	 * 
	 */
	public static synchronized boolean updateSliceStatus(int id, String fileName,
			int status, String packId) {

		SQLiteDatabase db = getDatabase();
		boolean isFinishedAll = true;
		int countIsFinished = 0;
		int countAll = -1;

		Cursor cursor = null;
		Cursor cursor2 = null;

		try {

			// The row is found by file_name and _id, not by packId; packId is used only for the
			// two counts that follow.
			db.execSQL(
					"update download_info_slice set is_finished=? where file_name=? and _id=? ",
					new Object[] { status, fileName, id });
			cursor = db
					.rawQuery(
							"select count(*) from  download_info_slice where is_finished=1 and pack_id=? ",
							new String[] { packId });

			if (cursor.moveToFirst()) {
				countIsFinished = cursor.getInt(0);
			}

			cursor2 = db
					.rawQuery(
							"select count(*) from  download_info_slice where pack_id=? ",
							new String[] { packId });

			if (cursor2.moveToFirst()) {
				countAll = cursor2.getInt(0);
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (cursor2 != null) {
				cursor2.close();
			}
		}

		// The result is true only when every slice of the pack has is_finished=1, for example 5 of
		// 5. A pack with no slices gives 0 equal to 0 and also returns true, while an exception
		// leaves countAll at -1 and returns false.
		if (countIsFinished != countAll) {
			isFinishedAll = false;
		}

		return isFinishedAll;
	}

	/**
	 * 根据packId,判断是否没有任何分片
	 * 
	 */
	public static synchronized boolean hasNoSlices(String packId) {
		SQLiteDatabase db = getDatabase();
		int count = -1;
		boolean isEmpty = true;
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select count(*)  from download_info_slice where pack_id=? ",
							new String[] { packId });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
			// On error the count is forced to -1, so the method reports false (slices present)
			// instead of claiming the pack is empty.
			count = -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (count != 0) {
			isEmpty = false;
		}
		return isEmpty;
	}

	/**
	 * 根据packId,判断是否没有下载失败的分片
	 * 
	 */
	public static synchronized boolean hasNoFailedSlices(String packId) {
		SQLiteDatabase db = getDatabase();
		int count = 0;
		boolean hasFailed = true;
		Cursor cursor = null;
		try {
			// Status 2 marks a failed slice. The method returns true when no such slice is found,
			// and also when the query throws, because count stays 0.
			cursor = db
					.rawQuery(
							"select count(*) from  download_info_slice where is_finished=2 and pack_id=? ",
							new String[] { packId });
			if (null != cursor && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (count != 0) {
			hasFailed = false;
		}
		return hasFailed;
	}



	/**
	 * 根据packId,获得未下载完的分片，最多limit个 返回list
	 * 
	 */

	public static synchronized List getUnfinishedSlices(String packId, int limit) {
		SQLiteDatabase db = getDatabase();
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			cursor = db
					.rawQuery(
							"select *  from download_info_slice where pack_id=? and is_finished=? ",
							new String[] { packId, "0" });
			int sliceCount = -1;
			int packageCount = -1;
			String extension = null;
			String filemd5 = null ;
			String reserve_durl = null;
			String package_ = null;
			long totalSize = 0;
			
			if (null != cursor) {
				sliceCount = cursor.getCount();
			}

			// The package fields are read once and copied into every returned item, so each item
			// carries the pack's extension, md5, total size, URL and package name.
			cursor2 = db
					.rawQuery(
							"select *  from package_info where pack_id=? ",
							new String[] { packId});

			if (null != cursor2) {
				packageCount = cursor2.getCount();
				
				if(packageCount>0)
				{
					cursor2.moveToFirst();
					extension = cursor2.getString(cursor2.getColumnIndex("extension"));
					 filemd5 = cursor2.getString(cursor2.getColumnIndex("filemd5"));
					 totalSize = cursor2.getLong(cursor2.getColumnIndex("totalSize"));
					 reserve_durl = cursor2.getString(cursor2.getColumnIndex("reserve_durl"));
					 package_ = cursor2.getString(cursor2.getColumnIndex("package_"));
				}
				
			}

			// Nothing is returned unless the pack has both pending slices and a package_info row.
			if (sliceCount > 0 && packageCount > 0) {
				// When there are fewer pending slices than the limit, all of them are returned;
				// for example, 3 pending slices with a limit of 10 give 3 items.
				if (sliceCount < limit) {

					while (cursor.moveToNext()) {
						DownloadItem item = new DownloadItem();
						
						item.finishedFlag = cursor.getInt(cursor.getColumnIndex("is_finished"));
						item.sliceId = cursor.getInt(cursor.getColumnIndex("_id"));
						item.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
						item.crc = cursor.getString(cursor.getColumnIndex("crc"));
						item.md5 = cursor.getString(cursor.getColumnIndex("md5"));
		
						item.sliceLength = cursor.getInt(cursor.getColumnIndex("slice_length"));
						item.serverPos = cursor.getInt(cursor.getColumnIndex("server_ppos"));
						item.filePos = cursor.getInt(cursor.getColumnIndex("file_pos"));
						item.completeSize = cursor.getInt(cursor.getColumnIndex("compelete_size"));
						item.packId = cursor.getString(cursor.getColumnIndex("pack_id"));
						
						item.extension = extension;
						item.fileMd5 = filemd5;
						item.fileLength = totalSize;
						item.url = reserve_durl;
						item.packageName = package_;
						
						list.add(item);

					}

				} else if (limit > 0 && limit <= sliceCount) {
					int j = limit;
					while (j > 0) {

						// The cursor starts before the first row, and j never exceeds sliceCount
						// in this branch, so every move lands on a row.
						cursor.moveToNext();
						DownloadItem item = new DownloadItem();
						
						item.finishedFlag = cursor.getInt(cursor.getColumnIndex("is_finished"));
						item.sliceId = cursor.getInt(cursor.getColumnIndex("_id"));
						item.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
						item.crc = cursor.getString(cursor.getColumnIndex("crc"));
						item.md5 = cursor.getString(cursor.getColumnIndex("md5"));
					
						item.sliceLength = cursor.getInt(cursor.getColumnIndex("slice_length"));
						item.serverPos = cursor.getInt(cursor.getColumnIndex("server_ppos"));
						item.filePos = cursor.getInt(cursor.getColumnIndex("file_pos"));
						item.completeSize = cursor.getInt(cursor.getColumnIndex("compelete_size"));
						item.packId = cursor.getString(cursor.getColumnIndex("pack_id"));
						item.extension = extension;
						item.fileMd5 = filemd5;
						item.fileLength = totalSize;
						item.url = reserve_durl;
						item.packageName = package_;
						
						list.add(item);
						j--;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (cursor2 != null) {
				cursor2.close();
			}
		}

		return list;
	}

	/**
	 * 关闭数据库
	 * 
	 */
	public static synchronized void closeDatabase() {
		try {
			if (dbInstance != null) {
				dbInstance.close();
			}
		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		}

		// Cleared even if close throws, so the next getDatabase call opens a fresh connection.
		dbInstance = null;
	}

	/*
	 * 更新一片的已下载大小，返回该包已下载的总大小
	 */
	public static synchronized int updateSliceCompleteSize(int size, String fileName,
			String packId) {
		SQLiteDatabase db = getDatabase();
		int totalCompelte = 0;
		Cursor cursor = null;

		try {
			// Sets the slice's absolute completed size, not an increment, matching the slice by
			// file name within the pack; the returned sum covers all slices of the pack, as in
			// getCompletedSize.
			db.execSQL(
					"update download_info_slice set compelete_size=? where file_name=? and pack_id=? ",
					new Object[] { size, fileName, packId });

			cursor = db
					.rawQuery(
							"select sum(compelete_size) from download_info_slice where pack_id=? ",
							new String[] { packId });
			if (cursor != null && cursor.moveToFirst()) {
				totalCompelte = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return totalCompelte;
	}

	/*
	 * 更新server的下载速度
	 */
	public static synchronized void updateServerSpeed(int speed, String url,
			String packId) {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		try {
			int tempSpeed = 0;
			cursor = db.rawQuery("select *  from server_info where pack_id=? and url=? ",
					new String[] { packId, url });
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToNext()) {
				tempSpeed = cursor.getInt(cursor.getColumnIndex("speed"));
			}

			// Smooths the speed by weighting the stored value 2/3 and the new sample 1/3, with
			// integer division. For example, a stored 900 and a sample of 300 give 1800/3 = 600
			// plus 100, so 700. With no matching row, the stored value counts as 0.
			speed= tempSpeed*2/3+speed/3;
			
			db.execSQL("update server_info  set speed=?  where url=? and pack_id=? ",
					new Object[] { speed, url, packId });

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/*
	 * 重设下载失败状态
	 */

	public static synchronized void resetFailedSlices() {
		SQLiteDatabase db = getDatabase();

		try {

			// Returns every failed slice of every pack to pending, so getUnfinishedSlices picks
			// them up again.
			db.execSQL(
					"update download_info_slice  set is_finished=? where is_finished=2 ",
					new Object[] { 0 });

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		}

	}

	/*
	 * 重设所有server的inuse状态
	 */
	public static synchronized void resetServerInUse() {
		SQLiteDatabase db = getDatabase();

		try {
			int inUse =0;

			// There is no WHERE clause, so this clears the in_use counter of every server in every
			// pack.
			db.execSQL(
					"update server_info  set in_use=? ",
					new Object[] { inUse });

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		}

	}

	/**
	 * 
	 * @return 返回已经存在的数据库对象
	 */
	public static SQLiteDatabase getDatabase() {
		// Reopens when the connection was never opened, was closed by closeDatabase, or is
		// otherwise no longer open.
		if (dbInstance == null || !dbInstance.isOpen()) {
			dbInstance = DatabaseTool.openInternalDatabase("download.db");
		}

		return dbInstance;
	}

	// 批量插入server信息
	public static synchronized void insertServers(List serversList) {

		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {
			int countServer = -1;

			for (int i = 0; i < serversList.size(); i++) {
				
					ServerInfo server = (ServerInfo) serversList.get(i);
				

				// Checking for duplicates on url and pack_id means a server inserted twice for the
				// same pack keeps a single row.
				cursor = db.rawQuery("select count(*)  from server_info where url=? and pack_id=? ",
						new String[] { server.url+"", server.packId });

				if (null != cursor && cursor.moveToFirst()) {
					countServer = cursor.getInt(0);
				}

				if (countServer <= 0) {
					
					// New servers start with a speed of 1000, which updateServerSpeed then blends
					// with measured samples.
					db.execSQL(
							"insert into server_info(pack_id,url,in_use,speed) values (?,?,?,?)",
							new Object[] { server.packId, server.url, server.inUse,1000 });

				}

				if (cursor != null) {
					cursor.close();
				}
			}

		} catch (Exception e) {
			Logger.logException("DaoDownLoad", e);
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

	}

}
