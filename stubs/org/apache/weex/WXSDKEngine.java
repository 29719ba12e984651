/*
 * Stand-in for Apache Weex's WXSDKEngine (the real SDK, a JS renderer with a native core, is not available here):
 * records the custom options, the InitConfig, the registered modules and components and the navigation-bar setter,
 * and marks the SDK initialised. It runs no JS.
 */
package org.apache.weex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.common.WXException;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WXSDKEngine {

    /** Local broadcast sent when the JS framework is reloaded (pages listen for it). */
    public static final String JS_FRAMEWORK_RELOAD = "js_framework_reload";

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Set<String> sGlobalModules = new HashSet<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static IActivityNavBarSetter sActivityNavBarSetter;

    public static void addCustomOptions(String key, String value) {
        WXEnvironment.addCustomOptions(key, value);
    }

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().setInitConfig(config);
        WXBridgeManager.getInstance().initScriptsFramework();
        WXSDKManager.getInstance().notifyInitSuccess();
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || clazz == null) {
            return false;
        }
        synchronized (sComponents) {
            sComponents.put(type, clazz);
        }
        return true;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        return registerModule(moduleName, moduleClass, false);
    }

    public static <T extends WXModule> boolean registerModule(String moduleName, Class<T> moduleClass, boolean global) throws WXException {
        if (moduleName == null || moduleClass == null) {
            return false;
        }
        synchronized (sModules) {
            sModules.put(moduleName, moduleClass);
            if (global) {
                sGlobalModules.add(moduleName);
            } else {
                sGlobalModules.remove(moduleName);
            }
        }
        return true;
    }


    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sActivityNavBarSetter = setter;
    }

    /** Restarts the (absent) JS framework with the given debug mode and tells the pages to reload. */
    public static void reload(Context context, boolean remoteDebug) {
        WXEnvironment.sRemoteDebugMode = remoteDebug;
        WXBridgeManager.getInstance().initScriptsFramework();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(JS_FRAMEWORK_RELOAD));
    }
}
