/*
 * Exposes gray-release tag operations to JavaScript. Each method checks its JSON argument, passes
 * the work to the HLGrayReleaseManager singleton, and reports the result through one static
 * callback. Failures use code 10001 for a missing argument and 10002 for a wrongly typed one, and
 * success sends an empty JSON object. When no callback has been set, valid requests still reach
 * the manager but nothing is reported back.
 */
package com.wellebex.servicegmu.JSAPI;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.servicegmu.HLGrayReleaseManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 灰度发布相关的JS
 */
public class GrayReleaseJSAPI {
    
    /**
     * Static, so every instance of this class reports through the same callback, and a later
     * setPluginCallback call replaces it for all of them.
     */
    private static IPluginCallback mPluginCallback;

    public static void setPluginCallback(IPluginCallback iPluginCallback) {
        mPluginCallback = iPluginCallback;
    }
    
    /**
     * 添加灰度发布的tag
     * @param jsonArgs {"tags":{}}
     */
    public void addTags(JSONObject jsonArgs) {
        
        if (jsonArgs != null) {
            // Both an absent key and an explicit JSON null count as missing and give 10001.
            if (!jsonArgs.has("tags") || jsonArgs.isNull("tags")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[tags]");
                }
                return;
            }
            // opt returns the raw value, so a string or array under "tags" is rejected with 10002
            // before any tag is stored.
            if(!(jsonArgs.opt("tags") instanceof JSONObject)){
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[tags]");
                }
                return;
            }else{
                JSONObject tags = jsonArgs.optJSONObject("tags");
                Iterator<String> it = tags.keys();
                // Every value must be a String, and the whole object is checked before the manager
                // call. For {"a":"1","b":2} the loop stops at "b" and no tag is added, not even
                // "a".
                while (it.hasNext()) {
                    String key = it.next();
                    if (!(tags.opt(key) instanceof String)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript("10002",
                                    "参数格式不正确:tags必须全为string");
                        }
                        return;
                    }
                }
                
                // 标准格式的走这里
                HLGrayReleaseManager.getInstance().addTags(tags);
                // Success carries an empty object; the caller gets no echo of the stored tags.
                if (mPluginCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            }
        }else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数");
            }
        }
    }
    
    /**
     * 删除灰度发布的tag
     * @param jsonArgs {"keys":[]}
     */
    public void removeTags(JSONObject jsonArgs) {

        if (jsonArgs != null) {
            if (!jsonArgs.has("keys") || jsonArgs.isNull("keys")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript("10001",
                            "缺少必要的参数:[" + "keys" + "]");
                }
                return;
            }
            if (!(jsonArgs.opt("keys") instanceof JSONArray)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript("10002",
                            "参数格式不正确:[" + "keys" + "]");
                }
                return;
            } else {
                
                JSONArray keys = jsonArgs.optJSONArray("keys");

                // Once the instanceof check has passed, this mainly catches an empty array, which
                // is reported as missing (10001) rather than as a no-op success.
                if (keys == null || keys.length() == 0) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数");
                    }
                    return;
                } else {

                    // The array has the same length as the input. A single non-string element, as
                    // in ["a",1], aborts with 10002 before any removal, so a partial removal never
                    // happens.
                    String[] namesArray = new String[keys.length()];
                    for (int i = 0; i < keys.length(); i++) {
                        if (keys.opt(i) instanceof String) {
                            namesArray[i] = keys.optString(i);
                        }else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript("10002",
                                        "参数格式不正确:[" + "keys" + "]");
                            }
                            return;
                        }
                    }
                    
                    // Reached only when every element was a String, so namesArray has no null
                    // slots.
                    HLGrayReleaseManager.getInstance().removeTags(namesArray);
                    JSONObject jsonObject = new JSONObject();
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                    }
                }

            } 
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数");
            }
        }

    }
    
    /**
     * 清理所有灰度发布的tag
     * @param jsonArgs
     */
    public void clearTags(JSONObject jsonArgs) {
        // Arguments are ignored, including null, so this always clears and reports success when a
        // callback is set.
        HLGrayReleaseManager.getInstance().clearTags();
        if (mPluginCallback != null) {
            JSONObject jsonObject = new JSONObject();
            mPluginCallback.sendSuccessInfoJavascript(jsonObject);
        }
    }
}
