package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSAPI插件回调：插件通过该接口把执行结果返回给调用方（H5页面/Weex等）
 * keepAlive为true时回调在JS端保留，可多次回调
 */
public interface IPluginCallback {

    /**
     * 获取调用方页面的bundleUrl
     */
    String getBundleUrl();

    void sendSuccessInfoJavascript(JSONObject data);

    void sendSuccessInfoJavascript(JSONArray data);

    void sendSuccessInfoJavascript(JSONObject data, boolean keepAlive);

    void sendSuccessInfoJavascript(JSONArray data, boolean keepAlive);

    /**
     * 错误信息取自错误码对应的标准描述（JSErrors.ERROR_MAP）
     */
    void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo);

    void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo, boolean keepAlive);

    void sendFailInfoJavascript(String errorInfo, String errorCode, String errorNo, String errorExtInfo);

    void sendFailInfoJavascript(String errorInfo, String errorCode, String errorNo, String errorExtInfo, boolean keepAlive);

    void sendFailInfoJavascript(String errorCode, String errorExtInfo);

    void sendFailInfoJavascript(String errorCode, String errorExtInfo, boolean keepAlive);
}
