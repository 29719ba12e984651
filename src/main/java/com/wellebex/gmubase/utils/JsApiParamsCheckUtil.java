/*
 * Validates parameters that arrive as a JSONObject from a JavaScript API call. The check methods
 * walk the given keys in order and report only the first failing key through
 * IPluginCallback.sendFailInfoJavascript, using code "10001" for an absent key and "10002" for a
 * wrong type or blank string, then return false. The getters never report anything and fall back
 * to the caller's default instead. A caller typically runs a check method first and returns early
 * on false before reading any values.
 */
package com.wellebex.gmubase.utils;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONObject;

public class JsApiParamsCheckUtil {

    /**
     * With a null callback no key is examined and true is returned, and with no keys the loop
     * never runs and true is returned. Example: keys ("url", "type") with params {"url": "  "}
     * stop at "url" with code "10002", so "type" is never checked and only one failure is sent.
     */
    public static boolean checkStringParams(JSONObject params, IPluginCallback callback, String... keys) {
        boolean result = true;
        int index = 0;
        int keySize = keys.length;
        while (index < keySize) {
            String key = keys[index];
            if (callback != null) {
                if (params == null || !params.has(key)) {
                    result = false;
                    callback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[" + key + "]");
                    break;
                } else if (!(params.opt(key) instanceof String)) {
                    result = false;
                    callback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + key + "应为String类型");
                    break;
                } else if (params.optString(key).trim().isEmpty()) {
                    result = false;
                    callback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[" + key + "]");
                    break;
                }
            }
            index++;
        }
        return result;
    }

    /**
     * 获取string类型参数，如果有问题使用默认值
     */
    public static String getStringParamsWithDefault(JSONObject params, String key, String defaultValue) {
        // Every problem case returns defaultValue silently, so the caller cannot tell a missing
        // key from a wrong type or a blank string.
        if (params == null) {
            return defaultValue;
        }

        // isNull is true both for an absent key and for an explicit JSON null, so this one check
        // covers both cases.
        if (params.isNull(key)) {
            return defaultValue;
        }

        if (!(params.opt(key) instanceof String)) {
            return defaultValue;
        }

        if (params.optString(key).trim().isEmpty()) {
            return defaultValue;
        }

        // The stored value is returned untrimmed, so {"name": " bob "} yields " bob ".
        return params.optString(key, defaultValue);
    }

    public static boolean checkIntegerParams(JSONObject params, IPluginCallback callback, String... keys) {
        boolean result = true;
        int index = 0;
        int keySize = keys.length;
        while (index < keySize) {
            String key = keys[index];
            if (callback != null) {
                if (params == null || !params.has(key)) {
                    result = false;
                    callback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[" + key + "]");
                    break;
                } else if (!(params.opt(key) instanceof Integer)) {
                    result = false;
                    callback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + key + "应为Integer类型");
                    break;
                }
            }
            index++;
        }
        return result;
    }

    /**
     * 获取int类型的参数，如果有问题使用默认值
     */
    public static int getIntegerParamWithDefault(JSONObject params, String key, int defaultValue) {
        if (params == null) {
            return defaultValue;
        }

        if (params.isNull(key)) {
            return defaultValue;
        }

        // Unlike checkIntegerParams, numeric strings are accepted here, while other number types
        // such as Long or Double fall back to the default.
        if (!(params.opt(key) instanceof String) && !(params.opt(key) instanceof Integer)) {
            return defaultValue;
        }

        if (params.optString(key).trim().isEmpty()) {
            return defaultValue;
        }

        // optInt converts a numeric string, so "12" gives 12, while a string it cannot convert,
        // such as "abc", gives defaultValue.
        return params.optInt(key, defaultValue);
    }

    public static boolean checkBooleanParams(JSONObject params, IPluginCallback callback, String... keys) {
        boolean result = true;
        int index = 0;
        int keySize = keys.length;
        while (index < keySize) {
            String key = keys[index];
            if (callback != null) {
                if (params == null || !params.has(key)) {
                    result = false;
                    callback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[" + key + "]");
                    break;
                } else if (!(params.opt(key) instanceof Boolean)) {
                    result = false;
                    callback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + key + "应为boolean类型");
                    break;
                }
            }
            index++;
        }
        return result;
    }

    /**
     * 获取boolean类型的参数，如果有问题使用默认值
     */
    public static boolean getBooleanParamWithDefault(JSONObject params, String key, boolean defaultValue) {
        if (params == null) {
            return defaultValue;
        }

        if (params.isNull(key)) {
            return defaultValue;
        }

        if (!(params.opt(key) instanceof Boolean)) {
            return defaultValue;
        }

        return params.optBoolean(key, defaultValue);
    }


    /**
     * 检查String参数，如果有问题使用默认值，并且返回异常
     */
    @Deprecated
    public static String checkStringParamsWithDefault(JSONObject params, IPluginCallback callback, String key, String defaultValue) {

        // Unlike checkStringParams, an absent key or a null callback returns the default without
        // reporting. Only a key that is present but null, non-string or blank sends a "10002"
        // failure before falling back.
        if (callback == null || (params == null || !params.has(key))) {
            return defaultValue;
        }

        if (params.isNull(key)) {
            callback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[" + key + "]");
            return defaultValue;
        }

        if (!(params.opt(key) instanceof String)) {
            callback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + key + "应为String类型");
            return defaultValue;
        }

        if (params.optString(key).trim().isEmpty()) {
            callback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[" + key + "]");
            return defaultValue;
        }

        return params.optString(key, defaultValue);
    }

}
