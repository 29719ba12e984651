package com.wellebex.gmubase.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON取值工具：对象为空、键不存在或值为JSONObject.NULL时返回默认值
 */
public class JSONUtil {

    public static String optString(JSONObject object, String key) {
        return optString(object, key, "");
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        Object value = opt(object, key);
        return value == null ? defaultValue : value.toString();
    }

    public static int optInteger(JSONObject object, String key, int defaultValue) {
        Integer value = BaseTool.toInteger(opt(object, key));
        return value == null ? defaultValue : value;
    }

    public static long optLong(JSONObject object, String key, long defaultValue) {
        Object value = opt(object, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Double number = toDouble(value);
        return number == null ? defaultValue : number.longValue();
    }

    public static double optDouble(JSONObject object, String key, double defaultValue) {
        Double number = toDouble(opt(object, key));
        return number == null ? defaultValue : number;
    }

    /**
     * 数字或数字字符串转为Double，无法转换时返回null
     */
    static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static boolean optBoolean(JSONObject object, String key, boolean defaultValue) {
        Object value = opt(object, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            } else if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * 按点分路径取值，如 getJsonData(json, "config.fallbackServer")
     *
     * @return 路径对应的值，路径不存在时返回null
     */
    public static Object getJsonData(JSONObject object, String path) {
        if (object == null || TextUtils.isEmpty(path)) {
            return null;
        }
        Object current = object;
        for (String name : path.split("\\.")) {
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = opt((JSONObject) current, name);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * 同getJsonData(JSONObject, String)，json为JSON文本
     */
    public static Object getJsonData(String json, String path) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return getJsonData(new JSONObject(json), path);
        } catch (JSONException e) {
            LogUtils.e("JSONUtil", e.getMessage());
        }
        return null;
    }

    static Object opt(JSONObject object, String key) {
        if (object == null || key == null) {
            return null;
        }
        Object value = object.opt(key);
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        return value;
    }
}
