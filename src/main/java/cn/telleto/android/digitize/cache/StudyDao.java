package cn.telleto.android.digitize.cache;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordHistoryItem;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.load.WordListItem;
import cn.telleto.android.digitize.memo.CategoryData;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoDetail;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.memo.SyncRecord;
import cn.telleto.android.digitize.parser.MemoDetailParser;
import cn.telleto.android.digitize.parser.SyncDataParser;
import cn.telleto.android.digitize.util.AppPreferences;
import cn.telleto.android.digitize.util.DateTool;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;
import cn.telleto.android.digitize.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class StudyDao {
    /**
     * Tag passed to Logger for every caught exception and for the day-number traces written by the
     * progress queries.
     */
    private static String logTag = "DaoMemo";

    /**
     * Monitor shared by the locking methods so that only one thread at a time uses the single
     * cached connection and its transaction state. Java monitors are reentrant, so a thread that
     * already holds it can call another locking method without blocking itself.
     */
    private static final Object SCB_LOCK = "scbdb_lock";

    /**
     * Cached connection to scb.db. It is null before the first openDatabase call and again after
     * closeDatabase, and endTransaction reads it directly instead of reopening.
     */
    private static SQLiteDatabase database = null;


    /**
     * Counts the words still due for review on the day that contains timeInSeconds by taking the
     * size of listUwidsToReviewInPlanByTime's result. A null list, which that method returns when
     * the auth has no live category 1000 or the query fails, gives 0. The list is only a temporary
     * here, so clearing it does not affect any caller.
     */
    public static int countNeededToReviewInPlanByTime(String auth, long timeInSeconds) {
        int count = 0;
        List<String> uwidList = listUwidsToReviewInPlanByTime(auth, timeInSeconds);
        if (uwidList != null) {
            count = uwidList.size();
            uwidList.clear();
        }
        return count;
    }


    /**
     * Loads one saved sort filter. Returns null when auth is empty, when no row matches, or when
     * the query throws. The returned CategoryData carries the lookup arguments back in title,
     * position and version.
     */
    public static CategoryData findCategoryFilter(int subType, String auth, int categoryId) {
        CategoryData filter = null;
        if (!StringTool.isEmpty(auth)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase sqLiteDatabase = openDatabase();
                    // A filter of type 1 is stored per auth and per category, so the lookup needs
                    // all three keys; any other type has one row per type and is matched on type
                    // alone.
                    if (subType == 1) {
                        cursor = sqLiteDatabase.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?",
                                new String[]{String.valueOf(subType), String.valueOf(auth), String.valueOf(categoryId)});
                    } else {
                        cursor = sqLiteDatabase.rawQuery("select * from category_filter_new where type=?",
                                new String[]{String.valueOf(subType)});
                    }
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        filter = new CategoryData();
                        filter.setTitle(auth);
                        filter.setPosition(categoryId);
                        filter.setVersion(subType);
                        // Columns 4, 2 and 3 are read as the level, the word count and the checked
                        // flag, the same fields saveCategoryFilter writes into selectIndex, sort
                        // and desc. A desc of 0 means checked, so a row with desc 1 comes back
                        // unchecked. Status and deleted are then copied from word count and
                        // checked, so they always agree with them.
                        filter.setLevel(cursor.getInt(4));
                        filter.setWordCount(cursor.getInt(2));
                        filter.setChecked(cursor.getInt(3) == 0);
                        filter.setStatus(filter.getWordCount());
                        filter.setDeleted(filter.isChecked());
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return filter;
    }


    /**
     * Returns the time string that updateSyncTime last wrote for this auth. The result is null
     * when auth is empty, when no syncTime row exists yet, or when the query throws.
     */
    public static String getSyncTime(String auth) {
        String time = null;
        if (!StringTool.isEmpty(auth)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = openDatabase();
                    cursor = db.rawQuery("select time from syncTime where auth = ?",
                            new String[]{auth});
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            time = cursor.getString(0);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return time;
    }


    /**
     * Returns the uwids that have any plan_review_progress row for auth, on any day, and whose
     * familiar level equals the level argument. A uwid with no familiar row counts as level 1, so
     * asking for level 1 also returns words never given a familiarity record. One familiar query
     * runs per distinct uwid. On an exception the list built so far is returned.
     */
    public static List<String> listUwidsByLevel(String auth, int level) {
        Cursor cursor = null;
        List<String> uwidList = new ArrayList<String>();
        // An empty auth is read as the guest account "0", the same owner the guest-transfer
        // methods move data from.
        if (StringTool.isEmpty(auth)) auth = "0";
        if (StringTool.isEmpty(auth)) auth = "0";
        synchronized (SCB_LOCK) {
            SQLiteDatabase db = null;
            Cursor cursorp = null;
            try {
                db = openDatabase();
                cursorp = db.rawQuery("SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
                        new String[]{String.valueOf(auth)});
                if (DatabaseTool.hasRows(cursorp)) {
                    cursorp.moveToFirst();
                    while (cursorp.isAfterLast() == false) {
                        String uwid = cursorp.getString(0);
                        int cursorLevel = 1;
                        cursor = db.rawQuery("SELECT level FROM familiar where uwid = ? and auth=?;",
                                new String[]{uwid, auth});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            cursorLevel = cursor.getInt(0);
                        }
                        if (level == cursorLevel) {
                            uwidList.add(uwid);
                        }
                        // Closing the per-uwid cursor inside the loop keeps at most one inner
                        // cursor open at a time; the finally block closes whichever one was open
                        // if an exception stops the loop.
                        DatabaseTool.closeCursor(cursor);
                        cursorp.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursorp);
            }
        }
        return uwidList;
    }

    /**
     * Returns five counts of distinct uwids whose progress row for auth has status "1", one for
     * each day from four days before the given day up to that day, oldest first. The count
     * argument only sets the list's initial capacity, so the length is five unless an exception
     * stops the loop early, in which case the shorter list built so far is returned.
     */
    public static List<Integer> countHasKnownInProgressByTime(String auth, long timeInSeconds, int count) {
        Cursor cursor = null;
        List<Integer> numbers = new ArrayList<Integer>(count);
        if (StringTool.isEmpty(auth)) auth = "0";
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                int day;
                int number;
                // i runs from -4 to 0. For a timeInSeconds that falls on day 500, the queried days
                // are 496, 497, 498, 499 and 500, and the last element of the result belongs to
                // day 500.
                for (int i = -4; i < 1; i++) {
                    day = DateTool.daysSince2013(DateTool.addDays(timeInSeconds, i));
                    Logger.log(logTag, "numberListOfHasKnownInProgressByTime:day = " + day);
                    // COUNT(DISTINCT uwid) with a day and a status keeps a word from being counted
                    // twice when it has several rows for the same day and status.
                    cursor = db.rawQuery("SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ? and status = ?",
                            new String[]{String.valueOf(auth), String.valueOf(day), "1"});
                    number = 0;
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        number = cursor.getInt(0);
                    }
                    numbers.add(number);
                    DatabaseTool.closeCursor(cursor);
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return numbers;
    }

    /**
     * Builds the memo list for one category table. Rows with stat 2 are skipped, and familiarity
     * levels and memo_detail text are joined in memory by uwid. Only uwids that have a memo_detail
     * row become items. The list is sorted and, when groupByInitial is set, header rows are
     * inserted. The method returns null when tableName or auth is empty, when the table has no
     * rows other than stat 2, when none of them has detail, on any exception, or when grouping is
     * asked for with an unsupported sortField. The status argument is stored as each item's
     * category id.
     */
    public static List<MemoItem> loadMemosInCategory(String tableName,
                                                     String auth,
                                                     int status,
                                                     int sortField,
                                                     boolean ascending,
                                                     boolean groupByInitial) {
        if (tableName == null || tableName.length() == 0) return null;
        if (auth == null || auth.length() == 0) return null;
        Cursor cursor = null;

        synchronized (SCB_LOCK)
        {
            try {
                SQLiteDatabase db = openDatabase();
                // Collects each uwid as a quoted literal followed by " ," to build the IN list for
                // the next two queries.
                StringBuffer sb = new StringBuffer();
                HashMap<String, String> timesMap = new HashMap<String, String>();
                cursor = db.rawQuery("select uwid,time,stat,crt_time from " + tableName + " where stat!=?",
                        new String[]{"2"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    String itemUwid;
                    while (cursor.isAfterLast() == false) {
                        itemUwid = cursor.getString(0);
                        sb.append(quoteLiteral(itemUwid)).append(" ,");
                        // Packs the three columns into one "time-stat-crt_time" string, which is
                        // split at the '-' characters later. For example, a row with time 1500,
                        // stat 0 and crt_time 1400 is stored as "1500-0-1400" and later yields an
                        // update time of 1500, a type of 0 and a create time of 1400.
                        timesMap.put(itemUwid, cursor.getString(1) + "-" + cursor.getString(2) + "-" + cursor.getString(3));
                        cursor.moveToNext();
                    }

                    // Drops the trailing comma and leaves its space, so "'a' ,'b' ," becomes "'a'
                    // ,'b' ", which SQL accepts inside the parentheses.
                    if (sb.length() > 0) {
                        sb = sb.deleteCharAt(sb.length() - 1);
                    }

                }
                DatabaseTool.closeCursor(cursor);

                // When the table has no rows other than stat 2, the buffer stays empty, both
                // lookups are skipped and control reaches the final return null.
                if (sb.length() > 0) {
                    HashMap<String, Integer> familiarMap = new HashMap<String, Integer>();
                    // The uwids are spliced into the SQL as literals and not bound, so each one
                    // went through quoteLiteral, which doubles any single quote inside it.
                    cursor = db.rawQuery("select uwid,level from familiar where auth=? and uwid in(" + sb.toString() + ");",
                            new String[]{auth});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            familiarMap.put(cursor.getString(0), cursor.getInt(1));
                            cursor.moveToNext();
                        }
                    }
                    DatabaseTool.closeCursor(cursor);

                    //获取对应的key,data
                    HashMap<String, String> contentsMap = new HashMap<String, String>();

                    cursor = db.rawQuery("select uwid,key,data from memo_detail where uwid in(" + sb.toString() + ");",
                            null);
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            String keyUwid = cursor.getString(0);
                            String key = cursor.getString(1);
                            String data = cursor.getString(2);
                            // A blank key or blank data is replaced with a single space, so the
                            // joined "key&&&&&&data" string always splits into two parts. Java's
                            // String.split drops trailing empty strings, so "k&&&&&&" would give
                            // one element and parts[1] would throw. With the space, "k&&&&&& "
                            // gives ["k", " "].
                            if (key == null || key.length() == 0) {
                                key = " ";
                            }
                            if (data == null || data.length() == 0) {
                                data = " ";
                            }
                            if (key.length() > 0) {
                                contentsMap.put(keyUwid, key + "&&&&&&" + data);
                            }
                            cursor.moveToNext();
                        }
                    }

                    DatabaseTool.closeCursor(cursor);

                    //组合一个列表
                    List<MemoItem> memoItems = null;
                    // The keys come out in HashMap order, which is unspecified; the later
                    // Collections.sort is what fixes the order of the list.
                    Object[] uwids = timesMap.keySet().toArray();
                    for (Object object : uwids) {
                        String uwid = (String) object;
                        String timeString = timesMap.get(uwid);
                        String[] times = timeString.split("-");
                        long time = Long.parseLong(times[0]);
                        int statType = Integer.parseInt(times[1]);
                        long createTime = Long.parseLong(times[2]);
                        // A uwid with no familiar row for this auth gets level 1, the same default
                        // used by listUwidsByLevel and the level-count methods.
                        int level = familiarMap.get(uwid) == null ? 1 : familiarMap.get(uwid);
                        String contents = contentsMap.get(uwid);
                        // A uwid without a memo_detail row is left out entirely, so the result can
                        // hold fewer items than the table has live rows.
                        if (contents != null) {
                            String[] parts = contents.split("&&&&&&");
                            String key = parts[0];
                            String data = parts[1];
                            if (key != null && key.length() > 0) {
                                MemoItem item = new MemoItem();
                                item.setUwid(uwid);
                                item.setKey(key);
                                item.setContent(data);
                                item.setUpdateTime(time);
                                item.setCreateTime(createTime);
                                item.setType(statType);
                                item.setFamiliarity(level);
                                item.setUserId(auth);
                                item.setCategoryId(status);
                                if (memoItems == null) {
                                    memoItems = new ArrayList<MemoItem>();
                                }
                                memoItems.add(item);
                            }
                        }

                    }
                    // Ordering comes from MemoComparator with sortField and ascending; memoItems
                    // stays null when no uwid had detail, so the sort is skipped.
                    if (memoItems != null) {
                        Collections.sort(memoItems, new MemoComparator(sortField, ascending));
                    }
                    // When grouping is requested, sortField 1 groups by creation date, 2 by the
                    // upper-cased first letter of the key, 3 by familiarity level, and 4 keeps the
                    // sorted list without headers. Any other value turns the result into null.
                    // Each group is introduced by a header item whose label holds the group key
                    // and its size.
                    if (memoItems != null && groupByInitial) {
                        switch (sortField) {
                            case 1:
                                memoItems = groupByDate(memoItems);
                                break;
                            case 2:
                                memoItems = groupByFirstLetter(memoItems);
                                break;
                            case 3:
                                memoItems = groupByCategoryId(memoItems);
                                break;
                            case 4:
                                break;
                            default:
                                memoItems = null;
                                break;
                        }
                    }
                    // Returning from inside the synchronized block still runs the finally clause,
                    // which closes the memo_detail cursor, and then releases the lock.
                    return memoItems;
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return null;
        }
    }


    /**
     * Returns familiar rows for auth as SyncRecords, either all of them or only those whose stat
     * is not 0. The six columns are read by position into id, title, content, last-modified time,
     * count and type. The result is null when auth is empty, when no rows match, or when an
     * exception occurs.
     */
    public static List<SyncRecord> listFamiliars(String auth, boolean includeAll) {
        List<SyncRecord> items = null;
        if (!StringTool.isEmpty(auth)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = openDatabase();
                    if (includeAll) {
                        cursor = db.rawQuery("select * from familiar where auth = ?",
                                new String[]{auth});
                    } else {
                        cursor = db.rawQuery("select * from familiar where auth = ? and stat != ?",
                                new String[]{auth, "0"});
                    }
                    //利用游标遍历所有数据对象
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        SyncRecord item;
                        while (cursor.isAfterLast() == false) {
                            item = new SyncRecord();
                            item.setId(cursor.getInt(0));
                            item.setTitle(cursor.getString(1));
                            item.setContent(cursor.getString(2));
                            item.setLastModified(cursor.getLong(3));
                            item.setCount(cursor.getInt(4));
                            item.setType(cursor.getInt(5));
                            if (items == null) {
                                items = new ArrayList<SyncRecord>();
                            }
                            items.add(item);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                    // On an exception the partly filled list is thrown away, so a caller sees null
                    // instead of an incomplete set of records.
                    items = null;
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return items;
    }


    /**
     * Lists the categories of auth, newest categoryId first. includeHidden keeps rows with stat 3,
     * which are otherwise filtered out. includeProgress keeps rows whose categoryId is between 0
     * and 3000000, such as the category with id 1000, which are otherwise filtered out. The ten
     * columns are read by position in the same order as the column list of saveCategory's INSERT,
     * so score holds num and groupId holds categoryId. The result is null for an empty auth, for
     * no rows, or on error.
     */
    public static List<CategoryInfo> listCategories(String auth, boolean includeHidden, boolean includeProgress) {
        List<CategoryInfo> items = null;
        if (!StringTool.isEmpty(auth)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = openDatabase();
                    if (includeHidden) {
                        if (includeProgress) {
                            cursor = db.rawQuery("select * from categoery where auth=? order by categoryId desc",
                                    new String[]{auth});
                        } else {
                            // The range test keeps categoryId values above 3000000 or below 0, so
                            // every id from 0 through 3000000 inclusive is left out.
                            cursor = db.rawQuery("select * from categoery where auth=? and (categoryId>? or categoryId<?) order by categoryId desc",
                                    new String[]{auth, "3000000", "0"});
                        }
                    } else {
                        // Both branches bind the same stat value of 3 as the one excluded.
                        int deleteStat;
                        if (includeProgress) {
                            deleteStat = 3;
                            cursor = db.rawQuery("select * from categoery where auth=? and stat!=? order by categoryId desc",
                                    new String[]{auth, String.valueOf(deleteStat)});
                        } else {
                            deleteStat = 3;
                            cursor = db.rawQuery("select * from categoery where auth=? and stat!=? and (categoryId>? or categoryId<?) order by categoryId desc",
                                    new String[]{auth, String.valueOf(deleteStat), "3000000", "0"});
                        }
                    }
                    //利用游标遍历所有数据对象
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        CategoryInfo item;
                        while (cursor.isAfterLast() == false) {
                            item = new CategoryInfo();
                            item.setScore(cursor.getInt(0));
                            item.setGroupId(cursor.getInt(1));
                            item.setName(cursor.getString(2));
                            item.setUserId(cursor.getString(3));
                            item.setVersion(cursor.getString(4));
                            item.setUpdateTime(cursor.getLong(5));
                            item.setWordCount(cursor.getInt(6));
                            item.setNewCount(cursor.getInt(7));
                            item.setStatus(cursor.getInt(8));
                            item.setTableName(cursor.getString(9));
                            if (items == null) {
                                items = new ArrayList<CategoryInfo>();
                            }
                            items.add(item);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                    items = null;
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return items;
    }


    /**
     * Returns the cached handle and reopens scb.db through DatabaseTool when the handle is null or
     * has been closed. It takes no lock of its own, so the check and the reopen are serialised
     * only when the caller holds SCB_LOCK.
     */
    public static SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            database = DatabaseTool.openInternalDatabase("scb.db");
        }
        return database;
    }


    /**
     * Adjusts the familiar row of one word after a review answer. It runs without its own lock or
     * transaction and is called only from reviewWordWithTime, which already holds SCB_LOCK.
     * rightValue 1 is a right answer. isForward controls whether a right answer raises an existing
     * level or only refreshes its time. When no row exists, a new one is created whatever the
     * answer.
     */
    private static void updateFamiliarLevel(SQLiteDatabase db, String auth, String uwid, int rightValue, long time, boolean isForward) {
        Cursor cursor = db.rawQuery("select level, stat from familiar where auth=? and uwid=?;",
                new String[]{auth, uwid});
        if (DatabaseTool.hasRows(cursor)) {
            cursor.moveToFirst();
            int level = cursor.getInt(0);
            String stat = cursor.getString(1);
            // An existing row changes only for a right answer while its level is below 5; a wrong
            // answer or a level of 5 leaves it untouched. With isForward true, level 3 becomes 4.
            // With isForward false, level 3 stays 3 and only the time is refreshed.
            if (level < 5 && rightValue == 1) {
                if (isForward) {
                    level += 1;
                }
                // A row whose stat is "1" keeps that stat; any other stat is overwritten with "2",
                // the same split that updateFamiliarStatus makes.
                if ("1".equals(stat)) {
                    db.execSQL("UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
                            new Object[]{StringTool.getCurrentTime(), level, uwid, auth});
                } else {
                    db.execSQL("UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
                            new Object[]{StringTool.getCurrentTime(), level, "2", uwid, auth});
                }
            }
        } else {
            DatabaseTool.closeCursor(cursor);
            // The new num is one more than the largest num in the table, so 41 when the largest
            // existing num is 40. This works only because the caller holds SCB_LOCK, so no other
            // write can take the same number in between.
            int num = 0;
            cursor = db.rawQuery("select max(num) from familiar",
                    null);
            if (DatabaseTool.hasRows(cursor)) {
                cursor.moveToNext();
                num = cursor.getInt(0);
            }
            DatabaseTool.closeCursor(cursor);
            // A new row starts at level 2 when the first answer is right and at level 1 otherwise.
            // It is stored with stat "2" and the review time passed in, not the current time.
            int level = 1;
            if (rightValue == 1) {
                level = 2;
            }
            db.execSQL("INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);"
                    , new Object[]{(num + 1), auth, uwid, time, level, "2"});
        }
        DatabaseTool.closeCursor(cursor);
    }


    /**
     * Sets addCount on the category row whose num matches. It returns false without touching the
     * database for num <= 0 or a negative addCount, and false when the SQL throws. execSQL reports
     * no row count, so a num that matches no row still returns true.
     */
    public static boolean updateCategoryAddCount(int num, int addCount) {
        boolean result = true;
        if (num > 0 && addCount >= 0) {
            synchronized (SCB_LOCK) {
                try {
                    SQLiteDatabase db = openDatabase();
                    db.execSQL("UPDATE categoery SET addCount=? where num=?;",
                            new Object[]{addCount, num});
                } catch (Exception e) {
                    Logger.log(logTag, e);
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Renames a category row by num, sets its stat and refreshes its time. It returns false for
     * num <= 0, an empty name, or an SQL exception; a num with no row still gives true.
     */
    public static boolean updateCategoryNameAndStat(int num, int stat, String name) {
        boolean result = true;
        if (num > 0 && !StringTool.isEmpty(name)) {
            synchronized (SCB_LOCK) {
                try {
                    SQLiteDatabase db = openDatabase();
                    db.execSQL("UPDATE categoery SET name=?,stat=?,time=? where num=?;",
                            new Object[]{name, stat, StringTool.getCurrentTime(), num});
                } catch (Exception e) {
                    Logger.log(logTag, e);
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Inserts or updates a sort filter with the same keys that findCategoryFilter reads. The word
     * count goes to sort, checked goes to desc as 0 and unchecked as 1, and the level goes to
     * selectIndex. Type 1 rows are keyed by title as auth and position as categoryId. Other types
     * have one row per type and, when new, are inserted with blank auth and categoryId. Returns
     * false for a null filter or an SQL exception.
     */
    public static boolean saveCategoryFilter(CategoryData filter) {
        if (filter == null) {
            return false;
        }
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                if (filter.getVersion() == 1) {
                    cursor = db.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?", new String[]{String.valueOf(filter.getVersion()), String.valueOf(filter.getTitle()), String.valueOf(filter.getPosition())});
                } else {
                    cursor = db.rawQuery("select * from category_filter_new where type=?", new String[]{String.valueOf(filter.getVersion())});
                }
                // The cursor is used only to learn whether a matching row exists; none of its
                // columns are read.
                if (filter.getVersion() == 1) {
                    if (DatabaseTool.hasRows(cursor)) {
                        db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=? and auth=? and categoryId=?", new Object[]{filter.getWordCount(), filter.isChecked() ? 0 : 1, filter.getLevel(), filter.getVersion(), filter.getTitle(), filter.getPosition()});
                    } else {
                        db.execSQL("insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);", new Object[]{filter.getTitle(), filter.getPosition(), filter.getWordCount(), filter.isChecked() ? 0 : 1, filter.getLevel(), filter.getVersion()});
                    }
                } else if (DatabaseTool.hasRows(cursor)) {
                    db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=?", new Object[]{filter.getWordCount(), filter.isChecked() ? 0 : 1, filter.getLevel(), filter.getVersion()});
                } else {
                    db.execSQL("insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);", new Object[]{"", "", filter.getWordCount(), filter.isChecked() ? 0 : 1, filter.getLevel(), filter.getVersion()});
                }
                return true;
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
    }


    /**
     * Creates a category or revives a soft-deleted one with the same auth and name. The lookup and
     * the write run in one transaction. A revived category keeps its existing word table. A new
     * category gets the next num and a freshly created table named by category.getTableName().
     * Returns false for a null category, an empty name, or any SQL failure.
     */
    public static boolean saveCategory(CategoryInfo category) {
        if (category == null || StringTool.isEmpty(category.getName())) {
            return false;
        }
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                // Only a row with stat 3 of the same auth and name counts as a match, so an
                // existing live category of that name falls through to the insert branch.
                cursor = db.rawQuery("select * from categoery where auth=? and name = ? and stat =?",
                        new String[]{category.getUserId(), category.getName(), "3"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    // The value in column 1 is used as the categoryId that the following update
                    // matches on.
                    int num = cursor.getInt(1);
                    db.execSQL("update categoery set stat=? where auth=? and categoryId=?", new Object[]{0, category.getUserId(), num});
                } else {
                    DatabaseTool.closeCursor(cursor);
                    // The next num is max(num) + 1, the same numbering used for familiar rows; for
                    // example, a largest num of 12 gives 13.
                    cursor = db.rawQuery("select max(num) from categoery", null);
                    int num = 0;
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        num = cursor.getInt(0);
                    }
                    num += 1;
                    db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{num, category.getGroupId(), category.getName(),
                                    category.getUserId(), category.getVersion(), category.getUpdateTime(),
                                    category.getWordCount(), category.getNewCount(), category.getStatus(),
                                    category.getTableName()});
                    //创建本地表
                    db.execSQL("CREATE TABLE " + category.getTableName() + "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                // If the catch block returned before setTransactionSuccessful, ending the
                // transaction here rolls back both the category INSERT and the CREATE TABLE
                // together.
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Records a looked-up word in history and makes sure its text exists in memo_detail. An
     * existing history row gets status "0" and a fresh addtime instead of a second row. An
     * existing memo_detail row is never overwritten. Both steps share one transaction, and the
     * method returns false when anything throws, including a null item, because item is first used
     * inside the try block.
     */
    public static boolean saveMemoToHistory(MemoItem item) {
        Cursor cursor = null;
        boolean result = true;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                cursor = db.rawQuery("select * from history where uwid=?",
                        new String[]{item.getUwid()});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        db.execSQL("UPDATE history SET addtime=?,status=? WHERE uwid=?;",
                                new Object[]{System.currentTimeMillis(), "0", item.getUwid()});
                    } else {
                        db.execSQL("INSERT INTO history(word,uwid,status,addtime) VALUES(?,?,?,?)",
                                new Object[]{
                                        item.getKey(),
                                        item.getUwid(),
                                        "0",
                                        System.currentTimeMillis()
                                });
                    }
                }
                DatabaseTool.closeCursor(cursor);
                cursor = db.rawQuery("select * from memo_detail where uwid = ?",
                        new String[]{item.getUwid()});
                if (!DatabaseTool.hasRows(cursor)) {
                    db.execSQL("INSERT INTO memo_detail(uwid,key,data) VALUES(?,?,?);",
                            new Object[]{item.getUwid(), item.getKey(),
                                    item.getContent()});
                }
                DatabaseTool.closeCursor(cursor);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log(logTag, e);
                result = false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return result;
    }

    /**
     * Adds one memo to a category table and increments that category's addCount and count by one.
     * A row with stat 2 is revived to stat 0. Otherwise a new row is inserted with the item's
     * update time, type as stat and create time, and memo_detail is filled in if it is missing.
     * The counters belong to the category whose auth and categoryId come from the item. Returns
     * false for empty arguments or any SQL failure, which rolls the whole step back.
     */
    public static boolean saveMemoToTable(MemoItem item, String tableName) {
        if (StringTool.isEmpty(tableName) || item == null || StringTool.isEmpty(item.getUwid())) {
            return false;
        }
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                // Only a row with stat 2 is revived. If the uwid is already present with another
                // stat, the INSERT below breaks the primary key and throws, so the method rolls
                // back and returns false without touching the counters.
                cursor = db.rawQuery("select * from " + tableName + " where uwid = ? and stat = ?",
                        new String[]{item.getUwid(), "2"});
                if (DatabaseTool.hasRows(cursor)) {
                    db.execSQL("update " + tableName + " set stat=? where uwid = ?", new Object[]{"0", item.getUwid()});
                } else {
                    DatabaseTool.closeCursor(cursor);
                    db.execSQL("INSERT INTO " + tableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                            new Object[]{item.getUwid(), item.getUpdateTime(), item.getType(), item.getCreateTime()});
                    cursor = db.rawQuery("select * from memo_detail where uwid = ?",
                            new String[]{item.getUwid()});
                    if (!DatabaseTool.hasRows(cursor)) {
                        db.execSQL("INSERT INTO memo_detail(uwid,key,data) VALUES(?,?,?);",
                                new Object[]{item.getUwid(), item.getKey(),
                                        item.getContent()});
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                DatabaseTool.closeCursor(cursor);
                // This runs after both branches, so reviving a removed word and inserting a new
                // one both add 1 to addCount and count; for example, 4 and 10 become 5 and 11.
                cursor = db.rawQuery("select addCount,count from categoery where auth=? and categoryId=?",
                        new String[]{item.getUserId(), item.getCategoryId() + ""});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    int addCount = cursor.getInt(0) + 1;
                    int count = cursor.getInt(1) + 1;
                    db.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?",
                            new Object[]{addCount, count, item.getUserId(), item.getCategoryId()});
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.log(logTag, ex);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Returns true when the uwid has a row other than stat 2 in at least one category that
     * getUnfinishedCategoryMap checks. A query failure makes that map null, so it also gives false
     * here.
     */
    public static boolean existsCategoryMap(String uwid, String auth) {
        HashMap<Integer, String> categoriesMap = getUnfinishedCategoryMap(uwid, auth);
        if (categoriesMap == null) {
            return false;
        }
        return true;
    }


    /**
     * Adds one uwid to a category table by tableName. A null auth becomes "0"; an empty auth is
     * used as given. A row with stat 2 is revived to stat 0 with a new time. A row with any other
     * stat is left as it is. A missing row is inserted with stat 1, and then the addCount and
     * count of the auth's category with id 1000 are raised by one, whichever table was passed in.
     */
    public static boolean markUwidInTable(String wordId, String tableName, String auth) {
        if (StringTool.isEmpty(wordId)) return false;
        if (StringTool.isEmpty(tableName)) return false;
        if (auth == null) auth = "0";
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                cursor = db.rawQuery("select * from " + tableName + " where uwid = ?",
                        new String[]{wordId});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    // Column 2 is stat in the word-table layout created by saveCategory. Reviving
                    // a stat 2 row does not change the category counters; only a fresh insert
                    // does.
                    if ("2".equals(cursor.getString(2))) {
                        db.execSQL("update " + tableName + " set stat=?, time =? where uwid = ?",
                                new Object[]{"0", StringTool.getCurrentTime(), wordId});
                    }
                } else {
                    DatabaseTool.closeCursor(cursor);
                    db.execSQL("INSERT INTO " + tableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                            new Object[]{wordId, StringTool.getCurrentTime(), 1, StringTool.getCurrentTime()});
                    cursor = db.rawQuery("select addCount,count from categoery where auth=? and categoryId=?",
                            new String[]{auth, "1000"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        int addCount = cursor.getInt(0) + 1;
                        int count = cursor.getInt(1) + 1;
                        db.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?",
                                new Object[]{addCount, count, auth, "1000"});
                    }
                }
                DatabaseTool.closeCursor(cursor);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Sets a word's familiarity level directly. It returns false for an empty auth or uwid, for a
     * level outside 1 to 5, or for an SQL exception, and true in every other case, including when
     * nothing was written. It uses no transaction because each path issues at most one write after
     * its read.
     */
    public static boolean updateFamiliarStatus(String auth, String uwid, int level) {
        if (StringTool.isEmpty(auth)) return false;
        if (StringTool.isEmpty(uwid)) return false;
        if (level < 1 || level > 5) return false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        synchronized (SCB_LOCK)
        {
            try {
                db = openDatabase();
                cursor = db.rawQuery("select stat,level from familiar where auth=? and uwid = ?",
                        new String[]{auth, uwid});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    String stat = cursor.getString(0);
                    // For a row whose stat is "1", level 1 deletes the row and any other level
                    // updates it in place and keeps stat 1. For example, setting level 1 on such a
                    // row removes it, and setting level 4 just stores 4.
                    if ("1".equals(stat)) {
                        if (level == 1) {
                            db.execSQL("delete from familiar where uwid=? and auth=?;", new Object[]{uwid, auth});
                        } else {
                            db.execSQL("UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
                                    new Object[]{StringTool.getCurrentTime(), level, uwid, auth});
                        }
                    } else {
                        // A row with any other stat gets the new level and stat 2, as
                        // updateFamiliarLevel does for rows whose stat is not "1".
                        db.execSQL("UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
                                new Object[]{StringTool.getCurrentTime(), level, 2, uwid, auth});
                    }
                } else {
                    DatabaseTool.closeCursor(cursor);
                    // With no row and level 1 nothing is stored, because the readers here already
                    // treat a missing familiar row as level 1. Any higher level creates a row with
                    // num max + 1 and stat 1.
                    if (level != 1) {
                        int num = 0;
                        cursor = db.rawQuery("select max(num) from familiar",
                                null);
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToNext();
                            num = cursor.getInt(0);
                        }
                        db.execSQL("INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);",
                                new Object[]{num + 1, auth, uwid, StringTool.getCurrentTime(), level, 1});
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return true;
    }


    /**
     * Deletes a list of categories in one transaction. A category whose status is 1 loses both its
     * row and its table. Any other category is marked stat 3, and the words in its table are
     * removed word by word. getScore holds column 0 as read by listCategories, the num that the
     * statements here match on. Returns false for a null or empty list, or on failure, which rolls
     * back every category in the list.
     */
    public static boolean deleteCategories(List<CategoryInfo> categoryInfos) {
        if (categoryInfos == null || categoryInfos.size() == 0) {
            return false;
        }
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = StudyDao.openDatabase();
                db.beginTransaction();
                int categoryId = AppPreferences.getInstance().getDefaultCategoryId();
                CategoryInfo info;
                for (int i = 0; i < categoryInfos.size(); i++) {
                    info = categoryInfos.get(i);
                    // If one of the deleted categories is the saved default, the preference is set
                    // to -999999 so that it no longer names that category.
                    if (info.getGroupId() == categoryId) {
                        AppPreferences.getInstance().setDefaultCategoryId(-999999);
                    }
                    if (info.getStatus() == 1) {
                        db.execSQL("delete from categoery where num=?;", new Object[]{info.getScore()});
                        db.execSQL("drop table " + info.getTableName() + ";");
                    } else {
                        db.execSQL("UPDATE categoery SET time=?,stat=? where num=?;",
                                new Object[]{StringTool.getCurrentTime(), "3",
                                        info.getScore()});
                        //删除分类下单词
                        cursor = db.rawQuery("select uwid,stat from " + info.getTableName() + " where stat !=?",
                                new String[]{"2"});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            while (cursor.isAfterLast() == false) {
                                String uwid = cursor.getString(0);
                                int stat = cursor.getInt(1);
                                if (stat == 1) {
                                    db.execSQL("delete from " + info.getTableName() + " where uwid=?;", new Object[]{uwid});
                                } else {
                                    db.execSQL("UPDATE " + info.getTableName() + " SET time=?,stat=? where uwid=?;"
                                            , new Object[]{StringTool.getCurrentTime(), "2", uwid});
                                }
                                cursor.moveToNext();
                            }
                        }
                        DatabaseTool.closeCursor(cursor);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Moves memos from one category table to another in a single transaction. The source table
     * name comes from categoryData.getRemoteId(), and the source's count row is found with
     * categoryData's title as auth and position as categoryId. The target table and count row come
     * from categoryInfo. The method returns false when either list or category is missing, or when
     * any step fails, which rolls back every move.
     */
    public static boolean moveMemosBetweenCategories(List<MemoItem> memoItems, CategoryData categoryData, CategoryInfo categoryInfo) {
        if (memoItems != null && memoItems.size() != 0 && categoryData != null && categoryInfo != null) {
            Cursor cursor = null;
            synchronized (SCB_LOCK) {
                try {
                    SQLiteDatabase db = openDatabase();
                    db.beginTransaction();
                    MemoItem item;
                    for (int i = 0; i < memoItems.size(); i++) {
                        item = memoItems.get(i);
                        // The previous item's source-count cursor can still be open here, so it is
                        // closed before the variable is reused.
                        DatabaseTool.closeCursor(cursor);
                        cursor = db.rawQuery("select * from " + categoryInfo.getTableName() + " where uwid = ?",
                                new String[]{item.getUwid()});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            // In the target table, a row with stat 2 is revived to stat 0 and the
                            // target count rises by one. A row with any other stat is left alone
                            // and the count is not changed. A missing uwid is inserted with stat 1
                            // and the count rises by one.
                            if (cursor.getInt(2) == 2) {
                                //成功插入数据到新目录
                                db.execSQL("update " + categoryInfo.getTableName() + " SET time=?,stat=? where uwid=?;", new Object[]{StringTool.getCurrentTime(), 0, item.getUwid()});
                                DatabaseTool.closeCursor(cursor);
                                cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                                        new String[]{categoryInfo.getUserId(), categoryInfo.getGroupId() + ""});
                                if (DatabaseTool.hasRows(cursor)) {
                                    cursor.moveToFirst();
                                    int count = cursor.getInt(0) + 1;
                                    db.execSQL("update categoery set count=? where auth=? and categoryId=?",
                                            new Object[]{count, categoryInfo.getUserId(), categoryInfo.getGroupId()});
                                }
                            }
                        } else {
                            DatabaseTool.closeCursor(cursor);
                            db.execSQL("INSERT INTO " + categoryInfo.getTableName() + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);", new Object[]{item.getUwid(), StringTool.getCurrentTime(), 1, StringTool.getCurrentTime()});
                            cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                                    new String[]{categoryInfo.getUserId(), categoryInfo.getGroupId() + ""});
                            if (DatabaseTool.hasRows(cursor)) {
                                cursor.moveToFirst();
                                int count = cursor.getInt(0) + 1;
                                db.execSQL("update categoery set count=? where auth=? and categoryId=?",
                                        new Object[]{count, categoryInfo.getUserId(), categoryInfo.getGroupId()});
                            }
                        }
                        DatabaseTool.closeCursor(cursor);
                        //插入成功。删除老的数据
                        if (item.getType() == 1) {
                            db.execSQL("delete from " + categoryData.getRemoteId() + " where uwid=?;",
                                    new Object[]{item.getUwid()});
                        } else {
                            db.execSQL("UPDATE " + categoryData.getRemoteId() + " SET time=?,stat=? where uwid=?;",
                                    new Object[]{StringTool.getCurrentTime(), 2, item.getUwid()});
                        }
                        cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                                new String[]{categoryData.getTitle(), categoryData.getPosition() + ""});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            int count = cursor.getInt(0);
                            if (count > 0) {
                                count = count - 1;
                            }
                            db.execSQL("update categoery set count=? where auth=? and categoryId=?",
                                    new Object[]{count, categoryData.getTitle(), categoryData.getPosition()});
                            cursor.close();
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.log(logTag, e);
                    return false;
                } finally {
                    DatabaseTool.closeCursor(cursor);
                    endTransaction();
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Removes memos from one table in a single transaction. A memo of type 1 is deleted and any
     * other memo is marked stat 2. Each item then decrements the count of the category named by
     * its own userId and categoryId, without going below 0; for example, three items from a
     * category with count 2 leave it at 0. Returns false for empty input or on failure, which
     * rolls back the whole batch.
     */
    public static boolean deleteMemosFromTable(List<MemoItem> list, String tableName) {
        if (list == null || list.size() == 0) return false;
        if (tableName == null || tableName.length() == 0) return false;
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                for (int i = 0; i < list.size(); i++) {
                    MemoItem item = list.get(i);
                    if (item.getType() == 1) {
                        db.execSQL("delete from " + tableName + " where uwid=?;", new Object[]{item.getUwid()});
                    } else {
                        db.execSQL("UPDATE " + tableName + " SET time=?,stat=? where uwid=?;",
                                new Object[]{StringTool.getCurrentTime(), "2", item.getUwid()});
                    }
                    cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                            new String[]{item.getUserId(), item.getCategoryId() + ""});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            count = count - 1;
                        }
                        db.execSQL("update categoery set count=? where auth=? and categoryId=?",
                                new Object[]{count, item.getUserId(), item.getCategoryId()});
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.log(logTag, ex);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
            return true;
        }
    }


    /**
     * Batch form of markUwidInTable with the same per-word rules, all inside one transaction. A
     * null auth becomes "0", while an empty auth is used as it is. Only newly inserted words raise
     * the addCount and count of the auth's category with id 1000; for example, adding three words
     * of which one is new and one is at stat 2 raises both counters by one.
     */
    public static boolean addMemosToTable(List<MemoItem> list, String tableName, String auth) {
        if (list == null || list.size() == 0) return false;
        if (tableName == null || tableName.length() == 0) return false;
        Cursor cursor = null;
        if (auth == null) auth = "0";
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                for (MemoItem item : list) {
                    cursor = db.rawQuery("select * from " + tableName + " where uwid = ?",
                            new String[]{item.getUwid()});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        String stat = cursor.getString(2);
                        if ("2".equals(stat)) {
                            db.execSQL("update " + tableName + " set stat=?, time =? where uwid = ?", new Object[]{"0", StringTool.getCurrentTime(), item.getUwid()});
                        }
                    } else {
                        DatabaseTool.closeCursor(cursor);
                        db.execSQL("INSERT INTO " + tableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);", new Object[]{item.getUwid(), StringTool.getCurrentTime(), 1, StringTool.getCurrentTime()});
                        cursor = db.rawQuery("select addCount,count from categoery where auth=? and categoryId=?",
                                new String[]{auth, "1000"});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            int addCount = cursor.getInt(0) + 1;
                            int count = cursor.getInt(1) + 1;
                            db.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?", new Object[]{addCount, count, auth, "1000"});
                        }
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.log(logTag, ex);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Moves the guest's ("0") plan_review_progress rows to userAuth, one uwid and day at a time.
     * It takes no lock and starts no transaction; here it runs inside transferGuestCategoriesById,
     * under the lock and transaction held by transferGuestData. Returns false when userAuth is
     * empty, when the guest has no progress rows, or on an exception.
     */
    public static boolean transferGuestProgress(SQLiteDatabase db, String userAuth) {
        if (StringTool.isEmpty(userAuth)) return false;
        Cursor guestCursor = null;
        Cursor userCursor = null;
        try {
            guestCursor = db.rawQuery("select uwid, day, update_time from plan_review_progress where auth=?",
                    new String[]{"0"});
            if (DatabaseTool.hasRows(guestCursor)) {
                guestCursor.moveToFirst();
                while (guestCursor.isAfterLast() == false) {
                    String uwid = guestCursor.getString(0);
                    String day = guestCursor.getString(1);
                    long updateTimeOfGuest = guestCursor.getLong(2);
                    //判断当前用户是否也有日期相同的记录
                    userCursor = db.rawQuery("select update_time from plan_review_progress where auth=? and uwid=? and day=?",
                            new String[]{userAuth, uwid, day});
                    if (DatabaseTool.hasRows(userCursor)) {
                        userCursor.moveToFirst();
                        long updateTimeOfUser = userCursor.getLong(0);
                        // When both accounts have a row for the same uwid and day, the guest row
                        // wins only if its update_time is strictly later. For example, a guest
                        // time of 500 against a user time of 400 deletes the user row and hands
                        // the guest row to userAuth, while equal times keep the user row and
                        // delete the guest row.
                        if (updateTimeOfGuest > updateTimeOfUser) {
                            //使用游客时间
                            db.execSQL("delete from plan_review_progress where auth=? and uwid=? and day=?",
                                    new String[]{userAuth, uwid, day});
                            db.execSQL("update plan_review_progress set auth=? where auth=? and uwid=? and day=?",
                                    new Object[]{userAuth, "0", uwid, day});
                        } else {
                            //使用用户时间
                            db.execSQL("delete from plan_review_progress where auth=? and uwid=? and day=?",
                                    new String[]{"0", uwid, day});
                        }
                    } else {
                        // Without a matching user row, the guest row is simply reassigned to
                        // userAuth, keeping its status, day and sync fields.
                        db.execSQL("update plan_review_progress set auth=? where auth=? and uwid=? and day=?",
                                new Object[]{userAuth, "0", uwid, day});
                    }
                    DatabaseTool.closeCursor(userCursor);
                    guestCursor.moveToNext();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.log(logTag, e);
            return false;
        } finally {
            DatabaseTool.closeCursor(guestCursor);
            DatabaseTool.closeCursor(userCursor);
        }
        return true;
    }


    /**
     * Turns the due uwids from listUwidsToReviewInPlanByTime into WordListItems through
     * findMemoByUwid. The result is null when that list is null. An entry is null for any uwid
     * without a memo_detail row, because findMemoByUwid returns null then. Each lookup takes
     * SCB_LOCK on its own, so the list is not read as one snapshot.
     */
    public static List<WordListItem> listNeededToReviewMemos(String auth, long timeInSeconds) {
        List<WordListItem> memoList = null;
        List<String> uwidList = listUwidsToReviewInPlanByTime(auth, timeInSeconds);
        if (uwidList != null) {
            memoList = new ArrayList<WordListItem>();
            for (String uwid : uwidList) {
                memoList.add(findMemoByUwid(uwid));
            }
            uwidList.clear();
        }
        return memoList;
    }

    /**
     * Groups an already ordered list by the upper-cased first character of each key. Groups appear
     * in the order their first member appears, and the HashMap is used only for lookup. For keys
     * "apple", "Ant" and "bee", the output is a header "A ( 2 )", apple, Ant, a header "B ( 1 )",
     * bee. An empty key would make substring throw; loadMemosInCategory passes none, because it
     * turns a blank key into a single space.
     */
    public static List<MemoItem> groupByFirstLetter(List<MemoItem> list) {
        HashMap<String, List<MemoItem>> groupMap = new HashMap<String, List<MemoItem>>();
        List<String> first = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            MemoItem item = list.get(i);
            String key = item.getKey().substring(0, 1);
            key = key.toUpperCase();
            List<MemoItem> temp = groupMap.get(key);

            if (temp == null) {
                temp = new ArrayList<MemoItem>();
                temp.add(item);
                groupMap.put(key, temp);
                first.add(key);
            } else {
                temp.add(item);
            }
        }
        List<MemoItem> grouped = new ArrayList<MemoItem>();
        for (String key : first) {
            List<MemoItem> temp = groupMap.get(key);
            if (temp != null && temp.size() > 0) {
                //插入一条
                MemoItem memoItem = new MemoItem();
                memoItem.setHeader(true);
                memoItem.setLabel(key + " ( " + temp.size() + " )");
                grouped.add(memoItem);
                grouped.addAll(temp);
            }
        }
        return grouped;
    }


    /**
     * Returns the version stored in syncTime for this auth. It falls back to "0" when auth is
     * empty, when there is no row, when the stored value is empty, or when the query throws;
     * updateSyncTime writes 0 into new rows.
     */
    public static String getSyncVersion(String auth) {
        String version = "0";
        if (!StringTool.isEmpty(auth)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = openDatabase();
                    cursor = db.rawQuery("select version from syncTime where auth = ?",
                            new String[]{auth});
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            version = cursor.getString(0);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
                if (StringTool.isEmpty(version)) {
                    version = "0";
                }
            }
        }
        return version;
    }


    /**
     * Maps categoryId to name for each of the auth's categories that still holds the uwid in a row
     * other than stat 2. Only categories with stat other than 3 and an id outside 0 to 3000000 are
     * checked, the same set as listCategories(auth, false, false). The map is null when the word
     * is in none of them or when anything throws, so callers cannot tell the two apart.
     */
    public static HashMap<Integer, String> getUnfinishedCategoryMap(String uwid, String auth) {
        HashMap<Integer, String> categoryMap = null;
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                cursor = db.rawQuery("select * from categoery where auth=? and stat!=? and (categoryId > ? or categoryId < ?) order by categoryId desc",
                        new String[]{auth, "3", "3000000", "0"});
                List<CategoryInfo> category = null;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    CategoryInfo item;
                    while (cursor.isAfterLast() == false) {
                        item = new CategoryInfo();
                        item.setScore(cursor.getInt(0));
                        item.setGroupId(cursor.getInt(1));
                        item.setName(cursor.getString(2));
                        item.setUserId(cursor.getString(3));
                        item.setVersion(cursor.getString(4));
                        item.setUpdateTime(cursor.getLong(5));
                        item.setWordCount(cursor.getInt(6));
                        item.setNewCount(cursor.getInt(7));
                        item.setStatus(cursor.getInt(8));
                        item.setTableName(cursor.getString(9));
                        if (category == null) {
                            category = new ArrayList<CategoryInfo>();
                        }
                        category.add(item);
                        cursor.moveToNext();
                    }
                }
                DatabaseTool.closeCursor(cursor);
                if (category != null && category.size() > 0) {
                    CategoryInfo info;
                    for (int i = 0; i < category.size(); i++) {
                        info = category.get(i);
                        // One query runs per category table. The first match creates the map, so a
                        // uwid found in two categories gives two entries.
                        cursor = db.rawQuery("select * from " + info.getTableName() + " where uwid = ? and stat != ?",
                                new String[]{uwid, "2"});
                        if (cursor != null && cursor.getCount() > 0) {
                            if (categoryMap == null) {
                                categoryMap = new HashMap<Integer, String>();
                            }
                            categoryMap.put(info.getGroupId(), info.getName());
                        }
                        DatabaseTool.closeCursor(cursor);
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
                categoryMap = null;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return categoryMap;
    }


    /**
     * Closes the cached connection under the lock and clears the field, so the next openDatabase
     * call opens a fresh handle instead of using a closed one.
     */
    public static void closeDatabase() {
        synchronized (SCB_LOCK) {
            if (database != null) {
                database.close();
            }
            database = null;
        }
    }


    /**
     * Records one review answer for the current server day. rightValue 1 is a right answer.
     * Returns false for an empty uwid or an SQL failure, and an empty auth is stored as guest "0".
     * The steps run under the lock but without a transaction.
     */
    public static boolean reviewWordWithTime(String auth, String uwid, int rightValue) {
        if (uwid == null || uwid.length() == 0) {
            return false;
        }
        String userAuth;
        if (auth != null && auth.length() != 0) {
            userAuth = auth;
        } else {
            userAuth = "0";
        }
        // Server time is used, not the device clock, so the day number matches the one the count
        // and list methods compute from their timeInSeconds arguments.
        long time = TimeUtil.getServerTimeSeconds();
        int day = DateTool.daysSince2013(time);
        Logger.log(logTag, "reviewWordWithTime:day = " + day);
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                cursor = db.rawQuery("select status from plan_review_progress where auth=? and uwid=? and day=?;",
                        new String[]{userAuth, uwid, String.valueOf(day)});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    // Only a row still at status "2" from an earlier wrong answer changes. A row
                    // at status "1" or "3" is left as it is, so later answers on the same day
                    // change nothing.
                    if ("2".equals(cursor.getString(0))) {
                        String status = "2";
                        // A right answer after a wrong one moves status to "3" and refreshes the
                        // familiar time without raising the level, because isForward is false. A
                        // repeated wrong answer keeps "2". Either way update_time is refreshed and
                        // is_sync is reset to "0", so getUnsyncedProgressMap picks the row up
                        // again.
                        if (rightValue == 1) {
                            updateFamiliarLevel(db, userAuth, uwid, rightValue, time, false);
                            status = "3";
                        }
                        db.execSQL("UPDATE plan_review_progress SET update_time=?,is_sync=?,status=? where uwid=? and auth=? and day=?;",
                                new Object[]{time, "0", status, uwid, userAuth, day});
                    }
                } else {
                    DatabaseTool.closeCursor(cursor);
                    // The first answer of the day stores status "1" when right and "2" when wrong.
                    // updateFamiliarLevel then runs with isForward true, so a right answer lifts
                    // level 2 to 3, and a word with no familiar row gets one at level 2 when right
                    // or level 1 when wrong.
                    String status = rightValue == 1 ? "1" : "2";
                    db.execSQL("INSERT INTO plan_review_progress(auth,uwid,day,status,is_sync,update_time) VALUES(?,?,?,?,?,?);",
                            new Object[]{userAuth, uwid, day, status, "0", time});
                    updateFamiliarLevel(db, userAuth, uwid, rightValue, time, true);
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return true;
        }
    }


    /**
     * Removes one uwid from a category table, but only if it has a row other than stat 2. A stat 1
     * row is deleted and any other row is marked stat 2 with a new time. Either way the count of
     * the auth's category with id 1000 drops by one, not below 0, whichever table was named. With
     * no live row, nothing changes and the method still returns true.
     */
    public static boolean removeUwidFromTable(String uwid, String tableName, String auth) {
        if (StringTool.isEmpty(uwid) || StringTool.isEmpty(tableName) || StringTool.isEmpty(auth)) {
            return false;
        }
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                cursor = db.rawQuery("select * from " + tableName + " where uwid = ? and stat != ?",
                        new String[]{uwid, "2"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    if ("1".equals(cursor.getString(2))) {
                        db.execSQL("delete from " + tableName + " where uwid=?;", new Object[]{uwid});
                    } else {
                        db.execSQL("UPDATE " + tableName + " SET time=?,stat=? where uwid=?;",
                                new Object[]{StringTool.getCurrentTime(), "2", uwid});
                    }
                    DatabaseTool.closeCursor(cursor);
                    cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                            new String[]{auth, "1000"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        int count = cursor.getInt(0);
                        db.execSQL("update categoery set count=? where auth=? and categoryId=?",
                                new Object[]{count > 0 ? count - 1 : count, auth, "1000"});
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Merges each guest category whose id lies outside 0 to 3000000 into the signed-in account. It
     * has no lock or transaction of its own and relies on transferGuestData for both. Returns true
     * when the guest has no such categories, and false on any exception, which makes the caller
     * roll everything back.
     */
    private static boolean transferGuestCategories(SQLiteDatabase db, String userAuth) {
        Cursor guestCursor = null;
        Cursor userCursor = null;
        Cursor wordCursor = null;
        try {
            guestCursor = db.rawQuery("select num,name,tableName,addCount from categoery where auth=? and (categoryId>? or categoryId<?)",
                    new String[]{"0", "3000000", "0"});
            if (!DatabaseTool.hasRows(guestCursor)) {
                return true;
            }
            guestCursor.moveToFirst();
            while (guestCursor.isAfterLast() == false) {
                int guestNum = guestCursor.getInt(0);
                String name = guestCursor.getString(1);
                String guestTable = guestCursor.getString(2);
                int guestAddCount = guestCursor.getInt(3);
                //查找当前用户同名的分类
                userCursor = db.rawQuery("select num,tableName,stat,addCount from categoery where auth=? and name=? and (categoryId>? or categoryId<?)",
                        new String[]{userAuth, name, "3000000", "1000"});
                if (DatabaseTool.hasRows(userCursor)) {
                    userCursor.moveToFirst();
                    int userNum = userCursor.getInt(0);
                    String userTable = userCursor.getString(1);
                    int userStat = userCursor.getInt(2);
                    int addCount = guestAddCount + userCursor.getInt(3);
                    // addCount becomes the sum of both sides; for example, a guest addCount of 3
                    // and a user addCount of 5 give 8. A user category at stat 3 is also brought
                    // back with stat 2 and a fresh time.
                    if (userStat == 3) {
                        db.execSQL("update categoery set stat=?,time=?,addCount=? where num=?",
                                new Object[]{2, StringTool.getCurrentTime(), addCount, userNum});
                    } else {
                        db.execSQL("update categoery set addCount=? where num=?",
                                new Object[]{addCount, userNum});
                    }
                    DatabaseTool.closeCursor(userCursor);
                    //把游客分类的单词合并到用户分类
                    userCursor = db.rawQuery("select * from " + guestTable, null);
                    if (DatabaseTool.hasRows(userCursor)) {
                        userCursor.moveToFirst();
                        while (userCursor.isAfterLast() == false) {
                            String uwid = userCursor.getString(0);
                            long time = userCursor.getLong(1);
                            long createTime = userCursor.getLong(3);
                            int stat = userCursor.getInt(2);
                            wordCursor = db.rawQuery("select stat from " + userTable + " where uwid=?",
                                    new String[]{uwid});
                            // For a word both tables hold, the guest's time and crt_time are
                            // copied into the user row. The user's stat is kept, except that 2
                            // becomes 0 so the word is live again. A word only the guest has is
                            // copied with its own stat.
                            if (DatabaseTool.hasRows(wordCursor)) {
                                wordCursor.moveToFirst();
                                int userWordStat = wordCursor.getInt(0);
                                if (userWordStat == 2) {
                                    userWordStat = 0;
                                }
                                db.execSQL("update " + userTable + " set time=?,crt_time=?,stat=? where uwid=?",
                                        new Object[]{time, createTime, userWordStat, uwid});
                            } else {
                                db.execSQL("insert into " + userTable + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                                        new Object[]{uwid, time, stat, createTime});
                            }
                            DatabaseTool.closeCursor(wordCursor);
                            userCursor.moveToNext();
                        }
                    }
                    // Once its words are merged, the guest category row is deleted and its table
                    // dropped, so nothing is left under auth "0" for that name.
                    db.execSQL("delete from categoery where num=?", new Object[]{guestNum});
                    db.execSQL("drop table " + guestTable + ";");
                    DatabaseTool.closeCursor(userCursor);
                    // count is recomputed from the merged table instead of added, so shared words
                    // are not counted twice. For example, 4 guest words and 6 live user words with
                    // 2 in common give 8.
                    userCursor = db.rawQuery("select count(uwid) from " + userTable + " where stat !=?",
                            new String[]{"2"});
                    if (DatabaseTool.hasRows(userCursor)) {
                        userCursor.moveToFirst();
                        int count = userCursor.getInt(0);
                        if (count >= 0) {
                            db.execSQL("update categoery set count=? where num=?",
                                    new Object[]{count, userNum});
                        }
                    }
                } else {
                    // With no matching user category, the guest category and its table are simply
                    // reassigned to userAuth, unchanged.
                    db.execSQL("update categoery set auth=? where num=?",
                            new Object[]{userAuth, guestNum});
                }
                DatabaseTool.closeCursor(userCursor);
                guestCursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.log(logTag, e);
            return false;
        } finally {
            DatabaseTool.closeCursor(guestCursor);
            DatabaseTool.closeCursor(userCursor);
            DatabaseTool.closeCursor(wordCursor);
        }
        return true;
    }


    /**
     * Returns the uwids of memo_detail rows whose key or data is empty; only uwid is filled in on
     * each item. The result is null when no row qualifies, when the table is empty, or when the
     * query throws.
     */
    public static List<MemoItem> listMemosMissingDetail() {
        List<MemoItem> items = null;
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                cursor = openDatabase().rawQuery("select uwid,key,data from memo_detail", null);
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    List<MemoItem> found = null;
                    while (cursor.isAfterLast() == false) {
                        String key = cursor.getString(1);
                        String data = cursor.getString(2);
                        if (StringTool.isEmpty(key) || StringTool.isEmpty(data)) {
                            MemoItem item = new MemoItem();
                            item.setUwid(cursor.getString(0));
                            if (found == null) {
                                found = new ArrayList<MemoItem>();
                            }
                            found.add(item);
                        }
                        cursor.moveToNext();
                    }
                    items = found;
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return items;
    }


    /**
     * Lists the uwids in the auth's plan table that are due on the day containing timeInSeconds
     * and not yet answered right that day. The plan table is the table of the auth's category with
     * id 1000 and stat other than 3. The result is null when there is no such category or when the
     * queries throw, and an empty list when nothing is due.
     */
    public static List<String> listUwidsToReviewInPlanByTime(String auth, long timeInSeconds) {
        List<String> uwidList = null;
        if (StringTool.isEmpty(auth)) auth = "0";
        int day = DateTool.daysSince2013(timeInSeconds);
        Logger.log(logTag, "uwidListOfNeededToReviewInPlanByTime:day = " + day);
        synchronized (SCB_LOCK) {
            Cursor cursorCategory = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                //先找分类
                cursorCategory = db.rawQuery("select tableName from categoery where categoryId=? and auth=? and stat!=?",
                        new String[]{"1000", auth, "3"});
                if (DatabaseTool.hasRows(cursorCategory)) {
                    cursorCategory.moveToFirst();
                    String tableName = cursorCategory.getString(0);
                    DatabaseTool.closeCursor(cursorCategory);
                    //已复习的单词
                    cursor = db.rawQuery("SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day=? and (status = ? or status = ?)",
                            new String[]{auth, String.valueOf(day), "1", "3"});
                    HashSet<String> listReviewedTable = null;
                    if (DatabaseTool.hasRows(cursor)) {
                        listReviewedTable = new HashSet<String>();
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            listReviewedTable.add(cursor.getString(0));
                            cursor.moveToNext();
                        }
                    }
                    DatabaseTool.closeCursor(cursor);

                    // A word is due when it has no familiar row, when its level is 1, or when the
                    // days elapsed since its familiar time reach its level and its level is not 5;
                    // SQL's AND binds tighter than OR, so the level 5 test attaches only to the
                    // elapsed-days condition. Rows with stat 2 are excluded. For example, a
                    // familiar time of 8,640,000 seconds (day 100) at level 3 becomes due at
                    // 8,899,200 seconds (day 103), because 103 - 100 = 3 >= 3. The placeholder
                    // names are replaced with the real table names, and timeInSeconds is written
                    // into the SQL text.
                    cursor = db.rawQuery(("SELECT plan_table.uwid FROM plan_table " +
                            "LEFT JOIN familiar_table ON familiar_table.auth = ?" +
                            " AND plan_table.uwid = familiar_table.uwid " +
                            "WHERE (" +
                            "((familiar_table.level is NULL) " +
                            "OR (familiar_table.level = 1) " +
                            "OR  ((" + timeInSeconds + "/ 86400 - familiar_table.time/ 86400) >= familiar_table.level) " +
                            "AND familiar_table.level != 5 )" +
                            " AND plan_table.stat!=2)").replaceAll("plan_table", tableName).replaceAll("familiar_table", "familiar"), new String[]{auth});

                    // An empty cursor still creates the list, so the caller gets an empty list,
                    // not null.
                    if (cursor != null) {
                        uwidList = new ArrayList<String>();
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            String uwid = cursor.getString(0);
                            // Words answered right today are skipped here, not in SQL, using the
                            // set built above.
                            if (listReviewedTable != null && listReviewedTable.contains(uwid)) {
                                //已经复习过，跳过
                            } else {
                                uwidList.add(uwid);
                            }
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursorCategory);
                DatabaseTool.closeCursor(cursor);
            }
        }
        return uwidList;
    }


    /**
     * Groups an already ordered list by familiarity level, not by category, in first-appearance
     * order. A header item is placed before each group; for example, four level 2 items produce
     * the header "2 ( 4 )".
     */
    public static List<MemoItem> groupByCategoryId(List<MemoItem> list) {
        HashMap<String, List<MemoItem>> groupMap = new HashMap<String, List<MemoItem>>();
        List<String> first = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            MemoItem item = list.get(i);
            String key = String.valueOf(item.getFamiliarity());
            List<MemoItem> temp = groupMap.get(key);
            if (temp == null) {
                temp = new ArrayList<MemoItem>();
                temp.add(item);
                groupMap.put(key, temp);
                first.add(key);
            } else {
                temp.add(item);
            }
        }
        List<MemoItem> grouped = new ArrayList<MemoItem>();
        for (String key : first) {
            List<MemoItem> temp = groupMap.get(key);
            if (temp != null && temp.size() > 0) {
                //插入一条
                MemoItem memoItem = new MemoItem();
                memoItem.setHeader(true);
                memoItem.setLabel(key + " ( " + temp.size() + " )");
                grouped.add(memoItem);
                grouped.addAll(temp);
            }
        }
        return grouped;
    }


    /**
     * Writes the current SyncDataParser time into syncTime for auth. It updates an existing row
     * and otherwise inserts one with version 0. Returns false only when the SQL throws.
     */
    public static boolean updateSyncTime(String auth) {
        boolean result = true;
        Cursor cursor = null;
        synchronized (SCB_LOCK) {
            try {
                SQLiteDatabase db = openDatabase();
                cursor = db.rawQuery("select * from syncTime where auth=?", new String[]{auth});
                if (DatabaseTool.hasRows(cursor)) {
                    db.execSQL("update syncTime set time=? where auth = ? ",
                            new Object[]{SyncDataParser.getCurrentTime(), auth});
                } else {
                    db.execSQL("insert into syncTime(auth,time,version) values(?,?,?);",
                            new Object[]{auth, SyncDataParser.getCurrentTime(), 0});
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
                result = false;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return result;
    }


    /**
     * Returns true when the table has a row for the uwid whose stat is not 2. It returns false for
     * empty arguments, for no row, or for a failed query.
     */
    public static boolean containsUwid(String tableName, String uwid) {
        if (!StringTool.isEmpty(tableName) && !StringTool.isEmpty(uwid)) {
            Cursor cursor = null;
            synchronized (SCB_LOCK) {
                try {
                    cursor = openDatabase().rawQuery("select * from " + tableName + " where uwid = ? and stat != ?",
                            new String[]{uwid, "2"});
                    if (cursor != null && cursor.getCount() > 0) {
                        return true;
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return false;
    }


    /**
     * Merges each guest category whose id lies between 1000 and 3000000 inclusive. Category 1000
     * gets the full word merge used for named categories. Any other id in the range merges only
     * the category row and then moves the guest's plan_review_progress rows. It runs under
     * transferGuestData's lock and transaction, and returns true when the guest has nothing in
     * this range.
     */
    private static boolean transferGuestCategoriesById(SQLiteDatabase db, String userAuth) {
        Cursor guestCursor = null;
        Cursor userCursor = null;
        Cursor wordCursor = null;
        try {
            guestCursor = db.rawQuery("select num,name,tableName,addCount,categoryId from categoery where auth=? and (categoryId <=? and categoryId >= ?)",
                    new String[]{"0", "3000000", "1000"});
            if (!DatabaseTool.hasRows(guestCursor)) {
                return true;
            }
            guestCursor.moveToFirst();
            while (guestCursor.isAfterLast() == false) {
                int guestNum = guestCursor.getInt(0);
                String guestTable = guestCursor.getString(2);
                int guestAddCount = guestCursor.getInt(3);
                String categoryId = guestCursor.getString(4);
                // The guest category with id 1000 is merged into the user's category with the same
                // id by the same rules as transferGuestCategories: addCount is summed, a stat 3
                // category is revived with stat 2, words are merged, the guest table is dropped
                // and count is recomputed.
                if ("1000".equals(categoryId)) {
                    userCursor = db.rawQuery("select num,tableName,stat,addCount,categoryId from categoery where auth=? and categoryId = ?",
                            new String[]{userAuth, categoryId});
                    if (DatabaseTool.hasRows(userCursor)) {
                        userCursor.moveToFirst();
                        int userNum = userCursor.getInt(0);
                        String userTable = userCursor.getString(1);
                        int userStat = userCursor.getInt(2);
                        int addCount = guestAddCount + userCursor.getInt(3);
                        if (userStat == 3) {
                            db.execSQL("update categoery set stat=?,time=?,addCount=? where num=?",
                                    new Object[]{2, StringTool.getCurrentTime(), addCount, userNum});
                        } else {
                            db.execSQL("update categoery set addCount=? where num=?",
                                    new Object[]{addCount, userNum});
                        }
                        DatabaseTool.closeCursor(userCursor);
                        //把游客分类的单词合并到用户分类
                        userCursor = db.rawQuery("select * from " + guestTable, null);
                        if (DatabaseTool.hasRows(userCursor)) {
                            userCursor.moveToFirst();
                            while (userCursor.isAfterLast() == false) {
                                String uwid = userCursor.getString(0);
                                long time = userCursor.getLong(1);
                                long createTime = userCursor.getLong(3);
                                int stat = userCursor.getInt(2);
                                wordCursor = db.rawQuery("select stat from " + userTable + " where uwid=?",
                                        new String[]{uwid});
                                if (DatabaseTool.hasRows(wordCursor)) {
                                    wordCursor.moveToFirst();
                                    int userWordStat = wordCursor.getInt(0);
                                    if (userWordStat == 2) {
                                        userWordStat = 0;
                                    }
                                    db.execSQL("update " + userTable + " set time=?,crt_time=?,stat=? where uwid=?",
                                            new Object[]{time, createTime, userWordStat, uwid});
                                } else {
                                    db.execSQL("insert into " + userTable + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                                            new Object[]{uwid, time, stat, createTime});
                                }
                                DatabaseTool.closeCursor(wordCursor);
                                userCursor.moveToNext();
                            }
                        }
                        db.execSQL("delete from categoery where num=?",
                                new Object[]{guestNum});
                        db.execSQL("drop table " + guestTable + ";");
                        DatabaseTool.closeCursor(userCursor);
                        userCursor = db.rawQuery("select count(uwid) from " + userTable + " where stat !=?",
                                new String[]{"2"});
                        if (DatabaseTool.hasRows(userCursor)) {
                            userCursor.moveToFirst();
                            int count = userCursor.getInt(0);
                            if (count >= 0) {
                                db.execSQL("update categoery set count=? where num=?",
                                        new Object[]{count, userNum});
                            }
                        }
                    } else {
                        db.execSQL("update categoery set auth=? where num=?",
                                new Object[]{userAuth, guestNum});
                    }
                    DatabaseTool.closeCursor(userCursor);
                } else {
                    // For any other id, a user category with the same id is revived from stat 3 to
                    // stat 2 and the guest row is deleted; without one, the guest row is
                    // reassigned. No word table is merged here.
                    userCursor = db.rawQuery("select num,stat from categoery where auth=? and categoryId = ?",
                            new String[]{userAuth, categoryId});
                    if (DatabaseTool.hasRows(userCursor)) {
                        userCursor.moveToFirst();
                        int userNum = userCursor.getInt(0);
                        if (userCursor.getInt(1) == 3) {
                            db.execSQL("update categoery set stat=?,time=? where num=?",
                                    new Object[]{2, StringTool.getCurrentTime(), userNum});
                        }
                        DatabaseTool.closeCursor(userCursor);
                        db.execSQL("delete from categoery where num=?",
                                new Object[]{guestNum});
                    } else {
                        db.execSQL("update categoery set auth=? where num=?",
                                new Object[]{userAuth, guestNum});
                    }
                    // The first call moves or deletes every guest progress row, so a later call
                    // for another category finds none and returns false; that result is not
                    // checked here.
                    transferGuestProgress(db, userAuth);
                    DatabaseTool.closeCursor(userCursor);
                }
                guestCursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.log(logTag, e);
            return false;
        } finally {
            DatabaseTool.closeCursor(guestCursor);
            DatabaseTool.closeCursor(userCursor);
            DatabaseTool.closeCursor(wordCursor);
        }
        return true;
    }


    /**
     * Counts the distinct uwids that have a progress row on the given day for auth, whatever their
     * status, so right and wrong answers both count. Returns 0 when there are no rows or the query
     * fails.
     */
    public static int countReviewedInProgressByTime(String auth, long timeInSeconds) {
        Cursor cursor = null;
        if (StringTool.isEmpty(auth)) auth = "0";
        int day = DateTool.daysSince2013(timeInSeconds);
        Logger.log(logTag, "numberOfHasReviewedInProgressByTime:day = " + day);
        int count;
        synchronized (SCB_LOCK) {
            try {
                cursor = openDatabase().rawQuery("SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ?",
                        new String[]{auth, String.valueOf(day)});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                } else {
                    count = 0;
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
                count = 0;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return count;
    }


    /**
     * Lists the guest account's ("0") categories whose id lies outside 0 to 3000000, newest id
     * first, including rows at stat 3. The columns are read in the same positions as
     * listCategories. Returns null when there are none or on error.
     */
    public static List<CategoryInfo> listAllCategories() {
        List<CategoryInfo> items = null;
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                cursor = db.rawQuery("select * from categoery where auth=? and (categoryId>? or categoryId<?) order by categoryId desc",
                        new String[]{"0", "3000000", "0"});
                //利用游标遍历所有数据对象
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    CategoryInfo item;
                    while (cursor.isAfterLast() == false) {
                        item = new CategoryInfo();
                        item.setScore(cursor.getInt(0));
                        item.setGroupId(cursor.getInt(1));
                        item.setName(cursor.getString(2));
                        item.setUserId(cursor.getString(3));
                        item.setVersion(cursor.getString(4));
                        item.setUpdateTime(cursor.getLong(5));
                        item.setWordCount(cursor.getInt(6));
                        item.setNewCount(cursor.getInt(7));
                        item.setStatus(cursor.getInt(8));
                        item.setTableName(cursor.getString(9));
                        if (items == null) {
                            items = new ArrayList<CategoryInfo>();
                        }
                        items.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
                items = null;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return items;
    }


    /**
     * Returns every row of the table whose stat is not 0, so both stat 1 and stat 2 rows are
     * included, with uwid, time and stat filled in as uwid, update time and type. Returns null for
     * an empty table name, no rows, or an error.
     */
    public static List<MemoItem> listChangedMemosInTable(String tableName) {
        List<MemoItem> items = null;
        if (!StringTool.isEmpty(tableName)) {
            Cursor cursor = null;
            try {
                cursor = openDatabase().rawQuery("select * from " + tableName + " where stat !=?", new String[]{"0"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        MemoItem item = new MemoItem();
                        item.setUwid(cursor.getString(0));
                        item.setUpdateTime(cursor.getLong(1));
                        item.setType(cursor.getInt(2));
                        if (items == null) {
                            items = new ArrayList<MemoItem>();
                        }
                        items.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
                items = null;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return items;
    }

    /**
     * Groups an already ordered list by the formatted creation date, in first-appearance order.
     * createTime is in seconds and is multiplied by 1000 before formatting. Each group gets a
     * header labelled with the date string and its size.
     */
    public static List<MemoItem> groupByDate(List<MemoItem> list) {
        HashMap<String, List<MemoItem>> groupMap = new HashMap<String, List<MemoItem>>();
        List<String> first = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            MemoItem item = list.get(i);
            String key = TimeUtil.formatDate(item.getCreateTime() * 1000L, null);
            List<MemoItem> temp = groupMap.get(key);
            if (temp == null) {
                temp = new ArrayList<MemoItem>();
                temp.add(item);
                groupMap.put(key, temp);
                first.add(key);
            } else {
                temp.add(item);
            }
        }
        List<MemoItem> grouped = new ArrayList<MemoItem>();
        for (String key : first) {
            List<MemoItem> temp = groupMap.get(key);
            if (temp != null && temp.size() > 0) {
                //插入一条
                MemoItem memoItem = new MemoItem();
                memoItem.setHeader(true);
                memoItem.setLabel(key + " ( " + temp.size() + " )");
                grouped.add(memoItem);
                grouped.addAll(temp);
            }
        }
        return grouped;
    }


    /**
     * Returns true when auth already has a category of this name with stat other than 3 and an id
     * outside 0 to 3000000. It returns false for empty arguments, no match, or a query failure.
     */
    public static boolean existsCategoryByName(String auth, String name) {
        if (!StringTool.isEmpty(auth) && !StringTool.isEmpty(name)) {
            Cursor cursor = null;
            synchronized (SCB_LOCK) {
                try {
                    cursor = openDatabase().rawQuery("select * from categoery where auth=? and name = ? and stat !=? and (categoryId > ? or categoryId < ?)", new String[]{auth, name, "3", "3000000", "0"});
                    if (DatabaseTool.hasRows(cursor)) {
                        return true;
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return false;
    }


    /**
     * Finds the auth's category with the given id and stat other than 3, reading the columns in
     * the same positions as listCategories. Returns null for empty arguments, no row, or an
     * exception.
     */
    public static CategoryInfo findCategory(String auth, String categoryId) {
        CategoryInfo item = null;
        if (!StringTool.isEmpty(auth) && !StringTool.isEmpty(categoryId)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = openDatabase();
                    cursor = db.rawQuery("select * from categoery where auth=? and categoryId=? and stat !=?", new String[]{auth, categoryId, "3"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        CategoryInfo item2 = new CategoryInfo();
                        item2.setScore(cursor.getInt(0));
                        item2.setGroupId(cursor.getInt(1));
                        item2.setName(cursor.getString(2));
                        item2.setUserId(cursor.getString(3));
                        item2.setVersion(cursor.getString(4));
                        item2.setUpdateTime(cursor.getLong(5));
                        item2.setWordCount(cursor.getInt(6));
                        item2.setNewCount(cursor.getInt(7));
                        item2.setStatus(cursor.getInt(8));
                        item2.setTableName(cursor.getString(9));
                        item = item2;
                    }
                } catch (Exception ex) {
                    Logger.log(logTag, ex);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return item;
    }


    /**
     * Returns every row of the table, including stat 2 rows, with uwid, time and stat filled in.
     * Returns null when the name is empty, the table has no rows, or the query throws.
     */
    public static List<MemoItem> listAllMemosInTable(String tableName) {
        List<MemoItem> items = null;
        if (!StringTool.isEmpty(tableName)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    cursor = openDatabase().rawQuery("select * from " + tableName, null);
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        List<MemoItem> found = null;
                        while (cursor.isAfterLast() == false) {
                            MemoItem item = new MemoItem();
                            item.setUwid(cursor.getString(0));
                            item.setUpdateTime(cursor.getLong(1));
                            item.setType(cursor.getInt(2));
                            if (found == null) {
                                found = new ArrayList<MemoItem>();
                            }
                            found.add(item);
                            cursor.moveToNext();
                        }
                        items = found;
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return items;
    }

    /**
     * Counts the uwids with a progress row on the given day for auth by familiarity level. Index 0
     * holds level 1 and index 4 holds level 5. A uwid without a familiar row counts as level 1.
     * For example, familiar levels 1, 1 and 3 plus one word without a row give [3, 0, 1, 0, 0]. An
     * empty auth is treated as "0".
     */
    public static List<Integer> countFamiliarInProgressByTime(String auth, long timeInSeconds) {
        Cursor cursor = null;
        Cursor cursorp = null;
        List<Integer> numbers = new ArrayList<Integer>(5);
        numbers.add(0);
        numbers.add(0);
        numbers.add(0);
        numbers.add(0);
        numbers.add(0);
        if (StringTool.isEmpty(auth)) auth = "0";
        int day = DateTool.daysSince2013(timeInSeconds);
        Logger.log(logTag, "numberListOfFamiliarInProgressByTime:day = " + day);
        synchronized (SCB_LOCK) {
            SQLiteDatabase db = null;
            try {
                db = openDatabase();
                int index;
                cursorp = db.rawQuery("SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day =?;",
                        new String[]{auth, String.valueOf(day)});
                if (DatabaseTool.hasRows(cursorp)) {
                    cursorp.moveToFirst();
                    while (cursorp.isAfterLast() == false) {
                        String uwid = cursorp.getString(0);
                        int cursorLevel = 1;
                        cursor = db.rawQuery("SELECT level FROM familiar where uwid = ? and auth=?;", new String[]{uwid,
                                auth});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            cursorLevel = cursor.getInt(0);
                            index = cursorLevel - 1;
                        } else {
                            index = 0;
                        }
                        // A stored level outside 1 to 5 makes the index fall outside the list,
                        // which throws; the catch logs it, and the counts gathered before that
                        // word are returned.
                        numbers.set(index, numbers.get(index) + 1);
                        DatabaseTool.closeCursor(cursor);
                        cursorp.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursorp);
            }
        }
        return numbers;
    }


    /**
     * Sets every history row to status "1" with a fresh addtime. listPendingHistoryMemos reads
     * only status "0", so after this call it returns an empty list until new words are saved.
     */
    public static boolean markAllHistoryItemsStatus() {
        synchronized (SCB_LOCK) {
            try {
                openDatabase().execSQL("UPDATE history SET addtime=?,status=?;",
                        new Object[]{System.currentTimeMillis(), "1"});
                return true;
            } catch (Exception e) {
                Logger.log(logTag, e);
            }
            return false;
        }
    }


    /**
     * Returns every uwid in history as a set. An empty table gives an empty set, and an exception
     * before the set is created gives null.
     */
    public static Set<String> listHistoryWords() {
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            Set<String> words = null;
            try {
                //获取所有的单词
                cursor = openDatabase().rawQuery("select uwid from history", new String[]{});
                if (cursor != null) {
                    words = new HashSet<String>();
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        words.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Logger.log(logTag, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return words;
        }
    }

    /**
     * Merges the guest's ("0") familiar rows into userAuth in one transaction. The transaction
     * starts only when guest rows exist. Returns true only when that transaction completes, so an
     * empty userAuth, no guest rows, or an error all give false.
     */
    public static boolean transferGuestFamiliars(String userAuth) {
        Cursor guestCursor = null;
        Cursor userCursor = null;
        boolean result = false;
        if (!StringTool.isEmpty(userAuth)) {
            synchronized (SCB_LOCK) {
                try {
                    SQLiteDatabase db = openDatabase();
                    guestCursor = db.rawQuery("select num,uwid,level from familiar where auth=?",
                            new String[]{"0"});
                    if (DatabaseTool.hasRows(guestCursor)) {
                        db.beginTransaction();
                        guestCursor.moveToFirst();
                        while (guestCursor.isAfterLast() == false) {
                            int guestNum = guestCursor.getInt(0);
                            String uwid = guestCursor.getString(1);
                            int guestLevel = guestCursor.getInt(2);
                            //判断当前用户是否也有
                            userCursor = db.rawQuery("select num,level,stat from familiar where auth=? and uwid=?",
                                    new String[]{userAuth, uwid});
                            if (DatabaseTool.hasRows(userCursor)) {
                                userCursor.moveToFirst();
                                int userNum = userCursor.getInt(0);
                                int userLevel = userCursor.getInt(1);
                                int userStat = userCursor.getInt(2);
                                // When both accounts have a row for the uwid and the levels
                                // differ, the guest's level replaces the user's. The user row
                                // keeps stat 1 if it had it and otherwise gets stat 2. For
                                // example, a guest at level 4 and a user at level 2 with stat 0
                                // leave the user row at level 4 with stat 2. The guest row is
                                // deleted in either case.
                                if (guestLevel != userLevel) {
                                    int stat = 2;
                                    if (userStat == 1) {
                                        stat = 1;
                                    }
                                    db.execSQL("update familiar set level=?,stat=?,time=? where num=?",
                                            new Object[]{guestLevel, stat, StringTool.getCurrentTime(), userNum});
                                }
                                //两个都有，删除游客数据
                                db.execSQL("delete from familiar where num=?",
                                        new Object[]{guestNum});
                            } else {
                                //用户没有，修改当前记录为用户所有
                                db.execSQL("update familiar set auth=? where num=?",
                                        new Object[]{userAuth, guestNum});
                            }
                            DatabaseTool.closeCursor(userCursor);
                            guestCursor.moveToNext();
                        }
                        db.setTransactionSuccessful();
                        result = true;
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(guestCursor);
                    DatabaseTool.closeCursor(userCursor);
                    endTransaction();
                }
            }
        }
        return result;
    }


    /**
     * Clears the pending changes of a category table in one transaction. Rows with stat 1 are
     * deleted, and rows with stat 0 become stat 2 with a fresh time, so the rows left all have
     * stat 2. Returns false for empty arguments or on failure, which undoes both statements.
     */
    public static boolean resetTableStatus(String tableName, String auth) {
        if (StringTool.isEmpty(tableName) || StringTool.isEmpty(auth)) {
            return false;
        }
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                db.execSQL("delete from " + tableName + " where stat = ?", new Object[]{"1"});
                db.execSQL("UPDATE " + tableName + " SET time=?,stat=? where stat = ?", new Object[]{StringTool.getCurrentTime(), "2", "0"});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Builds one string per uwid from the progress rows of tableName for auth whose is_sync is
     * "0". Each string is the newest update_time, a '|', and then one comma-separated code per
     * row, newest row first. The map is null for empty arguments, for no unsynced rows, or when an
     * exception occurs before it is assigned.
     */
    public static HashMap<String, String> getUnsyncedProgressMap(String tableName, String auth) {
        HashMap<String, String> progressMap = null;
        if (!StringTool.isEmpty(tableName) && !StringTool.isEmpty(auth)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                Cursor uwidCursor = null;
                try {
                    SQLiteDatabase db = openDatabase();
                    uwidCursor = db.rawQuery("select uwid from " + tableName
                            + " where auth = ? and is_sync = ? group by uwid", new String[]{auth, "0"});
                    if (DatabaseTool.hasRows(uwidCursor)) {
                        HashMap<String, String> uwidProgress = new HashMap<String, String>();
                        StringBuffer sb = new StringBuffer();
                        uwidCursor.moveToFirst();
                        cursor = null;
                        while (uwidCursor.isAfterLast() == false) {
                            String uwid = uwidCursor.getString(0);
                            cursor = db.rawQuery("select uwid,day,status,update_time from " + tableName
                                    + " where auth = ? and uwid = ? and is_sync = ? order by update_time desc",
                                    new String[]{auth, uwid, "0"});
                            if (DatabaseTool.hasRows(cursor)) {
                                cursor.moveToFirst();
                                while (cursor.isAfterLast() == false) {
                                    int day = cursor.getInt(1);
                                    int status = cursor.getInt(2);
                                    //开头写入最新的更新时间
                                    if (sb.length() == 0) {
                                        // The rows are ordered by update_time descending, so the
                                        // first row of each uwid supplies the newest time for the
                                        // prefix.
                                        sb.append(cursor.getString(3)).append("|");
                                    }
                                    //日期左移3位后与状态合成一个数
                                    sb.append((day << 3) + status).append(",");
                                    cursor.moveToNext();
                                }
                                if (sb.length() > 0) {
                                    sb = sb.deleteCharAt(sb.length() - 1);
                                    uwidProgress.put(uwid, sb.toString());
                                    // The buffer is emptied after each uwid so the next uwid
                                    // starts its own prefix.
                                    sb = sb.delete(0, sb.length());
                                }
                            }
                            DatabaseTool.closeCursor(cursor);
                            uwidCursor.moveToNext();
                        }
                        DatabaseTool.closeCursor(uwidCursor);
                        progressMap = uwidProgress;
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    DatabaseTool.closeCursor(uwidCursor);
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return progressMap;
    }


    /**
     * Returns the memo_detail rows of every uwid listed in history. History entries without a
     * detail row are left out, and the result is null when nothing matches or the query fails.
     */
    public static List<MemoItem> listHistoryMemoDetails() {
        List<MemoItem> items = null;
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                cursor = openDatabase().rawQuery("select uwid,key,data from memo_detail as detail where detail.uwid in (select uwid from history)",
                        new String[]{});
                if (DatabaseTool.hasRows(cursor)) {
                    items = new ArrayList<MemoItem>();
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        MemoItem item = new MemoItem();
                        item.setUwid(cursor.getString(0));//uwid
                        item.setKey(cursor.getString(1));//key
                        item.setContent(cursor.getString(2)); //data
                        items.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return items;
    }

    /**
     * Moves all guest category data to userAuth inside one transaction and one hold on the lock:
     * categories matched by name first, then the fixed id range together with the progress rows.
     * If either step returns false or throws, the method returns before setTransactionSuccessful,
     * and endTransaction in finally rolls back both steps.
     */
    public static boolean transferGuestData(String userAuth) {
        if (StringTool.isEmpty(userAuth)) {
            return false;
        }
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                db.beginTransaction();
                //先处理分类所有的数据
                if (!transferGuestCategories(db, userAuth)) {
                    return false;
                }
                if (!transferGuestCategoriesById(db, userAuth)) {
                    return false;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.log(logTag, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursor);
                endTransaction();
            }
        }
        return true;
    }


    /**
     * Deletes the filter stored under the same keys that saveCategoryFilter uses: type, auth and
     * categoryId for type 1, and type alone for other types. Returns false for a null filter or an
     * SQL exception, and true otherwise, even if no row matched.
     */
    public static boolean deleteCategoryFilter(CategoryData filter) {
        boolean result = false;
        if (filter != null) {
            synchronized (SCB_LOCK) {
                try {
                    SQLiteDatabase db = openDatabase();
                    if (filter.getVersion() == 1) {
                        db.execSQL("delete from category_filter_new where type=? and auth=? and categoryId=?",
                                new Object[]{filter.getVersion(), filter.getTitle(), filter.getPosition()});
                    } else {
                        db.execSQL("delete from category_filter_new where type=?",
                                new Object[]{filter.getVersion()});
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e);
                    return result;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the history words still at status "0", newest addtime first, each built from its
     * memo_detail row. The phonetic and audio key are filled in from MemoDetailParser's result
     * when it is not null. Words without a detail row are skipped. The result is never null: no
     * pending words or an error give an empty or partial list.
     */
    public static List<WordHistoryItem> listPendingHistoryMemos() {
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            List<WordHistoryItem> historyList = new ArrayList<WordHistoryItem>();
            try {
                SQLiteDatabase db = openDatabase();
                cursor = db.rawQuery("select uwid from history where status=? order by addtime DESC", new String[]{"0"});
                List<String> uwidList = null;
                if (DatabaseTool.hasRows(cursor)) {
                    uwidList = new ArrayList<String>();
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        uwidList.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
                DatabaseTool.closeCursor(cursor);
                if (!StringTool.isEmptyList(uwidList)) {
                    historyList = new ArrayList<WordHistoryItem>();
                    for (String uwid : uwidList) {
                        if (StringTool.isEmpty(uwid)) {
                            continue;
                        }
                        cursor = db.rawQuery("select uwid,key,data from memo_detail where uwid = ?", new String[]{uwid});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            while (cursor.isAfterLast() == false) {
                                WordHistoryItem item = new WordHistoryItem();
                                item.setUwid(cursor.getString(0));
                                item.setKey(cursor.getString(1));
                                MemoDetail memoDetail = MemoDetailParser.parse(cursor.getString(2));
                                if (memoDetail != null) {
                                    item.setPhonetic(memoDetail.getPhonetic());
                                    item.setPronunciation(memoDetail.getAudioKey());
                                }
                                item.setSelected(false);
                                historyList.add(item);
                                cursor.moveToNext();
                            }
                        }
                        DatabaseTool.closeCursor(cursor);
                    }
                }
            } catch (Exception ex) {
                Logger.log(logTag, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return historyList;
        }
    }

    /**
     * Lists the memo text of every word in the auth's categories whose id lies outside 0 to
     * 3000000. With an empty auth, the helper binds "0" as auth and the clause has no stat test,
     * so guest categories at stat 3 are also read. With a non-empty auth, categories at stat 3 are
     * excluded.
     */
    public static List<MemoItem> listCategoryMemos(String auth) {
        String whereClause = " where (categoryId>? or categoryId<?) and auth=? order by categoryId desc";
        if (!StringTool.isEmpty(auth)) {
            whereClause = " where (categoryId>? or categoryId<?) and auth=? and stat!=? order by categoryId desc";
        }
        return listMemosInCategories(auth, whereClause);
    }

    /**
     * The argument array must match the placeholders of whereClause: three values for the clause
     * used with an empty auth and four for the clause with the stat test. Categories are visited
     * newest id first, and a uwid present in several category tables appears once per table.
     * Returns an empty list, never null, when nothing is found or on error.
     */
    private static List<MemoItem> listMemosInCategories(String auth, String whereClause) {
        List<MemoItem> memos = new ArrayList<MemoItem>();
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            try {
                List<String> categoryTablenames = new ArrayList<String>();
                SQLiteDatabase db = openDatabase();
                if (StringTool.isEmpty(auth)) {
                    cursor = db.rawQuery("select tableName from categoery" + whereClause,
                            new String[]{"3000000", "0", "0"});
                } else {
                    cursor = db.rawQuery("select tableName from categoery" + whereClause,
                            new String[]{"3000000", "0", String.valueOf(auth), "3"});
                }
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        categoryTablenames.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
                DatabaseTool.closeCursor(cursor);
                for (int i = 0; i < categoryTablenames.size(); i++) {
                    String tablename = categoryTablenames.get(i);
                    if (tablename == null) {
                        continue;
                    }
                    cursor = db.rawQuery("select uwid,key,data from memo_detail as detail where detail.uwid in (select uwid from " + tablename + " where stat != ?)", new String[]{"2"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            MemoItem item = new MemoItem();
                            item.setUwid(cursor.getString(0));//uwid
                            item.setKey(cursor.getString(1));//key
                            item.setContent(cursor.getString(2)); //data
                            memos.add(item);
                            cursor.moveToNext();
                        }
                    }
                    DatabaseTool.closeCursor(cursor);
                }
            } catch (Exception ex) {
                Logger.log(logTag, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return memos;
        }
    }


    /**
     * Returns the memo_detail rows for the words in the auth's category with id 1000 and stat
     * other than 3, leaving out stat 2 rows. An empty auth means "0". The list is empty when that
     * category is missing, when no word has detail, or on error.
     */
    public static List<MemoItem> listMemosInCategoryTable(String auth) {
        List<MemoItem> memos = new ArrayList<MemoItem>();
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            String tablename = null;
            try {
                if (StringTool.isEmpty(auth)) {
                    auth = "0";
                }
                SQLiteDatabase db = openDatabase();
                //先从分类里面找到对应的标识
                cursor = db.rawQuery("select tableName from categoery where categoryId=? and auth=? and stat!=?",
                        new String[]{"1000", String.valueOf(auth), "3"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    tablename = cursor.getString(0);
                }
                DatabaseTool.closeCursor(cursor);
                if (tablename != null) {
                    cursor = db.rawQuery("select uwid,key,data from memo_detail as detail where detail.uwid in (select uwid from " + tablename + " where stat != ?)", new String[]{"2"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            MemoItem item = new MemoItem();
                            item.setUwid(cursor.getString(0));//uwid
                            item.setKey(cursor.getString(1));//key
                            item.setContent(cursor.getString(2)); //data
                            memos.add(item);
                            cursor.moveToNext();
                        }
                    }
                    DatabaseTool.closeCursor(cursor);
                }
            } catch (Exception ex) {
                Logger.log(logTag, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return memos;
        }
    }


    /**
     * Ends the transaction on the cached handle if one is open. Ending it without a prior
     * setTransactionSuccessful rolls the work back, and the inTransaction check makes calling this
     * from a finally block harmless when no transaction was started.
     */
    private static void endTransaction() {
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }


    /**
     * Turns a value into an SQL string literal by doubling each single quote; for example, it's
     * becomes 'it''s'. A null value becomes the literal 'null' through String.valueOf.
     */
    private static String quoteLiteral(String value) {
        String text = String.valueOf(value);
        return "'" + text.replace("'", "''") + "'";
    }


    /**
     * Returns the uwids of the auth's category with id 1000, leaving out stat 2 rows. An empty
     * auth means "0", and the set is empty when the category is missing or a query fails.
     */
    public static Set<String> listUwidsInCategoryTable(String auth) {
        Set<String> memos = new HashSet<String>();
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            String tablename = null;
            try {
                if (StringTool.isEmpty(auth)) {
                    auth = "0";
                }
                SQLiteDatabase db = openDatabase();
                //先从分类里面找到对应的标识
                cursor = db.rawQuery("select tableName from categoery where categoryId=? and auth=? and stat!=?",
                        new String[]{"1000", String.valueOf(auth), "3"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    tablename = cursor.getString(0);
                }
                DatabaseTool.closeCursor(cursor);
                if (tablename != null) {
                    cursor = db.rawQuery("select uwid from " + tablename + " where stat != ?", new String[]{"2"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            memos.add(cursor.getString(0));
                            cursor.moveToNext();
                        }
                    }
                    DatabaseTool.closeCursor(cursor);
                }
            } catch (Exception ex) {
                Logger.log(logTag, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return memos;
        }
    }


    /**
     * Counts the rows of the auth's category with id 1000 whose stat is not 2. Returns 0 when the
     * category is missing, its table is empty, or a query throws.
     */
    public static int countUnfinishedInCategoryTable(String auth) {
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            String tablename = null;
            try {
                int memos = 0;
                if (StringTool.isEmpty(auth)) {
                    auth = "0";
                }
                SQLiteDatabase db = openDatabase();
                //先从分类里面找到对应的标识
                cursor = db.rawQuery("select tableName from categoery where categoryId=? and auth=? and stat!=?",
                        new String[]{"1000", auth, "3"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    tablename = cursor.getString(0);
                }
                DatabaseTool.closeCursor(cursor);
                if (tablename != null) {
                    cursor = db.rawQuery("select count(*) from " + tablename + " where stat != ?", new String[]{"2"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        memos = cursor.getInt(0);
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                return memos;
            } catch (Exception ex) {
                Logger.log(logTag, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return 0;
        }
    }


    /**
     * Maps each uwid of auth to its familiar level, with an empty auth meaning "0". Rows with a
     * null uwid are skipped. The map is null when there are no rows or the query fails.
     */
    public static Map<String, Integer> getFamiliarLevels(String auth) {
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            Map<String, Integer> levelMap = null;
            try {
                if (StringTool.isEmpty(auth)) {
                    auth = "0";
                }
                cursor = openDatabase().rawQuery("select uwid,level from familiar where auth=?;", new String[]{auth});
                if (DatabaseTool.hasRows(cursor)) {
                    levelMap = new HashMap<String, Integer>();
                    cursor.moveToFirst();
                    String uwid;
                    while (cursor.isAfterLast() == false) {
                        uwid = cursor.getString(0);
                        if (uwid != null) {
                            levelMap.put(uwid, cursor.getInt(1));
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return levelMap;
        }
    }


    /**
     * Counts the distinct days on which auth has any progress row, so several reviews on one day
     * count once. Returns 0 on error.
     */
    public static int countReviewedDays(String auth) {
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            if (StringTool.isEmpty(auth)) {
                auth = "0";
            }
            int reviewedDays = 0;
            try {
                cursor = openDatabase().rawQuery("SELECT COUNT(DISTINCT day) FROM plan_review_progress where auth = ?",
                        new String[]{auth});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    reviewedDays = cursor.getInt(0);
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return reviewedDays;
        }
    }

    /**
     * Returns true when the auth's plan table, the table of its category with id 1000, holds no
     * word whose stat is not 2 and whose level is below 5 or missing. For example, three live
     * words at levels 5, 5 and 2 give a count of 1 and false. The count stays 0, and the result
     * true, when the category is missing or a query throws.
     */
    public static boolean hasNoUnfinishedPlan(String auth) {
        synchronized (SCB_LOCK) {
            Cursor cursor = null;
            String tablename = null;
            boolean result = false;
            int unfinishedCount = 0;
            if (StringTool.isEmpty(auth)) {
                auth = "0";
            }
            try {
                SQLiteDatabase db = openDatabase();
//先从分类里面找到对应的标识
                cursor = db.rawQuery("SELECT tableName FROM categoery WHERE categoryId=? and auth=? and stat!=?",
                        new String[]{"1000", auth, "3"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    tablename = cursor.getString(0);
                }
                DatabaseTool.closeCursor(cursor);
                if (tablename != null) {
                    cursor = db.rawQuery(("SELECT COUNT(plan_table.uwid) FROM plan_table LEFT JOIN familiar_table " +
                                    "ON plan_table.uwid=familiar_table.uwid AND familiar_table.auth = ? " +
                                    "WHERE plan_table.stat != ? AND (familiar_table.level != 5 or familiar_table.level is NULL)")
                            .replace("plan_table", tablename)
                            .replace("familiar_table", "familiar"), new String[]{auth, "2"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        unfinishedCount = cursor.getInt(0);
                    }
                    DatabaseTool.closeCursor(cursor);
                }
            } catch (Exception ex) {
                Logger.log(logTag, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            if (unfinishedCount == 0) {
                result = true;
            }
            return result;
        }
    }


    /**
     * Counts, by familiarity level, every uwid that has any progress row for auth on any day.
     * Index 0 holds level 1, and a uwid without a familiar row counts as level 1. As in
     * countFamiliarInProgressByTime, a stored level outside 1 to 5 throws, and the counts gathered
     * so far are returned.
     */
    public static List<Integer> countFamiliarLevelsInProgress(String auth) {
        Cursor cursor = null;
        Cursor cursorp = null;
        List<Integer> numbers = new ArrayList<Integer>(5);
        numbers.add(0);
        numbers.add(0);
        numbers.add(0);
        numbers.add(0);
        numbers.add(0);
        if (StringTool.isEmpty(auth)) auth = "0";
        synchronized (SCB_LOCK) {
            SQLiteDatabase db = null;
            try {
                db = openDatabase();
                cursorp = db.rawQuery("SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
                        new String[]{auth});
                int index;
                if (DatabaseTool.hasRows(cursorp)) {
                    cursorp.moveToFirst();
                    while (cursorp.isAfterLast() == false) {
                        String uwid = cursorp.getString(0);
                        int cursorLevel = 1;

                        cursor = db.rawQuery("SELECT level FROM familiar where uwid = ? and auth =?;",
                                new String[]{uwid, String.valueOf(auth)});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            cursorLevel = cursor.getInt(0);
                            index = cursorLevel - 1;
                        } else {
                            index = 0;
                        }
                        numbers.set(index, numbers.get(index) + 1);
                        DatabaseTool.closeCursor(cursor);
                        cursorp.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursorp);
            }
        }
        return numbers;
    }

    /**
     * Counts the distinct uwids that have any progress row for auth, with an empty auth meaning
     * "0". Returns 0 on error.
     */
    public static int countReviewedUwids(String auth) {
        Cursor cursor = null;
        int count;
        if (StringTool.isEmpty(auth)) auth = "0";
        synchronized (SCB_LOCK) {
            count = 0;
            try {
                SQLiteDatabase db = openDatabase();
                cursor = db.rawQuery("SELECT COUNT(DISTINCT uwid) FROM plan_review_progress WHERE auth = ?;",
                        new String[]{auth});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
                DatabaseTool.closeCursor(cursor);
            } catch (Exception e) {
                Logger.log(logTag, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return count;
    }

    /**
     * Returns the distinct uwids that have any progress row for auth. The set is null when there
     * are none or when the query throws.
     */
    public static Set<String> listReviewedUwids(String auth) {
        if (StringTool.isEmpty(auth)) auth = "0";
        synchronized (SCB_LOCK) {
            Set<String> uwidSet = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                cursor = db.rawQuery("SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
                        new String[]{String.valueOf(auth)});
                if (DatabaseTool.hasRows(cursor)) {
                    uwidSet = new HashSet<String>();
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        String uwid = cursor.getString(0);
                        uwidSet.add(uwid);
                        cursor.moveToNext();
                    }
                }
                DatabaseTool.closeCursor(cursor);
            } catch (Exception e) {
                Logger.log(logTag, e);
                uwidSet = null;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return uwidSet;
        }
    }


    /**
     * Makes sure auth has its two fixed categories, within one transaction: the category with id
     * 1000 and the category whose id comes from the progress-table preference. Each is revived
     * from stat 3 to stat 0 if needed, or created with the next num and stat 1 if missing. Errors
     * are only logged, and the transaction rolls back. Nothing happens for an empty auth.
     */
    public static void ensureDefaultCategories(String auth) {
        Cursor cursor = null;
        if (!StringTool.isEmpty(auth)) {
            synchronized (SCB_LOCK) {
                try {
                    SQLiteDatabase db = openDatabase();
                    db.beginTransaction();
                    //先处理生词复习计划的分类
                    cursor = db.rawQuery("select num,stat,tableName from categoery where auth=? and categoryId=?",
                            new String[]{auth, String.valueOf(1000)});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        String stat = cursor.getString(1);
                        if ("3".equals(stat)) {
                            //已删除，恢复
                            int num = cursor.getInt(0);
                            // Reviving category 1000 also brings back its words at stat 2 by
                            // setting them to stat 0, so the plan shows its old words again.
                            db.execSQL("update categoery set stat=? where num=?",
                                    new Object[]{0, num});
                            //恢复关联表中已删除的单词
                            db.execSQL("update " + cursor.getString(2) + " set stat=? where stat=?"
                                    , new Object[]{"0", "2"});
                        }
                    } else {
                        DatabaseTool.closeCursor(cursor);
                        //不存在，插入
                        int num = 0;
                        cursor = db.rawQuery("select max(num) from categoery",
                                null);
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToNext();
                            num = cursor.getInt(0);
                        }
                        num += 1;
                        DatabaseTool.closeCursor(cursor);
                        // The new word table's name is "scb" followed by the current time in
                        // milliseconds, so each new category 1000 gets a table name that has not
                        // been used before.
                        String tablename = "scb" + System.currentTimeMillis();
                        db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",
                                new Object[]{num, "1000", "生词复习计划",
                                        auth, "0", TimeUtil.getServerTimeSeconds(),
                                        0, 0, 1, tablename});
                        //创建本地表
                        db.execSQL("CREATE TABLE " + tablename + "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");
                    }
                    DatabaseTool.closeCursor(cursor);
                    //再处理生词复习进度的分类
                    String progressTableId = AppPreferences.getInstance().getProgressTableId();
                    cursor = db.rawQuery("select num,stat from categoery where auth=? and categoryId=?",
                            new String[]{auth, progressTableId});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        String stat = cursor.getString(1);
                        if ("3".equals(stat)) {
                            //已删除，恢复
                            int num = cursor.getInt(0);
                            db.execSQL("update categoery set stat=? where num=?",
                                    new Object[]{0, num});
                        }
                    } else {
                        DatabaseTool.closeCursor(cursor);
                        //不存在，插入
                        int num = 0;
                        cursor = db.rawQuery("select max(num) from categoery",
                                null);
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToNext();
                            num = cursor.getInt(0);
                        }
                        num += 1;
                        DatabaseTool.closeCursor(cursor);
                        db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",
                                new Object[]{num, progressTableId, "生词复习进度",
                                        auth, "0", TimeUtil.getServerTimeSeconds(),
                                        0, 0, 1, "plan_review_progress"});
                    }
                    DatabaseTool.closeCursor(cursor);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.log(logTag, e);
                } finally {
                    endTransaction();
                    DatabaseTool.closeCursor(cursor);
                }
            }

        }
    }


    /**
     * Builds a WordListItem around the memo_detail row of one uwid. Returns null for an empty
     * uwid, a missing row, or a query failure.
     */
    public static WordListItem findMemoByUwid(String uwid) {
        WordListItem item = null;
        if (!StringTool.isEmpty(uwid)) {
            synchronized (SCB_LOCK) {
                Cursor cursor = null;
                try {
                    cursor = openDatabase().rawQuery("select uwid,key,data from memo_detail where uwid=?",
                            new String[]{uwid});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        MemoItem memoItem = new MemoItem();
                        memoItem.setUwid(cursor.getString(0));
                        memoItem.setKey(cursor.getString(1));
                        memoItem.setContent(cursor.getString(2));
                        WordListItem item2 = new WordListItem(uwid);
                        item2.setMemo(memoItem);
                        item = item2;
                    }
                } catch (Exception ex) {
                    Logger.log(logTag, ex);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }
            }
        }
        return item;
    }

    /**
     * Looks the word up through DictionaryManager and saves the resulting memo entry through
     * saveMemoToHistory, returning that result. Returns false when the word is not found.
     */
    public static boolean addDictionaryWordToHistory(String word){
        WordInfo wordInfo= DictionaryManager.getInstance().find(word);
        if(wordInfo!=null){
            return StudyDao.saveMemoToHistory(wordInfo.resolveMemoEntry());
        }
        return false;
    }

    /**
     * Sets one history row to status "1" with a fresh addtime, which removes it from
     * listPendingHistoryMemos. An empty or null uwid returns true without touching the database,
     * and false comes back only when the update throws.
     */
    public static boolean markHistoryItemStatus(String uwid){
        if(uwid==null||uwid.length()==0) return true;
        synchronized (SCB_LOCK)
        {
            try {
                SQLiteDatabase db=openDatabase();
                db.execSQL("UPDATE history SET addtime=?,status=? WHERE uwid=?;",
                        new Object[]{System.currentTimeMillis(),"1",uwid});
                return true;
            } catch (Exception e) {
                Logger.log(logTag,e);
            }
            return false;
        }
    }

    /**
     * Returns true when history has at least one row for the uwid. The ordering in the query does
     * not affect the result. Returns false for an empty uwid, no row, or an error.
     */
    public static boolean existsInHistory(String uwid){
        if(StringTool.isEmpty(uwid)) return false;
        Cursor cursor=null;
        synchronized (SCB_LOCK)
        {
            try {
                SQLiteDatabase db=openDatabase();
                cursor=db.rawQuery("select uwid from history where uwid=? order by addtime DESC",
                        new String[]{uwid});
                if(DatabaseTool.hasRows(cursor)){
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger.log(logTag,e);
            }
            finally {
                DatabaseTool.closeCursor(cursor);
            }
            return false;
        }
    }


    /**
     * Returns true when a history row stores exactly this word text in its word column. Returns
     * false for an empty word, no match, or an error.
     */
    public static boolean existsHistoryWord(String word){
        if(StringTool.isEmpty(word)) return false;
        Cursor cursor=null;
        synchronized (SCB_LOCK)
        {
            try {
                cursor=StudyDao.openDatabase().rawQuery("select * from history where word=?",new String[]{word});
                if(DatabaseTool.hasRows(cursor)){
                    return true;
                }
            } catch (Exception e) {
                Logger.log(logTag,e);
            } finally{
                DatabaseTool.closeCursor(cursor);
            }
            return false;
        }
    }
}
