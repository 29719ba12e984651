/*
 * Holds page-open requests in an in-memory queue and replays them one at a time. Each of the three
 * add methods wraps its arguments in a JSONObject tagged with a "type" string and appends it.
 * popCachedActivity reads the head entry and dispatches it by that tag, either to
 * GmuManager.openGmu or to a JS API object that ClassManager builds by reflection, and then drops
 * the entry. A non-empty "jumpto" value in the "gmu" preferences makes popCachedActivity discard
 * the whole queue instead. Callers share one queue through the lazily created instance from
 * getInstance.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.plugin.ClassManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedStartActivityManager {

    /**
     * Tag values written under "type" by the add methods and matched in popCachedActivity; each
     * tag decides which other keys the entry carries.
     */
    private String typeNavigatePushGmu = "navigatePushGmu";
    private String typeCommonOpenGmu = "commonOpenGmu";

    private String typeMiniAppOpenGmu = "miniAppOpenGmu";

    /**
     * Queue of pending requests, oldest first: entries are appended at the end, and only index 0
     * is ever read or removed.
     */
    private ArrayList<JSONObject> cachedPageParams;
    private static CachedStartActivityManager cachedStartActivityManager = null;

    /**
     * Creates the shared instance on the first call; the public constructor still allows separate
     * instances, each with its own queue.
     */
    public static CachedStartActivityManager getInstance() {
        if (cachedStartActivityManager == null) {
            cachedStartActivityManager = new CachedStartActivityManager();
        }
        return cachedStartActivityManager;
    }

    public CachedStartActivityManager() {
        this.cachedPageParams = new ArrayList<>();
    }

    public void addPushOpenParams(String url, JSONObject extraParams, Bundle arguments) {
        addPushOpenParams(url, null, extraParams, arguments);
    }

    public void addPushOpenParams(String url, String pageId, JSONObject extraParams, Bundle arguments) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", typeCommonOpenGmu);
            params.put("url", url);
            // Android's JSONObject.put removes the key when the value is null, so a null pageId
            // leaves no "pageId" entry, and popCachedActivity reads it back as an empty string.
            params.put("pageId", pageId);
            params.put("extraParams", extraParams);
            // The Bundle here, and the callback in addNavigatePushParams, are stored as object
            // references rather than JSON data; popCachedActivity casts them back after opt().
            params.put("arguments", arguments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cachedPageParams.add(params);
    }

    public void addNavigatePushParams(JSONObject param, IPluginCallback pluginCallback) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", typeNavigatePushGmu);
            params.put("param", param);
            params.put("pluginCallback", pluginCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cachedPageParams.add(params);
    }

    public void addMiniAppCachedParams(JSONObject param, String openMethod) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", typeMiniAppOpenGmu);
            params.put("param", param);
            params.put("openMethod", openMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cachedPageParams.add(params);
    }

    /**
     * Handles at most one queued request per call, always the oldest, so draining the queue takes
     * one call per entry.
     */
    public void popCachedActivity(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("gmu", 0);
            String jumpUrl = preferences.getString("jumpto", "");
            // A stored "jumpto" target takes precedence: the queue is emptied and nothing is
            // opened.
            if (!TextUtils.isEmpty(jumpUrl)) {
                cachedPageParams.clear();
                return;
            }
            if (cachedPageParams.size() <= 0)
                return;
            JSONObject params = cachedPageParams.get(0);
            String type = params.optString("type");
            if (typeCommonOpenGmu.equals(type)) {
                String url = params.optString("url");
                String pageId = params.optString("pageId");
                JSONObject extraParams = params.optJSONObject("extraParams");
                // opt returns null when no Bundle was stored, and casting null passes.
                Bundle arguments = (Bundle) params.opt("arguments");
                // Example: addPushOpenParams(url, extras, args) passes a null pageId, so the key
                // is absent and optString returns "", which selects the openGmu overload without
                // pageId.
                if (TextUtils.isEmpty(pageId))
                    GmuManager.getInstance().openGmu(context, url, extraParams, arguments);
                else
                    GmuManager.getInstance().openGmu(context, url, pageId, extraParams, arguments);
            }
            if (typeNavigatePushGmu.equals(type)) {
                JSONObject param = params.optJSONObject("param");
                IPluginCallback pluginCallback = (IPluginCallback) params.opt("pluginCallback");

                // The JS API class is looked up by name; if ClassManager returns null, the entry
                // is still removed below without anything being opened.
                Class systemJsApiClass = ClassManager.getClass("com.wellebex.JSAPI.SystemJSAPI");
                if (systemJsApiClass != null) {
                    Object systemJsApi = ClassManager.newInstance(systemJsApiClass);
                    ClassManager.invoke(systemJsApi, "setPluginCallback", new Object[]{pluginCallback}, new Class[]{IPluginCallback.class});
                    ClassManager.invoke(systemJsApi, "push", new Object[]{param}, new Class[]{JSONObject.class});
                }
            }

            if (typeMiniAppOpenGmu.equals(type)) {
                String openMethod = params.optString("openMethod");
                JSONObject param = params.optJSONObject("param");

                String callbackid = param.optString("callbackid");
                String lmaPageid = param.optString("lmaPageid");
                String lmabridgeid = param.optString("lmabridgeid");

                Class systemJsApiClass = ClassManager.getClass("com.wellebex.miniapp.JSAPI.LightJSAPI");
                if (systemJsApiClass != null) {
                    Object systemJsApi = ClassManager.newInstance(systemJsApiClass);

                    Class callbackClazz = ClassManager.getClass("com.wellebex.miniapp.HSJSBridgeCallback");
                    // The callback is built from the three id strings in param through its
                    // (String, String, String) constructor; any exception here goes to the catch
                    // below, which skips the removal.
                    Constructor<?> callbackConstructor = callbackClazz.getConstructor(String.class, String.class, String.class);
                    Object callback = callbackConstructor.newInstance(callbackid, lmaPageid, lmabridgeid);

                    ClassManager.invoke(systemJsApi, "setPluginCallback", new Object[]{callback}, new Class[]{IPluginCallback.class});
                    // openMethod names the LightJSAPI method to call, with param as its single
                    // JSONObject argument.
                    ClassManager.invoke(systemJsApi, openMethod, new Object[]{param}, new Class[]{JSONObject.class});
                }
            }

            // Reached only when nothing threw; after a caught exception, the same entry stays
            // first and is tried again on the next call.
            cachedPageParams.remove(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
