// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook: called around the (ignored) keying on open.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
