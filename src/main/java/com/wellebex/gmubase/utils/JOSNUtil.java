package com.wellebex.gmubase.utils;

import org.json.JSONObject;

/**
 * JSON取值工具（与JSONUtil规则一致：对象为空、键不存在或值为JSONObject.NULL时返回默认值）
 */
public class JOSNUtil {

    public static String optString(JSONObject object, String key) {
        return JSONUtil.optString(object, key, "");
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        return JSONUtil.optString(object, key, defaultValue);
    }

    public static int optInteger(JSONObject object, String key, int defaultValue) {
        return JSONUtil.optInteger(object, key, defaultValue);
    }

    public static boolean optBoolean(JSONObject object, String key, boolean defaultValue) {
        return JSONUtil.optBoolean(object, key, defaultValue);
    }

    /**
     * @return 值的字符串形式，不存在或为null时返回null
     */
    public static String toString(JSONObject object, String key) {
        Object value = JSONUtil.opt(object, key);
        return value == null ? null : value.toString();
    }
}
