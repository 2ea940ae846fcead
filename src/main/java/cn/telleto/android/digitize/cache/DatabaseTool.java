package cn.telleto.android.digitize.cache;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.config.PathResolver;
import cn.telleto.android.digitize.stats.StatisticsManager;
import cn.telleto.android.digitize.util.AppConfig;
import cn.telleto.android.digitize.util.DeviceInfoStore;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.SecureUtil;
import cn.telleto.android.digitize.util.StringTool;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 *数据库工具
 */
public class DatabaseTool {
    public static String TAG = "DataBaseTool";

    static {
        try{
            SQLiteDatabase.loadLibs(DigitizeApplication.getContext());
        } catch (Exception e) {
            Logger.e(TAG, e);
            String error = e.getMessage();
            StatisticsManager.getInstance().recordLog("DL", error, "excep");
        } catch (Error e) {
            Logger.d(TAG, e);
            String error = FileUtils.getLibraryStatus(1) + " ";
            error += e.getMessage();
            StatisticsManager.getInstance().recordLog("DL", error, "error");
        }
    }

    public static SQLiteDatabase openDatabase(String dbPath) {
        SQLiteDatabase database = null;
        try {
            database = openExternalDatabase(dbPath);
            if(database == null) {
                database = openInternalDatabase(dbPath);
            }
        }  catch (Exception e) {
            Logger.e(TAG, e);
        }
        return database;
    }

    private static synchronized SQLiteDatabase openDatabaseFile(String dbPath, String filePath) {
        if(FileUtils.fileExists(filePath)) {
            return openEncryptedDatabase(dbPath, filePath);
        }
        return createEncryptedDatabase(dbPath, filePath);
    }

    private static SQLiteDatabase openOrCreateDatabase(String dbPath, String password, boolean create) {
        SQLiteDatabase database = null;
        if(!StringTool.isEmpty(dbPath)) {
            CipherHook databaseHook = new CipherHook(create, dbPath);
            long start = System.currentTimeMillis();
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, password, null, databaseHook);
            long end = System.currentTimeMillis();
            Logger.i(TAG, "openOrCreateDatabase():" + (end - start));
        }
        return database;
    }

    public static void createTables() {
        createDictionaryTables();
        createCategoryTables();
        createUserTables();
        createDownloadTables();
        createStatisticsTables();
    }

    private static void createSchema(String path, SQLiteDatabase database) {
        if(database != null) {
            database.beginTransaction();
            if(path.equals("dictionary.db")) {
                createTableIfAbsent(database, "word",
                        "CREATE TABLE word(uwid TEXT PRIMARY KEY,key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)");
            } else if(path.equals("scb.db")) {
                createTableIfAbsent(database, "category_filter_new",
                        "CREATE TABLE category_filter_new(auth TEXT,categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6),type INT(1));");
                createTableIfAbsent(database, "syncTime", "CREATE TABLE syncTime(auth TEXT PRIMARY key,time TEXT,version VARCHAR(10));");
                createTableIfAbsent(database, "categoery",
                        "CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10),name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));");
                createTableIfAbsent(database, "memo_detail",
                        "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY,key TEXT COLLATE NOCASE,data TEXT,type TEXT,comment1 TEXT,comment2 TEXT,comment3 TEXT,comment4 TEXT);");
                createTableIfAbsent(database, "familiar",
                        "CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10),level INT(1),stat INT(1));");
                createTableIfAbsent(database,"plan_review_progress",
                        "CREATE TABLE plan_review_progress(uwid VARCHAR(32) NOT NULL,auth TEXT NOT NULL,day VARCHAR(10) NOT NULL,status INT(3),is_sync INT(1),update_time VARCHAR(10),PRIMARY KEY (auth,uwid,day));");//背词表
                createTableIfAbsent(database, "history",
                        "CREATE TABLE history(uwid TEXT primary key,word TEXT COLLATE NOCASE,status INT(1),addtime INT(8));");
            } else if(path.equals("user.db")) {
                createTableIfAbsent(database, "user_info",
                        "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text,login_time text,uid text,openid text,login_type text,password text,authority text,isbuy text,bindphone text);");
                createTableIfAbsent(database, "order_info", "create table order_info(orderid text,ordertype text);");
            } else if(path.equals("download.db")) {
                createTableIfAbsent(database, "package_info",
                        "create table package_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char,package_ char,extension char,filemd5 char,totalSize long,reserve_durl char);");
                createTableIfAbsent(database, "server_info",
                        "create table server_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char, url char, in_use interger,speed interger);");
                createTableIfAbsent(database, "download_info_slice",
                        "create table download_info_slice(_id integer PRIMARY KEY AUTOINCREMENT,slice_length integer,server_ppos integer,file_name char,crc char,md5 char,file_pos integer,compelete_size integer,pack_id char,is_finished integer);");
            } else if(path.equals("statistics.db")) {
                createTableIfAbsent(database, "statistics", "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);");
                createTableIfAbsent(database,"sdk_request_log",
                        "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT,sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);");
            } else if(path.equals("history.db")) {

            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public static void closeCursor(Cursor cursor) {
        if(cursor != null) {
            try{
                cursor.close();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    public static void closeDatabase(SQLiteDatabase database) {
        if(database != null) {
            try{
                if(database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        if(database == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("sqlite_master", new String[]{"name"},
                    "type='table' AND name=?",
                    new String[]{tableName}, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                Logger.d(TAG, "表" + tableName + "已存在");
                return true;
            }
            Logger.d(TAG, "表" + tableName + "不存在");
            return false;
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean createTableIfAbsent(SQLiteDatabase database, String tableName, String createTableSQL) {
        try {
            if(database != null && !StringTool.isEmpty(tableName) && !StringTool.isEmpty(createTableSQL)) {
                if(!tableExists(database, tableName)) {
                    database.execSQL(createTableSQL);
                }

                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return false;
    }

    public static SQLiteDatabase openExternalDatabase(String path) {
        SQLiteDatabase database = null;
        try {
            String filePath = FileUtils.getExternalDatabasePath(path);
            if (!StringTool.isEmpty(filePath)) {
                database = openDatabaseFile(path, filePath);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return database;
    }

    private static SQLiteDatabase createEncryptedDatabase(String path, String filePath) {
        AppConfig config = AppConfig.getInstance();
        DeviceInfoStore infoStore = DeviceInfoStore.getInstance();

        String board = infoStore.getBuildBoard();
        if(board == null) {
            board = config.getBoard();
        }
        String brand = infoStore.getBuildBrand();
        if(brand == null) {
            brand = config.getBrand();
        }
        String abi = infoStore.getCpuAbi();
        if(abi == null) {
            abi = config.getCpuAbi();
        }
        String androidId = infoStore.getAndroidId();
        if(androidId == null) {
            androidId = SecureUtil.signWithNonce(config.getDeviceId());
        }

        String pass = SecureUtil.computeSignature(board, brand, abi, androidId);
        if(pass != null) {
            try{
                SQLiteDatabase database = null;
                database = openOrCreateDatabase(filePath, pass, true);
                if(database != null) {
                    if(infoStore.getBuildBoard() == null) {
                        infoStore.setBuildBoard(board);
                    }
                    if(infoStore.getBuildBrand() == null) {
                        infoStore.setBuildBrand(brand);
                    }
                    if(infoStore.getCpuAbi() == null) {
                        infoStore.setCpuAbi(abi);
                    }
                    if(infoStore.getAndroidId() == null) {
                        infoStore.setAndroidId(androidId);
                    }
                }
                return database;
            } catch (Exception e) {
                Logger.e(TAG, e);

                String error = "create db excep " + e.getMessage();
                StatisticsManager.getInstance().recordLog(PathResolver.resolve(path), error, "excep");
            } catch (Error e) {
                Logger.d(TAG, e);

                String error = "create db error " + e.getMessage();
                StatisticsManager.getInstance().recordLog(PathResolver.resolve(path), error, "error");
            }
        }

        return null;
    }

    public static void closeAll() {
        WordCacheDao.closeDatabase();
        UserDao.closeDatabase();
        StudyDao.closeDatabase();
        DownloadDao.closeDatabase();
    }

    public static boolean hasRows(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }

    public static SQLiteDatabase openInternalDatabase(String path) {
        SQLiteDatabase database = null;
        try {
            String filePath = FileUtils.getDatabasePath(path);
            if (!StringTool.isEmpty(filePath)) {
                database = openDatabaseFile(path, filePath);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return database;
    }

    private static SQLiteDatabase openEncryptedDatabase(String path, String filePath) {
        SQLiteDatabase database = null;
        AppConfig config = AppConfig.getInstance();
        DeviceInfoStore infoStore = DeviceInfoStore.getInstance();
        SecureUtil.checkAndReportAuth(infoStore, config);
        String pass = SecureUtil.computeSignature(infoStore.getBuildBoard()
                , infoStore.getBuildBrand()
                , infoStore.getCpuAbi()
                , infoStore.getAndroidId());
        if (pass != null) {
            try {
                database = openOrCreateDatabase(filePath, pass, false);
            } catch (Exception e) {
                Logger.e(TAG, e);

                String error = "open db error excep " + e.getMessage();
                StatisticsManager.getInstance().recordLog(PathResolver.resolve(path), error, "excep");
                if(error != null && error.contains("file is encrypted or is not a database")) {
                    String data = "creating new db";
                    if(FileUtils.deleteFileOrDir(filePath)) {
                        database = createEncryptedDatabase(path, filePath);
                        if(database != null) {
                            data += " success";
                            createSchema(path, database);
                        } else {
                            data += " failed";
                        }
                    }
                    StatisticsManager.getInstance().recordLog(PathResolver.resolve(path), data, "excep");
                }
            } catch (Error e) {
                Logger.e(TAG, e);

                String error = "open db error " + e.getMessage();
                StatisticsManager.getInstance().recordLog(PathResolver.resolve(path), error, "error");
            }
        }

        return database;
    }

    private static void createDictionaryTables() {
        SQLiteDatabase database = openInternalDatabase("dictionary.db");
        if(database != null) {
            createTableIfAbsent(database, "word",
                    "CREATE TABLE word(uwid TEXT PRIMARY KEY,key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)");
            database.close();
        }
        database = openExternalDatabase("dictionary.db");
        if(database != null) {
            createTableIfAbsent(database, "word",
                    "CREATE TABLE word(uwid TEXT PRIMARY KEY,key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)");
            database.close();
        }
    }

    private static void createCategoryTables() {
        SQLiteDatabase database = StudyDao.openDatabase();
        if(database != null) {
            database.beginTransaction();
            createTableIfAbsent(database, "category_filter_new",
                    "CREATE TABLE category_filter_new(auth TEXT,categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6),type INT(1));");
            createTableIfAbsent(database, "syncTime", "CREATE TABLE syncTime(auth TEXT PRIMARY key,time TEXT,version VARCHAR(10));");
            createTableIfAbsent(database, "categoery",
                    "CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10),name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));");
            createTableIfAbsent(database, "memo_detail",
                    "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY,key TEXT COLLATE NOCASE,data TEXT,type TEXT,comment1 TEXT,comment2 TEXT,comment3 TEXT,comment4 TEXT);");
            createTableIfAbsent(database, "familiar",
                    "CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10),level INT(1),stat INT(1));");
            createTableIfAbsent(database,"plan_review_progress",
                    "CREATE TABLE plan_review_progress(uwid VARCHAR(32) NOT NULL,auth TEXT NOT NULL,day VARCHAR(10) NOT NULL,status INT(3),is_sync INT(1),update_time VARCHAR(10),PRIMARY KEY (auth,uwid,day));");//背词表
            createTableIfAbsent(database, "history",
                    "CREATE TABLE history(uwid TEXT primary key,word TEXT COLLATE NOCASE,status INT(1),addtime INT(8));");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static void createUserTables() {
        SQLiteDatabase database = UserDao.getDatabase();
        if(database != null) {
            database.beginTransaction();
            createTableIfAbsent(database, "user_info",
                    "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text,login_time text,uid text,openid text,login_type text,password text,authority text,isbuy text,bindphone text);");
            createTableIfAbsent(database, "order_info", "create table order_info(orderid text,ordertype text);");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static void createDownloadTables() {
        SQLiteDatabase database = DownloadDao.getDatabase();
        if(database != null) {
            database.beginTransaction();
            createTableIfAbsent(database, "package_info",
                    "create table package_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char,package_ char,extension char,filemd5 char,totalSize long,reserve_durl char);");
            createTableIfAbsent(database, "server_info",
                    "create table server_info(_id integer PRIMARY KEY AUTOINCREMENT,pack_id char, url char, in_use interger,speed interger);");
            createTableIfAbsent(database, "download_info_slice",
                    "create table download_info_slice(_id integer PRIMARY KEY AUTOINCREMENT,slice_length integer,server_ppos integer,file_name char,crc char,md5 char,file_pos integer,compelete_size integer,pack_id char,is_finished integer);");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static void createStatisticsTables() {
        SQLiteDatabase database = StatisticsDao.getDatabase();
        if(database != null) {
            createTableIfAbsent(database, "statistics", "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);");
            createTableIfAbsent(database, "sdk_request_log",
                    "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT,sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);");
        }
    }
}
