/*
 * Keeps app-wide registries for native plugins: type names map to manager class names, module ids
 * map to a holder with the plugin's params and hook, and action ids map to JSON params. Plugins
 * are created and looked up by reflection. Each manager class is loaded by name and must expose a
 * static getInstance() and a getModule(String). createNativePlugin also needs setModule, which
 * returns the id of the module it made. getPluginObject reads the holder's "type" param to find
 * the manager and passes the holder's hook to getModule. All state lives on one lazily created
 * instance.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellebex.gmubase.Interface.INativePlugin;
import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

//该类为单例，生命周期跟着app走
public class NativePluginManager {
    private static String tag = "NativePluginManager";
    private static NativePluginManager mInstance = null;

    /**
     * Keyed by module id; registerPlugin fills it and clear empties it.
     */
    private HashMap<String, NativePluginHolder> mList = new HashMap<String, NativePluginHolder>();

    /**
     * Keyed by action id; setParams and getParams read and write it.
     */
    private HashMap<String, JSONObject> mJSAPIParamList = new HashMap<String, JSONObject>();

    public static NativePluginManager getInstance() {
        if (mInstance == null) {
            mInstance = new NativePluginManager();
        }

        return mInstance;
    }

    private NativePluginManager() {
        // These are the built-in types. webrtc-video and webrtc-audio share one manager, so both
        // resolve to the same class.
        mTypeManagerTable.put("livepusher", "com.wellebex.livepushergmu.LivePusherManager");
        mTypeManagerTable.put("liveplayer", "com.wellebex.liveplayergmu.LivePlayerManager");
        mTypeManagerTable.put("webrtc-video", "com.wellebex.webrtcgmu.GMUWebRTCManager");
        mTypeManagerTable.put("webrtc-audio", "com.wellebex.webrtcgmu.GMUWebRTCManager");
    }

    private class NativePluginHolder {
        public JSONObject params = null;
        public String hook = null;
    }

    /**
     * Field initializers run before the constructor body, so this map already exists when the
     * constructor fills it.
     */
    private HashMap<String, String> mTypeManagerTable = new HashMap<>();

    /**
     * Empty input is ignored. An existing name, built-ins included, is overwritten.
     */
    public void registerType(String typeName, String managerClass) {
        if (TextUtils.isEmpty(typeName) || TextUtils.isEmpty(managerClass)) {
            return;
        }

        mTypeManagerTable.put(typeName, managerClass);
    }

    public String getManagerByType(String typeName) {
        if (TextUtils.isEmpty(typeName)) {
            return null;
        }

        return mTypeManagerTable.get(typeName);
    }

    /**
     * An unknown type, a missing class or method, or a result that is not an INativePlugin gives
     * null; the reflection errors are logged. No holder is added to mList here.
     */
    public INativePlugin createNativePlugin(Context context, String type, int id, int positionMode, int left, int top, ViewGroup parent) {
        try {
            String typeManaggerClass = getManagerByType(type);
            if (typeManaggerClass == null) {
                return null;
            }
            Class<?> mangerClass = Class.forName(typeManaggerClass);
            Method getInstance = mangerClass.getMethod("getInstance");
            Object obj = getInstance.invoke(null);
            Method setModule = mangerClass.getMethod("setModule", String.class, Context.class, int.class, int.class, int.class, int.class, android.view.ViewGroup.class);
            // The string that setModule returns is the key the same manager's getModule expects.
            String moduleId = (String) setModule.invoke(obj, type, context, id, positionMode, left, top, parent);
            Method getMoudle = mangerClass.getMethod("getModule", String.class);
            return (INativePlugin) getMoudle.invoke(obj, moduleId);
        } catch (Exception e) {
            LogUtils.e(tag, e.getMessage());
        }
        return null;
    }

    public INativePlugin getPluginObject(String moduleId) {
        if (mList == null || TextUtils.isEmpty(moduleId)) {
            return null;
        }

        NativePluginHolder holder = mList.get(moduleId);
        if (holder == null || holder.params == null) {
            return null;
        }

        // optString gives "" when "type" is absent, and getManagerByType turns that into null.
        String typeManaggerClass = getManagerByType(holder.params.optString("type"));
        if (TextUtils.isEmpty(typeManaggerClass)) {
            return null;
        }

        INativePlugin module = null;
        try {
            Class<?> mangerClass = Class.forName(typeManaggerClass);
            Method getInstance = mangerClass.getMethod("getInstance");
            Object obj = getInstance.invoke(null);
            Method getMoudle = mangerClass.getMethod("getModule", String.class);
            // The hook is the key passed to getModule, so with an empty hook the result is null
            // even when the type resolves.
            if (!TextUtils.isEmpty(holder.hook)) {
                module = (INativePlugin) getMoudle.invoke(obj, holder.hook);
            }
        } catch (Exception e) {
            LogUtils.e(tag, e.getMessage());
        }

        return module;
    }

    public JSONObject getPluginParams(String moduleId) {
        if (mList == null || TextUtils.isEmpty(moduleId)) {
            return null;
        }

        NativePluginHolder holder = mList.get(moduleId);
        if (holder == null) {
            return null;
        }

        return holder.params;
    }

    public String getHook(String moduleId) {
        if (mList == null || TextUtils.isEmpty(moduleId)) {
            return null;
        }

        NativePluginHolder holder = mList.get(moduleId);
        if (holder == null) {
            return null;
        }

        return holder.hook;
    }

    /**
     * This is a linear scan over all holders that returns the first key whose hook matches.
     * HashMap order is unspecified, so when two holders share a hook, which id comes back is not
     * fixed.
     */
    public String getModuleId(String hook) {
        if (mList == null || TextUtils.isEmpty(hook)) {
            return null;
        }

        Iterator<Map.Entry<String, NativePluginHolder>> iterator = mList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, NativePluginHolder> entry = iterator.next();
            NativePluginHolder holder = entry.getValue();
            if (holder == null || TextUtils.isEmpty(holder.hook)) {
                continue;
            }
            if (hook.equals(holder.hook)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Registering an existing id updates its holder in place. Null params are stored as given, but
     * getPluginObject then returns null for that id.
     */
    public void registerPlugin(String moduleId, String hook, JSONObject params) {
        if (mList == null || TextUtils.isEmpty(moduleId)) {
            return;
        }

        NativePluginHolder holder = mList.get(moduleId);
        if (holder == null) {
            holder = new NativePluginHolder();
        }

        holder.params = params;
        holder.hook = hook;

        mList.put(moduleId, holder);
    }

    public JSONObject getParams(String actionId) {
        if (mJSAPIParamList == null || TextUtils.isEmpty(actionId)) {
            return null;
        }

        return mJSAPIParamList.get(actionId);
    }

    public void setParams(String actionId, JSONObject info) {
        if (mJSAPIParamList == null || TextUtils.isEmpty(actionId)) {
            return;
        }

        mJSAPIParamList.put(actionId, info);
    }

    /**
     * The id is the type plus one more than the size of the map that bJsAPI selects. For example,
     * "liveplayer" with three entries gives "liveplayer_4", and an empty map gives "liveplayer_1".
     */
    public String genPluginId(String nativeType, boolean bJsAPI){
        if(bJsAPI){
            if(mList != null && mList.size() != 0){
                return nativeType + "_" + (mList.size() + 1);
            }
            else{
                return nativeType + "_" + 1;
            }
        }
        else{
            if(mJSAPIParamList != null && mJSAPIParamList.size() != 0){
                return nativeType + "_" + (mJSAPIParamList.size() + 1);
            }
            else{
                return nativeType + "_" + 1;
            }
        }
    }

    /**
     * Type mappings are kept; only the plugin holders and action params are dropped.
     */
    public void clear() {
        if (mList != null) {
            mList.clear();
        }
        if (mJSAPIParamList != null) {
            mJSAPIParamList.clear();
        }
    }
}
