// Stand-in for SQLCipher's net.sqlcipher.CursorWrapper (no encryption): wraps the cursor of android.database.sqlite.
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
	public CursorWrapper(android.database.Cursor cursor) {
		super(cursor);
	}
}
