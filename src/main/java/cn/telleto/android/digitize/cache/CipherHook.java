package cn.telleto.android.digitize.cache;

import cn.telleto.android.digitize.config.FeatureFlags;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * 数据库加密钩子
 */
final class CipherHook implements SQLiteDatabaseHook {
    final boolean create;
    final String path;

    CipherHook(boolean create, String path) {
        this.create = create;
        this.path = path;
    }

    @Override
    public void postKey(SQLiteDatabase database) {
        long start = System.currentTimeMillis();
        if(create) {
            AppPreferences.getInstance().saveBoolean(path, true);
        } else if(!AppPreferences.getInstance().readBoolean(path, false) && FeatureFlags.isEnabled()) {
            DatabaseTool.closeCursor(database.rawQuery("PRAGMA cipher_migrate;", new String[]{}));
            Logger.i(DatabaseTool.TAG, "数据迁移成功" + path);
            AppPreferences.getInstance().saveBoolean(path, true);
        }
        long end = System.currentTimeMillis();

        Logger.i(DatabaseTool.TAG, "dbPath = " + path);
        Logger.i(DatabaseTool.TAG, "database.hook time:" + (end - start));
    }

    @Override
    public void preKey(SQLiteDatabase database) {
        database.execSQL("PRAGMA cipher_default_kdf_iter=4000;");
    }
}
