/*
 * Stand-in for Apache Weex's WXEnvironment: the SDK-wide settings and the Application the SDK was initialised with.
 */
package org.apache.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {

    public static Application sApplication;

    /** Reload the whole page (instead of relaying it out) when a folding screen opens or closes. */
    public static boolean SETTING_FORCE_FLOADING_REFRESCH = false;

    public static boolean sRemoteDebugMode = false;
    public static String sRemoteDebugProxyUrl = "";
    public static boolean sDebugServerConnectable = false;

    private static final Map<String, String> sCustomOptions = new HashMap<>();

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isApkDebugable() {
        return sApplication != null
                && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void addCustomOptions(String key, String value) {
        synchronized (sCustomOptions) {
            sCustomOptions.put(key, value);
        }
    }
}
