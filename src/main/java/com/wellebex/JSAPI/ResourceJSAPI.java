package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;

import org.json.JSONObject;

/**
 * JS 外部资源JSAPI
 */

public class ResourceJSAPI {
    private IPluginCallback mPluginCallback = null;

    /**
     * 设置PluginCallBack
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        this.mPluginCallback = pluginCallback;
    }

    /**
     * LightResource资源转Base64
     *
     * @param jsonObject path路径
     */
    public void getBase64(JSONObject jsonObject) {

        try {
            if (jsonObject != null && jsonObject.has("path")) {
                // has is true for an explicit JSON null, so null is caught here and reported as
                // missing.
                if (jsonObject.isNull("path")) {
                    if (mPluginCallback != null){
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
                    }
                    return;
                }
                // 参数格式判断
                if (!(jsonObject.get("path") instanceof String)) {
                    if (mPluginCallback != null){
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path必须为String]");
                    }
                    return;
                }
                // The type check above makes this the string as sent.
                String path = jsonObject.optString("path");
                if (!path.startsWith("LightResource://")) {
                    if (mPluginCallback != null){
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path必须为LightResource://协议]");
                    }
                    return;
                }
                String base = GmuUtils.getLightResourceBase64(path);
                // A null or empty Base64 result is both treated as no data found.
                if (TextUtils.isEmpty(base)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[path]");
                    }
                    return;
                }
                JSONObject resultObj = new JSONObject();
                resultObj.put("result", base);
                mPluginCallback.sendSuccessInfoJavascript(resultObj);
            } else {
                if (mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
                }
            }
        } catch (Exception e){
            // Catches failures from get, put and the Base64 lookup and reports them as 10004 with
            // the exception message.
            e.printStackTrace();
            if (mPluginCallback != null){
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }

    }
}
