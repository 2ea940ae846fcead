// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (no encryption, no native library):
// hands every call on to android.database.sqlite.SQLiteDatabase. The password is ignored and
// cipher PRAGMAs go to plain SQLite, which ignores unknown PRAGMAs.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native library here; plain SQLite needs nothing. */
	public static void loadLibs(Context context) {
	}

	/** Opens (or creates) the file like SQLCipher: hook.preKey, keying (ignored here), hook.postKey. */
	public static SQLiteDatabase openOrCreateDatabase(String path, String password,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
		SQLiteDatabase database = new SQLiteDatabase(
				android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
		if (hook != null) {
			hook.preKey(database);
			hook.postKey(database);
		}
		return database;
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new CursorWrapper(db.rawQuery(sql, selectionArgs));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean inTransaction() {
		return db.inTransaction();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public String getPath() {
		return db.getPath();
	}

	public void close() {
		db.close();
	}
}
