/*
 * Exposes an event channel to JavaScript, through which pages subscribe, emit and unsubscribe via
 * EventChannelManager. Events are keyed by event name, a scope that defaults to "global", and the
 * caller's bundle URL. The global* methods work on a separate registry, and globalemit and
 * globaloff announce their results with local broadcasts. Each public method validates its request
 * with validParam and returns on the first failure, whose error reply has already been sent. Every
 * reply goes through mPluginCallback and is skipped when it is null.
 */
package com.wellebex.JSAPI;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.manager.EventBean;
import com.wellebex.gmubase.manager.EventChannelManager;
import com.wellebex.gmubase.manager.HybridCore;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventChannelJSAPI {

    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        this.mPluginCallback = callback;
    }

    /**
     * WebView本地订阅事件
     *
     * @param object callBackId：回调ID，eventName：事件名称， type：时间类型（默认为on）
     */

    public void on(JSONObject object) {
        // A null request fails with 10001 and an empty parameter name.
        if (object == null) {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10001",
                    "缺少必要的参数:");
            return;
        }
        // eventName is checked before callbackId, so a request missing both reports only
        // eventName.
        if (!validParam(object, "eventName")) return;
        if (!validParam(object, "callbackId")) return;
        String eventName = object.optString("eventName").trim();
        String callBackId = object.optString("callbackId").trim();
        // isNull is true both for a missing key and for JSON null, so either case gives the
        // default "on". The same holds for scope and "global".
        String type = object.isNull("type") ? "on" : object.optString("type", "on").trim();
        String scope = object.isNull("scope") ? "global" : object.optString("scope", "global").trim();
        // Each bean the manager returns is sent back as {callbackId, args} inside "emits". An
        // empty list gives an empty array.
        ArrayList<EventBean> callbacks = EventChannelManager.getInstance().onEventChannel(eventName, callBackId, type, scope, getBundleUrl());
        JSONObject responsibleJSData = new JSONObject();
        JSONArray emits = new JSONArray();
        try {
            for (EventBean callback : callbacks) {
                JSONObject callbackJS = new JSONObject();
                callbackJS.put("callbackId", callback.getCallBackId());
                callbackJS.put("args", callback.getJsonArgs());
                emits.put(callbackJS);
            }
            responsibleJSData.put("emits", emits);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(responsibleJSData);
        }
    }

    /**
     * Returns true only for a non-blank string. A missing key or JSON null gives 10001, and a
     * blank string or any non-string value, such as a number, gives 10002. The failure reply is
     * sent here, so callers only need to return.
     */
    private boolean validParam(JSONObject object, String param) {
        Object value = object.opt(param);
        if (object.isNull(param)) {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10001",
                    "缺少必要的参数:" + param);
            return false;
        } else if (value instanceof String) {
            if (TextUtils.isEmpty(((String) value).trim())) {
                if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:" + param);
                return false;
            }
        } else {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10002",
                    "参数格式不正确:" + param);
            return false;
        }
        return true;
    }

    /**
     * 发送本地事件
     *
     * @param object eventName：事件名称，args：传递给回调函数的参数
     */

    public void emit(JSONObject object) {
        if (object == null) {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10001",
                    "缺少必要的参数:");
            return;
        }
        // optString yields "" when args is absent, so the manager and the reply get an empty
        // string rather than null.
        String argsJS = object.optString("args").trim();
        if (!validParam(object, "eventName")) return;
        String eventName = object.optString("eventName").trim();
        String scope = object.isNull("scope") ? "global" : object.optString("scope", "global").trim();
        ArrayList<String> eventCallbacks = EventChannelManager.getInstance().emitEventChannel(eventName, scope, argsJS, getBundleUrl());
        JSONObject responsibleJSData = new JSONObject();
        // The reply echoes args and lists the callback strings the manager returned for this emit.
        JSONArray emits = new JSONArray(eventCallbacks);
        try {
            responsibleJSData.put("args", argsJS);
            responsibleJSData.put("callbacks", emits);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(responsibleJSData);
        }
    }

    /**
     * 取消通道注册
     *
     * @param object callBackId：回调ID，eventName：事件名称，
     */
    public void off(JSONObject object) {
        if (object == null) {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10001",
                    "缺少必要的参数:");
            return;
        }
        if (!validParam(object, "eventName")) return;

        String eventName = object.optString("eventName").trim();
        // A missing callbackId is passed on to the manager as an empty string.
        String callBackId = object.isNull("callbackId") ? "" : object.optString("callbackId").trim();
        String scope = object.isNull("scope") ? "global" : object.optString("scope", "global").trim();
        EventChannelManager.getInstance().offEventChannel(eventName, callBackId, scope, getBundleUrl());

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }

    }

    /**
     * 全局框架注册本地事件接口
     *
     * @param object callBackId：回调ID，eventName：事件名称，type：时间类型（默认为on）
     */
    public void globalon(JSONObject object) {
        if (object == null) {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10001",
                    "缺少必要的参数:");
            return;
        }
        if (!validParam(object, "eventName")) return;
        if (!validParam(object, "callbackId")) return;
        String eventName = object.optString("eventName").trim();
        String callBackId = object.optString("callbackId").trim();
        String type = object.isNull("type") ? "on" : object.optString("type", "on").trim();
        // Unlike on, this takes no scope and its reply carries no data.
        EventChannelManager.getInstance().onGlobalEventChannel(eventName, callBackId, type, getBundleUrl());
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }


    /**
     * 触发Native事件
     *
     * @param object eventName：事件名称，args：传递给回调函数的参数
     */
    public synchronized void globalemit(JSONObject object) {
        if (object == null) {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10001",
                    "缺少必要的参数:");
            return;
        }
        // args stays null when the key is absent. org.json's put drops a key given null, so the
        // broadcast result then has no "args" entry.
        String argsJS = object.opt("args") == null ? null : object.optString("args").trim();
        if (!validParam(object, "eventName")) return;
        String eventName = object.optString("eventName").trim();
        ArrayList<EventBean> eventBeans = EventChannelManager.getInstance().emitGlobalEventChannel(eventName);
        // When no beans are registered for the event, nothing is broadcast and the caller still
        // gets success.
        if (eventBeans.size() > 0) {
            // The TypeToken keeps the list's generic type for Gson. The resulting JSON text is
            // nested as a string value, as in {"args":"…","eventBeans":"[…]"}.
            Type eventBeansType = new TypeToken<ArrayList<EventBean>>() {
            }.getType();
            String jsonExistCallbackEventList = new Gson().toJson(eventBeans, eventBeansType);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("args", argsJS);
                jsonObject.put("eventBeans", jsonExistCallbackEventList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            intent.setAction("EVENTCHANNEL_EMIT");
            intent.putExtra("eventName", eventName);
            intent.putExtra("result", jsonObject.toString());
            // Receivers get the event name and result as extras on action EVENTCHANNEL_EMIT. The
            // current activity serves as the context for LocalBroadcastManager.
            LocalBroadcastManager.getInstance(HybridCore.getInstance().getCurrentActivity()).sendBroadcast(intent);
            // Beans of type "once" are left out of the list written back, so they get this
            // broadcast but not later ones. The method is synchronized on this instance, so
            // concurrent emits through it cannot interleave reading and rewriting the list.
            ArrayList<EventBean> onceEvent = new ArrayList<>();
            for (EventBean eventBean : eventBeans) {
                if ("once".equals(eventBean.getEventType())) {
                    onceEvent.add(eventBean);
                }
            }
            eventBeans.removeAll(onceEvent);
            EventChannelManager.getInstance().updateGlobalEventMap(eventName, eventBeans);
        }

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }

    /**
     * 解除Native注册的事件
     *
     * @param object eventName：事件名称，callBackId：回调ID（可无）
     */

    public void globaloff(JSONObject object) {
        if (object == null) {
            if (mPluginCallback != null) mPluginCallback.sendFailInfoJavascript(null, "10001",
                    "缺少必要的参数:");
            return;
        }
        if (!validParam(object, "eventName")) return;
        String eventName = object.optString("eventName").trim();
        // A missing callbackId becomes null, and put then leaves "callbackId" out of the broadcast
        // result.
        String callbackId = object.isNull("callbackId") ? null : object.optString("callbackId").trim();
        // Unlike globalemit, the EVENTCHANNEL_OFF broadcast is sent even when the manager returns
        // an empty list.
        ArrayList<EventBean> eventBeans = EventChannelManager.getInstance().offGlobalEventChannel(eventName);

        Type eventBeansType = new TypeToken<ArrayList<EventBean>>() {
        }.getType();
        String jsonExistCallbackEventList = new Gson().toJson(eventBeans, eventBeansType);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("callbackId", callbackId);
            jsonObject.put("eventBeans", jsonExistCallbackEventList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("EVENTCHANNEL_OFF");
        intent.putExtra("eventName", eventName);
        intent.putExtra("result", jsonObject.toString());
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getCurrentActivity()).sendBroadcast(intent);
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }

    }

    /**
     * Returns the callback's bundle URL, or null when there is no callback or it has none. The
     * result is passed to the manager by on, emit, off and globalon.
     */
    private String getBundleUrl() {
        if (mPluginCallback != null && mPluginCallback.getBundleUrl() != null) {
            return mPluginCallback.getBundleUrl();
        }
        return null;
    }
}
