/*
 * Applies a server sync response to the local encrypted study database. parseSyncData parses the
 * JSON and runs syncScbCategories on its "scb" section; only if that succeeds does it run
 * syncMemoData on the "memo" section, and it records the sync time when both succeed. Category
 * entries are routed by numeric id: ids from 1 to 2999999 other than 1000 go to syncPlanReview,
 * which writes plan_review_progress, and the rest go to syncCategory, which maintains categoery
 * and each category's word table through syncTableRows. syncCategoryData, with markTableUpdated,
 * instead flags local rows as changed, and updateMemoDetails rewrites memo_detail rows. Each
 * method that opens the database locks the same string literal and does its writes in one
 * transaction.
 */
package cn.telleto.android.digitize.parser;

import cn.telleto.android.digitize.cache.DatabaseTool;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 同步数据解析
 *
 */
public class SyncDataParser {
    /**
     * Loaded from AppPreferences at the start of syncScbCategories. syncCategory replaces it with
     * the server-assigned scb_id when the server returns that same negative id, and
     * syncScbCategories writes it back to preferences only after its transaction is marked
     * successful.
     */
    public int scbId;
    /**
     * Only ever set to true, in syncScbCategories, when the scb object carries a "verify" key; no
     * code in this class sets it back to false.
     */
    public boolean verified = false;

    /**
     * 得到系统当前时间
     */
    public static String getCurrentTime() {
        Date date = new Date();
        // A new formatter is built on every call, which avoids sharing one SimpleDateFormat
        // instance across threads. The time uses the device's default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(date);
    }

    /**
     * 解析同步返回的scb数据中的record数据,并操作相应分类的单词表数据
     */
    private static void syncTableRows(String tableName, JSONObject record, SQLiteDatabase db, int id, Cursor cursor) throws JSONException {
        // The dictionary is consulted only when a word is newly inserted and memo_detail has no
        // row for it yet.
        DictionaryManager dm = DictionaryManager.getInstance();
        if (tableName != null && tableName.length() > 0) {
            // The record's keys also include category fields such as "ver", "name" and
            // "deleted_at". The isNumeric test below keeps only word ids.
            JSONArray wordids = record.names();// 得到分类里所包含所有单词的id
            if (wordids != null && wordids.length() > 0) {
                int len = wordids.length();
                String rawDetail = null;
                String wordUwid = null;
                for (int i = 0; i < len; i++) {
                    wordUwid = wordids.getString(i);
                    if (StringTool.isNumeric(wordUwid)) {
                        String subValue = JsonUtil.getString(record, wordUwid);
                        // A value with '|' after its first character means the word was removed on
                        // the server. A purely numeric value is a timestamp written to both time
                        // and crt_time with stat 0. Any other value, including one that starts
                        // with '|', is ignored.
                        if (subValue.indexOf('|') > 0) {
                            db.execSQL("delete from " + tableName + " where uwid = ?", new Object[]{wordUwid});//删除单词
                        } else if (StringTool.isNumeric(subValue)) {
                            // The result decides between updating the existing row and inserting a
                            // new one.
                            cursor = db.rawQuery("select uwid from " + tableName + " where uwid=?", new String[]{wordUwid});//判断相应的分类数据表中是否已经存在该单词信息
                            if (DatabaseTool.hasRows(cursor)) {//已存在指定的单词数据
                                db.execSQL("update " + tableName + " set time=?,crt_time=?,stat=? where uwid=?", new Object[]{subValue, subValue, 0, wordUwid});
                            } else {//处理不存储的单词数据
                                // The existence cursor is closed before the variable is reused for
                                // the memo_detail query.
                                DatabaseTool.closeCursor(cursor);
                                db.execSQL("insert into " + tableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);", new Object[]{wordUwid, subValue, 0, subValue});//向相应的分类数据表中插入单词
                                // memo_detail is shared by all categories, so a word already added
                                // through another category is not inserted a second time.
                                cursor = db.rawQuery("select * from memo_detail where uwid = ?", new String[]{wordUwid});//查看单词明细里是否有重复数据
                                if (!DatabaseTool.hasRows(cursor)) {
                                    String pron = "";
                                    rawDetail = null;
                                    // If the dictionary has no entry, the row is inserted with an
                                    // empty key and null data.
                                    WordInfo wordInfo = dm.findWord(wordUwid);
                                    if (wordInfo != null) {
                                        pron = wordInfo.getKey();
                                        rawDetail = wordInfo.getRawDetail();
                                    }
                                    db.execSQL("insert into memo_detail(uwid,key,data) VALUES(?,?,?);", new Object[]{wordUwid, pron, rawDetail});
                                }
                                DatabaseTool.closeCursor(cursor);
                            }
                            // Closes the cursor left open by the update branch; the insert branch
                            // has already closed its own cursor.
                            DatabaseTool.closeCursor(cursor);
                        }
                    }
                }
                DatabaseTool.closeCursor(cursor);
                // After the server values are applied, local rows still carrying a pending state
                // are settled. Column 0 is uwid and column 2 is stat, matching the table layout
                // created in syncCategory. Stat 1 becomes 0, and stat 2 rows are deleted.
                cursor = db.rawQuery("select * from " + tableName + " where stat != ?", new String[]{"0"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        wordUwid = cursor.getString(0);
                        switch (cursor.getInt(2)) {
                            case 1://需要同步到服务器，成功后标成0
                                db.execSQL("update " + tableName + " set stat=? where uwid = ?", new Object[]{0, wordUwid});
                                break;
                            case 2://用户删除，需要同步到服务器的
                                db.execSQL("delete from " + tableName + " where uwid = ?", new Object[]{wordUwid});
                                break;
                            default:
                                break;
                        }
                        cursor.moveToNext();
                    }
                }
                DatabaseTool.closeCursor(cursor);
                // Recounts the table after the inserts and deletes above, so categoery.count
                // reflects the final row count for the category whose num equals id.
                cursor = db.rawQuery("select count(uwid) from " + tableName, null);
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    int count = cursor.getInt(0);
                    if (count >= 0) {
                        db.execSQL("update categoery set count=? where num=?", new Object[]{count, id});//更新分类信息表中相应分类的单词数量
                    }
                }
                DatabaseTool.closeCursor(cursor);
                // Resets the category's addCount whenever the record contained at least one key. A
                // record with no keys leaves count and addCount untouched.
                db.execSQL("update categoery set addCount=? where num=?", new Object[]{0, id});
            }
        }
    }

    /**
     * 解析同步返回的scb数据中的record数据，并处理相应的categoery分类表
     *
     * @param auth         认证信息
     * @param record       要解析的json数据
     * @param db           数据库连接
     * @param scbid        分类id
     */
    private void syncCategory(String auth, JSONObject record, SQLiteDatabase db, String scbid, Cursor c) throws JSONException {
        // Categories whose key is not numeric, and null records, are skipped without touching the
        // database.
        if (record == null || !StringTool.isNumeric(scbid.trim())) {
            return;
        }
        int id = -1;
        String tName = null;
        // Finds the local category row by server id and owner. If no row is found, id stays -1 and
        // tName stays null.
        c = db.rawQuery("select num,tableName from categoery where categoryId = ? and auth =?", new String[]{scbid.trim(), auth});
        if (DatabaseTool.hasRows(c)) {
            c.moveToFirst();
            id = c.getInt(0);
            tName = c.getString(1);
        }
        DatabaseTool.closeCursor(c);
        // deleted_at selects the branch. Missing or empty means create-or-update, "0" means modify
        // an existing category, and any other value means the category was deleted.
        String flag = JsonUtil.getString(record, "deleted_at");
        if (flag.length() > 0) {
            if ("0".equals(flag)) {// deleted_at = 0,表示修改
                String ver = JsonUtil.getString(record, "ver");
                String name = JsonUtil.getString(record, "name");
                // Metadata is changed only when a local row exists. syncTableRows is still called,
                // and with a null tName it does nothing.
                if (id > 0) {
                    if (ver.length() > 0) {
                        db.execSQL("update categoery set version=? where num=?", new Object[]{ver, id});// 更新分类版本号
                    }
                    if (name.length() > 0) {
                        db.execSQL("update categoery set name=? where num=?", new Object[]{name, id});// 更新分类名称
                    }
                    db.execSQL("update categoery set stat=? where num=?", new Object[]{0, id});// 更新分类状态为0
                }
                // 更新词表和单词数量
                syncTableRows(tName, record, db, id, c);
            } else {// 用户删除分类
                // Deletion removes the categoery row and drops the category's own word table when
                // a table name was recorded.
                db.execSQL("delete from categoery where num = ?", new Object[]{id});
                if (tName != null && tName.length() > 0) {
                    db.execSQL("drop table " + tName + ";");
                }
            }
        } else {
            // Note the key "nupdated_at"; when it is present it becomes the category's stored
            // time.
            String ver = JsonUtil.getString(record, "ver");
            String time = JsonUtil.getString(record, "nupdated_at");
            String name = JsonUtil.getString(record, "name");
            int scb_ID = Integer.parseInt(scbid.trim());// 服务器分类Id
            if (tName != null && tName.trim().length() > 0 && id > 0) {
                // A negative id marks a category created locally, and the record's scb_id carries
                // the id the server assigned. For example, key "-1" with scb_id "5021" makes
                // categoryId 5021, and if scbId was -1 it becomes 5021 as well, so the default
                // category follows the new id.
                if (scb_ID < 0) {// 新增
                    if (scbId == scb_ID) {// 得到后台分配的ID
                        scbId = Integer.parseInt(JsonUtil.getString(record, "scb_id"));
                    }
                    scb_ID = Integer.parseInt(JsonUtil.getString(record, "scb_id"));
                }
                // With a timestamp, name, id, version and time are all rewritten, which requires a
                // non-blank name and a version. Without a timestamp, only the id and version are
                // rewritten, which requires a version.
                if (time.length() > 0) {
                    if (name.trim().length() > 0 && ver.length() > 0) {
                        db.execSQL("update categoery set categoryId=?,name=?,version=?,time=?,stat=? where num=?",//修改分类
                                new Object[]{scb_ID, name, ver, time, 0, id});
                    }
                } else {
                    if (ver.length() > 0) {
                        db.execSQL("update categoery set categoryId=?,version=?,stat=? where num=?",//只修改分类的Id和版本
                                new Object[]{scb_ID, ver, 0, id});
                    }
                }
            } else {
                // No local row exists, so a new one is created if a name was sent. Its num is one
                // past the current maximum; for example, a maximum num of 7 gives the new category
                // num 8.
                if (name.trim().length() > 0) {
                    c = db.rawQuery("select max(num) from categoery", null);
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToNext();
                            id = c.getInt(0);//最大的id分类编号
                        }
                        c.close();
                        c = null;
                    }
                    ++id;
                    // The word table's name is built from the clock and stored in tableName, which
                    // is how later lookups find it.
                    tName = "scb" + System.currentTimeMillis();
                    db.execSQL("insert into categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",//插入新输入的分类信息
                            new Object[]{id, scb_ID, name, auth, ver, time, 0, 0, 0, tName});
                    // The column order uwid, time, stat, crt_time is what syncTableRows relies on
                    // when it reads stat from column 2.
                    db.execSQL("CREATE TABLE " + tName + "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");//新建分类的单词表
                }
            }
            // Runs for both existing and newly created categories. If no row existed and no name
            // was sent, tName is null and nothing happens.
            syncTableRows(tName, record, db, id, c);// 解析分类的单词数据
        }
    }

    /**
     * 修改单词明细
     */
    public static boolean updateMemoDetails(String message) {
        // Returns true after a commit, or when status is OK and there is no result. Returns false
        // for empty input, a non-OK status, a result with no keys, a failed open or any exception.
        if (!StringTool.isEmpty(message)) {
            // String literals are interned, so every method locking "scbdb_lock" shares one
            // monitor and their database work never overlaps.
            synchronized ("scbdb_lock") {
                SQLiteDatabase db = null;
                try {
                    JSONTokener jsonTokener = new JSONTokener(message);
                    // If the top-level JSON value is not an object, the cast throws, the exception
                    // is logged and the method returns false.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    if (jsonObject.has("status")) {
                        String status = JsonUtil.getString(jsonObject, "status");
                        if (!"OK".equals(status)) return false;
                        if (jsonObject.has("result")) {
                            JSONObject record = jsonObject.getJSONObject("result");
                            if (record != null) {
                                JSONArray uwids = record.names();
                                if (JsonUtil.isNotEmpty(uwids)) {
                                    db = StudyDao.openDatabase();
                                    if (db != null) {
                                        db.beginTransaction();
                                        String uwid = null;
                                        String key = "";
                                        String pron = "";
                                        String sound = "";
                                        String explain = "";
                                        String data = null;
                                        int start = -1, end = -1;
                                        for (int i = 0; i < uwids.length(); i++) {
                                            uwid = uwids.getString(i);
                                            data = JsonUtil.getString(record, uwid);
                                            if (data.length() > 0) {
                                                // 字段以制表符分隔：第1个制表符前为key，第3、4个之间为pron，第4、5个之间为sound，第7个之后为explain
                                                start = data.indexOf(9);
                                                if (start != -1) {
                                                    key = data.substring(0, start);
                                                    // Skips past the second tab to reach the third.
                                                    // Worked example: for "k\ta\tb\tp\ts\tx\ty\tz", key
                                                    // is "k", pron is "p" between tabs 3 and 4, sound is
                                                    // "s" between tabs 4 and 5, and explain is "z" after
                                                    // tab 7.
                                                    start = data.indexOf(9, data.indexOf(9, start + 1) + 1);
                                                    end = data.indexOf(9, start + 1);
                                                    if (end - start > 1) {
                                                        pron = data.substring(start + 1, end);
                                                    }
                                                    start = end;
                                                    end = data.indexOf(9, start + 1);
                                                    if (end - start > 1) {
                                                        sound = data.substring(start + 1, end);
                                                    }
                                                    start = data.indexOf(9, end + 1);
                                                    end = data.indexOf(9, start + 1);
                                                    if (end > 0) {
                                                        explain = data.substring(end + 1);
                                                    }
                                                    if (key != null && key.length() > 0) {
                                                        // Only existing memo_detail rows are updated,
                                                        // storing the key and the whole tab-separated string
                                                        // as data. A uwid with no row, or data whose first
                                                        // field is empty, changes nothing.
                                                        db.execSQL("update memo_detail set key=?,data=? where uwid=?",
                                                                new Object[]{key, data, uwid});//更新单词数据
                                                    }
                                                    // Reset for each word so values from one entry never
                                                    // carry over to the next.
                                                    key = "";
                                                    pron = "";
                                                    sound = "";
                                                    explain = "";
                                                }
                                            }
                                        }
                                        // Marking success before returning lets the finally
                                        // block's endTransaction commit. Any earlier exit leaves
                                        // the transaction unmarked, so it is rolled back.
                                        db.setTransactionSuccessful();
                                        return true;
                                    }
                                }
                            }
                        } else {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Logger.error("SyncDataParser", e);
                } finally {
                    DatabaseTool.closeCursor(null);
                    // endTransaction is reached on every path once a transaction has begun,
                    // including the early return true above.
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 同步用户分类数据
     */
    private boolean syncScbCategories(String username, JSONObject record) {
        // Reloaded on every call so syncCategory can recognise the default category's provisional
        // id in this response.
        scbId = AppPreferences.getInstance().getDefaultCategoryId();
        synchronized ("scbdb_lock") {
            SQLiteDatabase db = null;
            try {
                if (record.has("scb")) {
                    JSONObject scb = record.getJSONObject("scb");
                    if (scb != null) {
                        if (scb.has("verify")) {
                            verified = true;
                        }
                        if (scb.has("status")) {
                            String status = JsonUtil.getString(scb, "status");
                            // A non-OK status returns false before the database is opened, which
                            // also stops parseSyncData from applying the memo section.
                            if (!"OK".equals(status)) return false;
                            if (scb.has("result")) {
                                JSONObject result = scb.getJSONObject("result");
                                if (result != null) {
                                    JSONArray ids = result.names();
                                    if (JsonUtil.isNotEmpty(ids)) {
                                        db = StudyDao.openDatabase();
                                        if (db != null) {
                                            db.beginTransaction();
                                            String key = null;
                                            JSONObject categoryRecord;
                                            int intKey = -1;
                                            // Ids strictly between 0 and 3000000 other than 1000
                                            // are review plans. For example, "1500" goes to
                                            // syncPlanReview, while "1000", "3000000" and "-2" go
                                            // to syncCategory.
                                            int maxPlanId = Integer.parseInt("3000000");
                                            int progressTableId = Integer.parseInt("1000");
                                            for (int i = 0; i < ids.length(); i++) {
                                                key = ids.getString(i);
                                                // getJSONObject and parseInt throw on a non-object
                                                // value or a non-numeric key. The exception is
                                                // caught below and the whole transaction is rolled
                                                // back.
                                                categoryRecord = result.getJSONObject(key);
                                                intKey = Integer.parseInt(key);
                                                if (intKey < maxPlanId && intKey > 0 && intKey != progressTableId) {//0到3000000之间且不为1000的id按复习计划处理
                                                    syncPlanReview(username, categoryRecord, db, key, null);
                                                } else {
                                                    syncCategory(username, categoryRecord, db, key, null);
                                                }
                                            }
                                            db.setTransactionSuccessful();
                                            //保存服务器分配的scb_id
                                            AppPreferences.getInstance().setDefaultCategoryId(scbId);
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                // An OK status with no result is treated as having nothing to
                                // sync.
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("SyncDataParser", e);
            } finally {
                DatabaseTool.closeCursor(null);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return false;
        }
    }

    /**
     * 将record中带有'|'的单词标记为已变更，并更新分类的单词数量
     */
    private static void markTableUpdated(String tName, JSONObject record, SQLiteDatabase db, int id, Cursor c) throws JSONException {
        // Flags each word whose value has '|' after its first character with stat 1 and a fresh
        // time, then recounts the table into categoery.count. A record with no keys, or a null
        // table name, changes nothing.
        if (tName != null && tName.length() > 0) {
            JSONArray wordids = record.names();// 得到分类里所包含所有单词的id
            if (wordids != null && wordids.length() > 0) {
                int len = wordids.length();
                String wordUwid = null;
                String subValue = null;
                for (int i = 0; i < len; i++) {
                    wordUwid = wordids.getString(i);
                    if (StringTool.isNumeric(wordUwid)) {
                        subValue = JsonUtil.getString(record, wordUwid);
                        if (subValue.indexOf('|') > 0) {
                            db.execSQL("update " + tName + " set time=?,stat=? where uwid = ?;", new Object[]{StringTool.getCurrentTime(), 1, wordUwid});//更新分类信息表中相应分类记录的时间戳和变更状态
                        }
                    }
                }
                // The count is refreshed even if no word was flagged, but addCount is not touched,
                // unlike in syncTableRows.
                c = db.rawQuery("select count(uwid) from " + tName, null);
                if (DatabaseTool.hasRows(c)) {
                    c.moveToFirst();
                    int count = c.getInt(0);
                    if (count >= 0) {
                        db.execSQL("update categoery set count=? where num=?", new Object[]{count, id});//更新分类信息表中相应分类的单词数量
                    }
                }
                DatabaseTool.closeCursor(c);
            }
        }
    }

    /**
     * 解析同步返回的复习计划数据，更新plan_review_progress表
     */
    private static void syncPlanReview(String auth, JSONObject record, SQLiteDatabase db, String scbid, Cursor c) throws JSONException {
        if (record == null || !StringTool.isNumeric(scbid.trim())) return;
        JSONArray uwids = record.names();
        // Returns before any database access when the record is null, has a non-numeric key or has
        // no keys.
        if (uwids == null || uwids.length() == 0) return;
        int id = -1;
        // The plan's local categoery num; it stays -1 when the plan is unknown locally.
        c = db.rawQuery("select num from categoery where categoryId = ? and auth =?", new String[]{scbid.trim(), auth});
        if (DatabaseTool.hasRows(c)) {
            c.moveToFirst();
            id = c.getInt(0);
        }
        DatabaseTool.closeCursor(c);
        // A deleted_at other than empty or "0" removes the category row and every
        // plan_review_progress row for this auth, not only the rows of this plan. Processing then
        // continues with the rest of the record.
        if (!StringTool.isEmpty(JsonUtil.getString(record, "deleted_at")) && !"0".equals(JsonUtil.getString(record, "deleted_at"))) {// deleted_at = 0,表示修改
            db.execSQL("delete from categoery where num = ?", new Object[]{id});
            db.execSQL("delete from  plan_review_progress where auth=?", new Object[]{auth});
        }
        // A numeric upgraded_to moves the local row to the new server id and stores that id as the
        // progress table id in preferences.
        String upgradedTo = JsonUtil.getString(record, "upgraded_to");
        if (StringTool.isNumeric(upgradedTo)) {
            db.execSQL("update categoery set categoryId = ? where num=?", new Object[]{upgradedTo, id});
            AppPreferences.getInstance().setProgressTableId(upgradedTo);
        }
        // A row is inserted only when the plan is unknown locally and the record has created_at.
        // Its num is one past the current maximum, and its tableName is the shared
        // "plan_review_progress" table.
        if (id < 0 && !StringTool.isEmpty(JsonUtil.getString(record, "created_at"))) {// 本地还没有该分类时才插入
            String ver = JsonUtil.getString(record, "ver");
            String name = JsonUtil.getString(record, "name");
            String time = JsonUtil.getString(record, "nupdated_at");
            c = db.rawQuery("select max(num) from categoery", null);
            if (DatabaseTool.hasRows(c)) {
                c.moveToNext();
                id = c.getInt(0);//最大的id分类编号
            }
            DatabaseTool.closeCursor(c);
            ++id;
            db.execSQL("insert into categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",//插入新输入的分类信息
                    new Object[]{id, scbid, name, auth, ver, time, 0, 0, 0, "plan_review_progress"});
        }
        DatabaseTool.closeCursor(c);
        int len = uwids.length();
        String wordUwid = null;
        String subValue = null;
        for (int i = 0; i < len; i++) {
            wordUwid = uwids.getString(i);
            if (StringTool.isNumeric(wordUwid)) {
                subValue = JsonUtil.getString(record, wordUwid);
                // Word values look like "timeId|p1,p2,...". Values without '|' are skipped, as are
                // non-numeric items in the list.
                if (!StringTool.isEmpty(subValue) && subValue.contains("|")) {
                    String timeId = "";
                    List<String> status = null;
                    timeId = subValue.substring(0, subValue.indexOf("|"));
                    subValue = subValue.substring(subValue.indexOf("|") + 1);
                    status = Arrays.asList(subValue.split(","));
                    if (status != null && status.size() > 0) {
                        for (String t : status) {
                            if (StringTool.isNumeric(t)) {
                                // 低3位为状态，其余位为天数
                                int packed = Integer.parseInt(t);
                                // Worked example: "123|43,50" gives timeId "123". 43 is binary
                                // 101011, so status 3 and day 5. 50 is binary 110010, so status 2
                                // and day 6. An item too large for int makes parseInt throw and
                                // rolls back the caller's transaction.
                                String s = String.valueOf(packed & 0x07);
                                int day = packed >> 3;
                                // Upserts on (auth, uwid, day), writing is_sync "1" and
                                // update_time equal to timeId in both the update and the insert.
                                c = db.rawQuery("select * from plan_review_progress where auth=? and uwid = ? and day = ?", new String[]{auth, wordUwid, String.valueOf(day)});//判断是否已经存在该单词当天的进度
                                if (DatabaseTool.hasRows(c)) {//已存在指定的单词数据
                                    db.execSQL("update plan_review_progress set status=?,is_sync=?,update_time=? where auth=? and uwid = ? and day = ?", new Object[]{s, "1", timeId, auth, wordUwid, day});
                                } else {//处理不存储的单词数据
                                    db.execSQL("insert into plan_review_progress(auth,uwid,day,status,is_sync,update_time) VALUES(?,?,?,?,?,?)",
                                            new Object[]{auth, wordUwid, day, s, "1", timeId});//插入单词的进度
                                }
                                DatabaseTool.closeCursor(c);
                            }
                        }
                    }


                }
            }
        }

    }

    /**
     * 解析同步返回的scb分类数据
     */
    public static boolean syncCategoryData(String username, String text) {
        // Rejects null or empty text before taking the lock.
        if (text == null || text.length() == 0) return false;
        synchronized ("scbdb_lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                JSONTokener jsonTokener = new JSONTokener(text);
                JSONObject record = (JSONObject) jsonTokener
                        .nextValue();
                if (record.has("scb")) {
                    JSONObject scb = record.getJSONObject("scb");
                    if (scb != null) {
                        if (scb.has("status")) {
                            String status = JsonUtil.getString(scb, "status");
                            if (!"OK".equals(status)) return false;
                            if (scb.has("result")) {
                                JSONObject result = scb.getJSONObject("result");
                                if (result != null) {
                                    JSONArray ids = result.names();
                                    if (JsonUtil.isNotEmpty(ids)) {
                                        db = StudyDao.openDatabase();
                                        if (db == null) {
                                            return false;
                                        }
                                        db.beginTransaction();
                                        JSONObject categoryRecord;
                                        int id = -1;
                                        String key = null;
                                        String tName = null;
                                        for (int i = 0; i < ids.length(); i++) {
                                            key = ids.getString(i);
                                            categoryRecord = result.getJSONObject(key);
                                            if (categoryRecord != null && StringTool.isNumeric(key.trim())) {
                                                tName = null;
                                                id = -1;
                                                // Looks up the local num and word table name for
                                                // this server id and user. Both are reset beforehand
                                                // so values from the previous key never leak into
                                                // this one.
                                                c = db.rawQuery("select num,tableName,time from categoery where categoryId = ? and auth =?", new String[]{key.trim(), username});
                                                if (DatabaseTool.hasRows(c)) {
                                                    c.moveToFirst();
                                                    id = c.getInt(0);
                                                    tName = c.getString(1);
                                                }
                                                DatabaseTool.closeCursor(c);
                                                int intKey = Integer.valueOf(key.trim());
                                                int maxPlanId = Integer.parseInt("3000000");
                                                int progressTableId = Integer.parseInt("1000");
                                                // The same id split as in syncScbCategories: plan
                                                // ids go to syncPlanReview.
                                                if (intKey < maxPlanId && intKey > 0 && intKey != progressTableId) {//0到3000000之间且不为1000的id按复习计划处理
                                                    syncPlanReview(username, categoryRecord, db, key, c);
                                                } else if (!StringTool.isEmpty(tName) && JsonUtil.getString(categoryRecord, "deleted_at").trim().length() > 0) {
                                                    int sId = AppPreferences.getInstance().getDefaultIdForCreate();
                                                    db.execSQL("update categoery set categoryId=?,stat=?,time=?,version=? where num=?", new Object[]{sId, 1, StringTool.getCurrentTime(), 0, id});
                                                    AppPreferences.getInstance().setDefaultIdForCreate(sId - 1);
                                                    db.execSQL("update " + tName + " set time=?,stat=?;", new Object[]{StringTool.getCurrentTime(), 1});
                                                } else {
                                                    // Otherwise, words flagged with '|' are marked as
                                                    // changed. With no local table, tName is null and
                                                    // nothing is written.
                                                    markTableUpdated(tName, categoryRecord, db, id, c);
                                                }
                                            }
                                        }
                                        // The transaction commits only once all keys are
                                        // processed; an exception on any key rolls back every
                                        // change.
                                        db.setTransactionSuccessful();
                                        return true;
                                    }
                                }
                            } else {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("SyncDataParser", e);
            } finally {
                // Closes whichever cursor the loop last assigned to c, in case an exception left
                // one open.
                DatabaseTool.closeCursor(c);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return false;
        }
    }

    /**
     * 解析同步返回的memo数据，更新familiar表中的单词信息
     *
     * @param auth    认证信息
     * @param message 更新的数据
     */
    private static boolean syncMemoData(String auth, JSONObject message) {
        synchronized ("scbdb_lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                // Uses the same status/result pattern as the category section: non-OK returns
                // false, and a missing result returns true with no writes.
                if (message.has("memo")) {
                    JSONObject familiar = message.getJSONObject("memo");
                    if (familiar != null) {
                        if (familiar.has("status")) {
                            String status = JsonUtil.getString(familiar, "status");
                            if (!"OK".equals(status)) return false;
                            if (familiar.has("result")) {
                                JSONObject record = familiar.getJSONObject("result");
                                if (record != null) {
                                    JSONArray uwids = record.names();// 得到memo
                                    // 里所包含所有单词的id
                                    if (JsonUtil.isNotEmpty(uwids)) {
                                        db = StudyDao.openDatabase();
                                        if (db == null) return false;
                                        db.beginTransaction();
                                        // "ver" is also among the result's keys, and the isNumeric
                                        // test on each uwid later skips it. A numeric version is
                                        // stored in syncTime, updating the auth's row or inserting
                                        // one with the current time.
                                        String ver = JsonUtil.getString(record, "ver");
                                        if (ver.length() > 0 && StringTool.isNumeric(ver)) {
                                            c = db.rawQuery("select * from syncTime where auth=?", new String[]{auth});
                                            if (c != null && c.getCount() > 0) {
                                                db.execSQL("update syncTime set version=? where auth = ? ", new Object[]{ver, auth});
                                            } else {
                                                db.execSQL("insert into syncTime(auth,time,version) values(?,?,?);",
                                                        new Object[]{auth, getCurrentTime(), ver});
                                            }
                                            if (c != null) {
                                                c.close();
                                                c = null;
                                            }
                                        }
                                        // New familiar rows get num values after the current
                                        // maximum; for example, a maximum of 40 numbers the next
                                        // two inserts 41 and 42.
                                        int num = 1;
                                        int len;
                                        c = db.rawQuery("select max(num) from familiar", null);
                                        if (DatabaseTool.hasRows(c)) {
                                            c.moveToNext();
                                            num = c.getInt(0);//当前最大的编号
                                        }
                                        DatabaseTool.closeCursor(c);
                                        len = uwids.length();
                                        String currentData = null;
                                        String uwid = null;
                                        int start, i;
                                        for (i = 0; i < len; i++) {
                                            uwid = uwids.getString(i);
                                            if (StringTool.isNumeric(uwid)) {
                                                currentData = JsonUtil.getString(record, uwid);
                                                // Values look like "time|level", so "123|4" gives
                                                // time "123" and level "4". Values without '|', or
                                                // with '|' first, are skipped.
                                                start = currentData.indexOf('|');
                                                if (currentData.length() <= 0 || start <= 0)
                                                    continue;
                                                c = db.rawQuery("select auth from familiar where auth = ? and uwid =?", new String[]{auth, uwid});//判断familiar表中是否已经存在该单词信息
                                                // Upserts per (auth, uwid), and both paths set stat
                                                // 0.
                                                if (DatabaseTool.hasRows(c)) {//已存在指定的单词数据
                                                    db.execSQL("update familiar set time=?,stat=?,level=? where auth = ? and uwid =?", new Object[]{currentData.substring(0, start), 0, currentData.substring(start + 1), auth, uwid});
                                                } else {//处理不存储的单词数据
                                                    db.execSQL("insert into familiar(num,auth,uwid,time,level,stat) values(?,?,?,?,?,?);",
                                                            new Object[]{++num, auth, uwid, currentData.substring(0, start), currentData.substring(start + 1), 0});
                                                }
                                                DatabaseTool.closeCursor(c);
                                            }
                                        }
                                        // Every row of this auth still in a non-zero state is
                                        // reset to 0 one row at a time, treating those local
                                        // changes as accepted by the server.
                                        c = db.rawQuery("select num from familiar where auth=? and stat != ?", new String[]{auth, "0"});
                                        int id = -1;
                                        if (DatabaseTool.hasRows(c)) {
                                            c.moveToFirst();
                                            while (!c.isAfterLast()) {
                                                id = c.getInt(0);
                                                db.execSQL("update familiar set stat=? where num = ?", new Object[]{0, id});
                                                c.moveToNext();
                                            }
                                        }
                                        DatabaseTool.closeCursor(c);
                                        // Committed by endTransaction in the finally block; any
                                        // exception before this line rolls back every memo change.
                                        db.setTransactionSuccessful();
                                        return true;
                                    }
                                }
                            } else {
                                return true;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Logger.error("SyncDataParser", e);
            } finally {
                DatabaseTool.closeCursor(c);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return false;
        }
    }

    /**
     * 解析同步返回的数据
     *
     * @param auth     认证信息
     * @param response 服务器返回的数据信息
     */
    public boolean parseSyncData(String auth, String response) {
        if (response == null || response.length() == 0) return false;
        if (auth == null || auth.length() == 0) return false;
        try {
            JSONTokener jsonTokener = new JSONTokener(response);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            // The && runs syncMemoData only if syncScbCategories succeeded. Each method commits
            // its own transaction, so committed category changes stay even if the memo step then
            // fails.
            boolean isSuccess = syncScbCategories(auth, jsonObject)
                    && syncMemoData(auth, jsonObject);
            if (isSuccess) {
                // The sync time is recorded only when both sections succeeded.
                StudyDao.updateSyncTime(auth);
            }
            return isSuccess;
        } catch (Exception e) {
            Logger.error("SyncDataParser", e);
        }
        return false;
    }
}
