package cn.telleto.android.digitize.parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通行证接口应答的字段解析：返回给用户看的文本。
 * msg 可能是字符串，也可能是数组或对象（如各字段的错误列表），此时取出其中的文字逐行拼接。
 */
public class JsonFieldParser {

    /**
     * 字段的文本值，取不到时返回 ""
     */
    public static String getString(String json, String key) {
        JSONObject object = JsonUtil.parse(json);
        if (object == null || key == null || object.isNull(key)) {
            return "";
        }
        return toText(object.opt(key));
    }

    private static String toText(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                append(sb, toText(array.opt(i)));
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONArray keys = JsonUtil.getKeys(object);
            for (int i = 0; i < keys.length(); i++) {
                append(sb, toText(object.opt(keys.optString(i))));
            }
        } else {
            sb.append(value.toString());
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String text) {
        if (text.length() > 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(text);
        }
    }
}
