package cn.telleto.android.digitize.parser;

import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 取值工具：取不到值时返回空串，数组和对象返回其 JSON 文本
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * 取字段的文本值，字段不存在或为 null 时返回 ""
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        Object value = json.opt(key);
        return value == null ? "" : value.toString();
    }

    /**
     * 解析 JSON 字符串后取字段的文本值，解析失败或字段不存在时返回 ""
     */
    public static String getString(String json, String key) {
        return getString(parse(json), key);
    }

    /**
     * 解析 JSON 字符串后取字段的文本值，解析失败或字段不存在时返回 null
     */
    public static String getJsonValue(String json, String key) {
        JSONObject object = parse(json);
        if (object == null || key == null || object.isNull(key)) {
            return null;
        }
        return getString(object, key);
    }

    /**
     * 取子对象，不存在或不是对象时返回 null
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONObject(key);
    }

    /**
     * 按文档中的顺序返回对象的所有字段名
     */
    public static JSONArray getKeys(JSONObject json) {
        JSONArray keys = new JSONArray();
        if (json != null) {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                keys.put(it.next());
            }
        }
        return keys;
    }

    public static boolean isNotEmpty(JSONArray array) {
        return array != null && array.length() > 0;
    }

    static JSONObject parse(String json) {
        if (StringTool.isEmpty(json)) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return null;
    }
}
