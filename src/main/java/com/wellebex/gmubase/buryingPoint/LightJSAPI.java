/*
 * Bridges analytics calls from web pages to the registered InformationCollection: each method
 * checks the JSON arguments, forwards them and answers the page through the plugin callback.
 * Failures use code 10001 for a missing argument, 10002 for a malformed one, and 10004 when no
 * backend is set or JSON reading throws. The callback is static, so the last setPluginCallback
 * call on any instance is the one every instance replies through.
 */
package com.wellebex.gmubase.buryingPoint;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻客户端的埋点JSAPI接口
 */

public class LightJSAPI {
    private static IPluginCallback mPluginCallback;

    public void setPluginCallback(IPluginCallback pluginCallback) {
        LightJSAPI.mPluginCallback = pluginCallback;
    }

    /**
     * 发送自定义事件
     */
    public void sendEvent(JSONObject data) {
        try {
            String event;
            HashMap<String, String> attributes;
            long duration = 0;

            // A null argument or one without "event" fails before anything else is read.
            if (data == null || !data.has("event")) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[event]");
                return;
            }

            //判断传入的事件Id是否正常，若不正常不进行上传
            event = data.getString("event").trim();
            // The trimmed id must not be blank or the literal text "null".
            if (TextUtils.isEmpty(event) || "null".equals(event)) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[event]不能为空");
                return;
            }

            attributes = new HashMap<String, String>();

            //先判断结构attributes是否存在
            if (data.has("attributes")) {
                // attributes must be a JSON object; a string or array fails with 10002 instead of
                // being ignored.
                if (!(data.get("attributes") instanceof JSONObject)) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[attributes]");
                    return;
                }

                JSONObject attributeObject = data.optJSONObject("attributes");
                Iterator<String> it = attributeObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // getString turns each value into its string form, so {"n":3} is sent as "n"
                    // -> "3".
                    String value = attributeObject.getString(key);
                    attributes.put(key, value);
                }
            }

            //再判断duration是否存在
            if (data.has("duration")) {
                //判断一下duration对应格式是否正常
                if (!(data.get("duration") instanceof Integer)) {
                    // Only an Integer passes, so a fractional duration or one held as a Long fails
                    // with 10002.
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[duration]");
                    return;
                }

                // Widens the int to long through its decimal text; e.g. 250 becomes 250L. When
                // duration is absent, 0 is sent.
                duration = Long.parseLong(String.valueOf(data.optInt("duration")));
            }

            if (InformationCollection.getInstance() != null) {
                // Success is reported only after the backend call returns; a JSONException
                // anywhere above is reported as 10004 with its message.
                InformationCollection.getInstance().sendEvent(event, attributes, duration);
                // 执行成功的回调
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            } else {
                // 埋点服务未设置
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:埋点服务未设置");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 设置用户标识
     */
    public void setUserId(JSONObject data) {
        if (data != null && data.has("userId")) {
            // A non-string userId, such as a number or JSON null, fails with 10002.
            if (!(data.opt("userId") instanceof String)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:userId不是字符串类型或者不能为空");
                }
                return;
            }
            String userId = data.optString("userId");
            // An empty string fails with 10001, the same as a missing key.
            if (!TextUtils.isEmpty(userId)) {
                if (InformationCollection.getInstance() != null) {
                    InformationCollection.getInstance().setUserId(userId);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("data", "设置成功");
                        if (mPluginCallback != null) {
                            // Replies {"data":"设置成功"}; a JSONException while building it is only
                            // printed, so the page then gets no reply.
                            mPluginCallback.sendSuccessInfoJavascript(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // 埋点服务未设置
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:埋点服务未设置");
                }

            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[userId]");
            }
        } else {
            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[userId]");
        }
    }

    /**
     * 清除用户标识
     */
    public void clearUserId(JSONObject data) {

        // data is not read; whenever a backend is set, the clear goes to it.
        if (InformationCollection.getInstance() != null) {
            InformationCollection.getInstance().clearUserId();
            try {
                JSONObject obj = new JSONObject();
                // Replies {"data":"清除成功"} on success, built the same way as in setUserId.
                obj.put("data", "清除成功");
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 埋点服务未设置
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:埋点服务未设置");
        }
    }

}
