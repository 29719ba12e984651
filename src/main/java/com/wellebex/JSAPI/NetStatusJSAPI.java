/*
 * Lets script code subscribe to network connectivity changes. onChange files the current static
 * callback under a generated callbackId, returns that id, and installs one shared watcher with
 * NetworkManager. On connect or disconnect, the watcher sends {isConnected, networkType} to every
 * callback still in the map. offChange removes one id, or, when no valid id is given, clears the
 * map and unregisters the watcher. All state is static and shared across instances.
 */
package com.wellebex.JSAPI;

import android.content.Context;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetStatusJSAPI {

    /**
     * Because this field is static, the last setPluginCallback call applies to every instance, and
     * onChange captures whichever callback is current at that moment.
     */
    private static IPluginCallback mPluginCallback = null;
    /**
     * Keyed by the ids handed out in onChange; the watcher broadcasts to every value here.
     */
    private static Map<String, IPluginCallback> mPluginCallbackMap = new HashMap<>();


    /**
     * 初始化插件回调接口
     */
    public static void setPluginCallback(IPluginCallback mPluginCallback) {
        NetStatusJSAPI.mPluginCallback = mPluginCallback;
    }


    /**
     * 网络状态变化
     */
    public void onChange(JSONObject info) {
        JSONObject successJson = new JSONObject();
        try {
            // The id is "cbId" followed by the current millisecond clock value.
            String callbackId = "cbId" + System.currentTimeMillis();
            successJson.put("callbackId", callbackId);
            mPluginCallbackMap.put(callbackId, mPluginCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(successJson, true);
        }
        // The same static watcher instance is set again on each onChange.
        NetworkManager.getInstance().setNetWorkStatWatcher(netStatusCallBack);
    }

    private static NetWorlStateCallBack netStatusCallBack = new NetWorlStateCallBack() {
        @Override
        public void onConnect(String s) {
            Context appContext = HybridCore.getInstance().getContext();
            // The raw type code is turned into a name by getNetType.
            int type = NetworkManager.getInstance().getNetWorkType(appContext);
            String networkType = getNetType(type);
            JSONObject successJson = new JSONObject();
            try {
                successJson.put("isConnected", true);
                successJson.put("networkType", networkType);
                // Every registered callback receives the same successJson instance.
                for (IPluginCallback callback : mPluginCallbackMap.values()) {
                    if(callback != null){
                        callback.sendSuccessInfoJavascript(successJson, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisConnect(String s) {
            JSONObject successJson = new JSONObject();
            try {
                successJson.put("isConnected", false);
                successJson.put("networkType", "none");
                for (IPluginCallback callback : mPluginCallbackMap.values()) {
                    if(callback != null){
                        callback.sendSuccessInfoJavascript(successJson, true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 取消监听网络状态变化
     */
    public void offChange(JSONObject info) {
        boolean hasCallbackID = info.has("callbackId");
        Object callbackIdObj = info.opt("callbackId");
        // An id counts only when it is present, not null or JSONObject.NULL, and a String;
        // otherwise the else branch clears everything.
        if (hasCallbackID && callbackIdObj != null && callbackIdObj != JSONObject.NULL && callbackIdObj instanceof String) {
            String callbackId = info.optString("callbackId");
            if(mPluginCallbackMap.containsKey(callbackId)){
                // Removing the last id leaves the watcher registered; only the no-id path below
                // unregisters it.
                mPluginCallbackMap.remove(callbackId);
                if(mPluginCallback != null){
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
            } else {
                if(mPluginCallback != null){
                    // An unknown id is reported as 10003 and leaves the map unchanged.
                    mPluginCallback.sendFailInfoJavascript(null, "10003", "未找到指定[callbackId]的回调事件");
                }
            }
        } else {
            mPluginCallbackMap.clear();
            NetworkManager.getInstance().removeNetWorkStatCallBack(netStatusCallBack);
            if(mPluginCallback != null){
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        }
    }

    // 获取当前网络状态
    private static String getNetType(int type) {
        // -1 maps to "none", 1 to "wifi", and 2 to 5 to "2g" through "5g"; any other code,
        // including 0, stays "unknown".
        String netType = "unknown";
        switch (type) {
            case -1:
                netType = "none";
                break;
            case 1:
                netType = "wifi";
                break;
            case 2:
                netType = "2g";
                break;
            case 3:
                netType = "3g";
                break;
            case 4:
                netType = "4g";
                break;
            case 5:
                netType = "5g";
                break;
        }
        return netType;
    }
}
