/*
 * Keeps sound-cache entries in their own SharedPreferences file, "kj_ecyx_sound", through a lazily
 * created instance. Entries are strings read and written by key, and putString commits
 * synchronously. clearOldEntries prunes the file by keeping only entries whose value contains
 * today's date in yyyyMMdd form.
 */
package cn.telleto.android.digitize.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.util.Map;
import java.util.Set;

/**
 * 此类用于管理声音相关的缓存配置
 */
public class SoundPreferences {

    private static SharedPreferences prefs = null;
    private static SoundPreferences instance = null;

    /**
     * Opens the file when the instance is first requested, so DigitizeApplication must already
     * exist at that point.
     */
    private SoundPreferences() {
        prefs = DigitizeApplication.getInstance().getSharedPreferences("kj_ecyx_sound", Context.MODE_PRIVATE);
    }

    public static SoundPreferences getInstance() {
        if (instance == null) {
            instance = new SoundPreferences();
        }
        return instance;
    }

    /**
     * 根据cacheKey获取缓存值
     *
     * @param cacheKey cacheKey
     * @return 得到缓存值
     */
    public String getString(String cacheKey) {
        // Returns null for a key that was never stored.
        return prefs.getString(cacheKey, null);
    }

    /**
     * 添加缓存
     *
     * @param key   cacheKey
     * @param value 缓存值
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 删除值中不含当天日期（yyyyMMdd）的缓存条目
     */
    public void clearOldEntries() {
        try {
            // getAll returns a snapshot, so removing keys through the editor does not affect this
            // loop; removals take effect at commit.
            Map<String, ?> all = prefs.getAll();
            Set<String> keys = all.keySet();
            if (!keys.isEmpty()) {
                String today = TimeUtil.formatNow("yyyyMMdd");
                String audioDate;
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : keys) {
                    audioDate = prefs.getString(key, null);
                    // Null or empty values are skipped and so are kept.
                    if (StringTool.isEmpty(audioDate)) {
                        continue;
                    }
                    // This is a substring test: a value is kept if the yyyyMMdd text for today
                    // appears anywhere in it, and otherwise its key is removed.
                    if (!audioDate.contains(today)) {
                        editor.remove(key);
                    }
                }
                // A single commit applies all removals together. If an exception, such as
                // getString finding a non-string value, reaches the catch first, none of them is
                // applied.
                editor.commit();
            }
        } catch (Exception e) {
            Logger.error("SoundPreference", e);
        }

    }

}
