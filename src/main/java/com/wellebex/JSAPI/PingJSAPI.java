/*
 * Bridges JavaScript calls to the shared NetStatUtil singleton, which pings one host at a set
 * interval, and sends each latency reading back to the page. startNetworkLatency checks host and
 * interval, stops any running test that has other settings, and starts a new one. That test's
 * listener sends each reading to every callback registered through onNetworkLatencyChange.
 * Registrations are kept in a static map keyed by an md5 of the current time, so every instance
 * shares them, and offNetworkLatencyChange removes one by that key. Other replies go through the
 * per-instance callback set by setPluginCallback.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.utils.NetStatUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 网络延时检测回调API
 *
 */

public class PingJSAPI {
    private static final String PARAM_KEY_HOST = "host";
    private static final String PARAM_KEY_INTERVAL = "interval";
    /**
     * Intervals below this are raised to it before the test starts.
     */
    private static final int MINIMUM_INTERVAL = 200;
    /**
     * Static, so it is shared by all instances; its values are the callbacks that receive every
     * successful latency reading.
     */
    private static Map<String, IPluginCallback> mPluginCallbackMap = new HashMap<>();
    /**
     * Per-instance callback used for direct replies and for code 1 and 2 results of a test this
     * instance started.
     */
    private IPluginCallback mPluginCallback = null;
    private static ISchemeCallBack mSchemeCallBack;

    /**
     * 设置PluginCallBack
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        this.mPluginCallback = pluginCallback;
    }

    /**
     * 开始网络延时检测
     */
    public void startNetworkLatency(JSONObject jsonObject) {
        // opt gives null for an absent key and JSONObject.NULL for an explicit null; both count as
        // missing (10001), while any non-string value is a format error (10002).
        Object objHost = jsonObject.opt(PARAM_KEY_HOST);
        // 判断必填参数host是否缺失
        if (objHost != null && objHost != JSONObject.NULL) {
            // 判断必填参数host的格式
            if (!(objHost instanceof String)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[host]");
                }
                return;
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[host]");
            }
            return;
        }
        // 1000 is passed to JSONUtil.optInteger as the default for the interval.
        int intervalTime = JSONUtil.optInteger(jsonObject, PARAM_KEY_INTERVAL, 1000);

        final String ip = (String) objHost;
        // 防止用户传输host为空字符串
        if (TextUtils.isEmpty(ip)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[host]不能为空");
            }
            return;
        }
        // Example: an interval of 50 becomes 200, while 200 and above pass unchanged.
        if (intervalTime < MINIMUM_INTERVAL) {
            intervalTime = MINIMUM_INTERVAL;
        }
        // 相同host和间隔的检测已在运行，不能重复开启
        if (ip.equals(NetStatUtil.getInstance().getIp()) && intervalTime == NetStatUtil.getInstance().getInterval() && NetStatUtil.getInstance().isPingStart()) {
            // Only reached when host, clamped interval and running state all match, so a second
            // start with interval 150 is refused while a 200 test on the same host runs.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:host:[" + ip + "] 检测已开启，无法重复开启");
            }
            return;
        }
        // NetStatUtil is one shared instance, so a running test with other settings is stopped
        // first and only one host is pinged at a time.
        if (NetStatUtil.getInstance().isPingStart()) {
            NetStatUtil.getInstance().stopTest();
        }
        NetStatUtil.getInstance().setIp(ip).setInterval(intervalTime).startTest(new NetStatUtil.OnNetTestResultListener() {
            @Override
            public void onResult(NetStatUtil.NetState state) {
                // Code 0 is a reading: each registered callback gets its own object holding
                // "latency". With no registrations, nothing is sent.
                if (state.resultCode == 0) {
                    for (IPluginCallback pluginCallback : mPluginCallbackMap.values()) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("latency", state.delayed);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pluginCallback.sendSuccessInfoJavascript(json, true);
                    }

                } else if (state.resultCode == 1) {
                    // Code 1 sends the error message to this instance's callback, not to the
                    // registered ones.
                    mPluginCallback.sendFailInfoJavascript(null, "10004", state.errorMsg);
                } else if (state.resultCode == 2) {
                    // Code 2 sends an empty success object to this instance's callback; other
                    // codes send nothing.
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
            }
        });
    }

    /**
     * 停止网络延时检测
     */
    public void stopNetworkLatency(JSONObject jsonObject) {
        // Succeeds only while a test is running; stopping when idle replies 10004.
        if (NetStatUtil.getInstance().isPingStart()) {
            NetStatUtil.getInstance().stopTest();
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        } else {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:无法重复关闭。");
        }
    }

    /**
     * 注册网络延时变化回调
     */
    public void onNetworkLatencyChange(JSONObject jsonObject) {
        JSONObject callbackId = new JSONObject();
        try {
            // The key is the md5 of the current millisecond time as a string, so two registrations
            // in the same millisecond get the same key and the second replaces the first.
            String key = GmuUtils.md5(System.currentTimeMillis() + "");
            callbackId.put("callbackId", key);
            // Stores the callback this instance holds now; a later setPluginCallback does not
            // change the entry.
            mPluginCallbackMap.put(key, mPluginCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned callbackId is what offNetworkLatencyChange needs to remove this
        // registration.
        mPluginCallback.sendSuccessInfoJavascript(callbackId, true);
    }

    /**
     * 注销网络延时变化回调
     */
    public void offNetworkLatencyChange(JSONObject jsonObject) {
        // Absent or null callbackId gives 10001, a non-string gives 10002, and an unknown key
        // gives 10003.
        if (!jsonObject.has("callbackId")) {
            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:无callbackId参数");
        } else {
            Object value = jsonObject.opt("callbackId");
            if (value != null && value != JSONObject.NULL) {
                if (!(value instanceof String)) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[callbackId]");
                    return;
                }
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:无callbackId参数");
                return;
            }
            final String key = value.toString();
            if (mPluginCallbackMap.containsKey(key)) {
                mPluginCallbackMap.remove(key);
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "未找到指定[callbackId]的回调事件");
            }
        }
    }

}
