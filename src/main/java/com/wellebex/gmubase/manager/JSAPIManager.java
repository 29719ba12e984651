/*
 * Decides whether a page may call a given JS API. requestAction first asks getPermissionSwitch
 * whether checks are on and lets whitelisted names through. It then sends network pages to
 * requestNormalPagePermission, which reads one flag from the main GMU config, and sends local
 * stream or vhost fallback pages to requestOfflinePagePermission. The offline check takes an appId
 * and version from the URL and looks the API up in a stored permission map, then in the static
 * preset map, and last in the package's manifest.json, whose list it caches in the preset map.
 */
package com.wellebex.gmubase.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.DebugTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSAPIManager {
    /**
     * Root of unpacked offline packages; URLs are matched against it and manifest files are read
     * from it.
     */
    private static String StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
    /**
     * 小程序和广场通过jsapi权限配置文件配置的的jsapi 的映射，key为appId_version，value为jsapi的list
     */
    public static HashMap<String, List> offlineVersionJsApiMap = new HashMap<>();
    /**
     * 小程序和广场通过manifest文件配置的jsapi 的映射，key为appId_version，value为jsapi的list
     */
    public static HashMap<String, List> preset_offlineVersionJsApiMap = new HashMap<>();
    //白名单枚举
    public static final String[] WHITE_JSAPI = {
            "native",
    };
    private static JSAPIManager mInstance = null;
    /**
     * Overwritten with the freshly loaded main GMU config by getPermissionSwitch and
     * requestNormalPagePermission, so it holds whichever config was loaded last.
     */
    private JSONObject mGmuConfig = null;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized JSAPIManager getInstance() {
        if (mInstance == null) {
            mInstance = new JSAPIManager();
        }
        return mInstance;
    }

    /**
     * Case-insensitive match against WHITE_JSAPI, so "Native" and "NATIVE" are both whitelisted.
     */
    private boolean isWhitJSAPI(String jsApi) {
        boolean found = false;
        for (int i = 0, size = WHITE_JSAPI.length; i < size; i++) {
            if (jsApi.equalsIgnoreCase(WHITE_JSAPI[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean isNetworkScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * True when the scheme is not http or https (a missing scheme counts as non-network) and the
     * URL contains the stream directory path without its first character.
     */
    private static boolean isLocalStreamUrl(String url) {
        return !isNetworkScheme(Uri.parse(url).getScheme()) && url.contains(StreamDirectory.substring(1));
    }

    private static boolean isFallbackUrl(String url) {
        return GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(url);
    }

    /**
     * Order matters: switch off allows everything, then the whitelist, then an empty path is
     * denied, and only then is the page classed as network or offline.
     */
    public boolean requestAction(String mPath, String jsapi) {
        //debug模式下/白名单内，不拦截所有jsapi
        boolean switchIsOpen = getPermissionSwitch();
        //开关关闭 直接放行
        if (!switchIsOpen) {
            return true;
        }
        //白名单不拦截
        if (isWhitJSAPI(jsapi)) {
            return true;
        }

        if (TextUtils.isEmpty(mPath)) {
            LogUtils.d("HSLight", "无权限的API:" + jsapi + ",path:" + mPath);
            return false;
        }
        //XUI
        if (!isLocalStreamUrl(mPath) && !isFallbackUrl(mPath)) {
            //非小程序，加载网络/XUI页的代码逻辑
            return requestNormalPagePermission();
        } else {
            return requestOfflinePagePermission(mPath, jsapi);
        }
    }

    /**
     * 开关状态
     *
     * @return true开启 false关闭 默认false
     */
    public boolean getPermissionSwitch() {
        // In debug mode, or with the global debug switch on, this reports the switch as on, so
        // requestAction goes on to check. Otherwise a stored "jsapiPerSwitch" preference wins (on
        // only when it equals 1), then "config.jsapiPerSwitch" from the main GMU config, and
        // otherwise off.
        if (!DebugTool.isDebug() && !DebugTool.isDebugGlobalJSAPIPermissionSwitch()) {
            if (SharedPreferencesManager.containsKey("jsapiPerSwitch")) {
                boolean switchIsOpen = SharedPreferencesManager.getIntegerPreferenceSaveValue("jsapiPerSwitch") == 1;
                return switchIsOpen;
            } else {
                mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
                if (mGmuConfig != null) {
                    JSONObject optConfig = mGmuConfig.optJSONObject("config");
                    if (optConfig != null) {
                        return optConfig.optBoolean("jsapiPerSwitch", false);
                    }
                }
                //默认关闭
                return false;
            }
        }
        return true;
    }

    /**
     * 小程序/QII离线包的权限控制
     */
    public boolean requestOfflinePagePermission(String mPath, String jsapi) {
        try {
            //小程序关于离线HTML访问、jsBridge访问的安全性设置
            Uri uri = Uri.parse(mPath);
            boolean contains = isLocalStreamUrl(mPath);
            String appId = "";
            String appVersion = "";
            if (contains) {
                // Example: ".../stream/app1/1.0/index.html" gives "stream/app1/1.0/index.html",
                // which splits to appId "app1" and version "1.0".
                java.lang.String path = mPath.substring(mPath.indexOf("stream/"));
                appId = path.split("/")[1];
                appVersion = path.split("/")[2];
            } else if (isFallbackUrl(mPath)) {
                // Host contains "fallback": path "/web/app1/2.0_5/index.html" splits to ["",
                // "web", "app1", "2.0_5", ...], giving appId "app1", and the version is cut at "_"
                // to "2.0".
                java.lang.String path = uri.getPath();
                if (uri.getHost().contains("fallback")) {
                    appId = path.split("/")[2];
                    appVersion = path.split("/")[3];
                    if (appVersion.contains("_")) {
                        appVersion = appVersion.substring(0, appVersion.indexOf("_"));
                    }
                } else if (path.contains("fallback")) {
                    // Path contains "fallback": "fallback/web/app1/2.0_5" yields appId "app1" and
                    // version "2.0", so one segment must sit between "fallback" and the appId.
                    java.lang.String fallbackPath = path.substring(path.indexOf("fallback"));
                    appId = fallbackPath.split("/")[2];
                    appVersion = fallbackPath.split("/")[3];
                    if (appVersion.contains("_")) {
                        appVersion = appVersion.substring(0, appVersion.indexOf("_"));
                    }
                }
            }
            String scheme = appId + ".vhost.light.com";
            SharedPreferencesManager spManager = new SharedPreferencesManager(
                    HybridCore.getInstance().getContext());
            //广场/小程序配置的
            HashMap<String, List> offlineVersionMap = spManager.getListMapDataFromSharePreference(
                    "light_jsapiPermission_map");
            // Example key: "app1.vhost.light.com_1.0". A fallback URL that matches neither branch
            // leaves appId and version empty.
            String key = scheme + "_" + appVersion;
            // Once a key exists in the stored map, only that list decides; the preset map and
            // manifest are not consulted even when the API is missing.
            if (offlineVersionMap.containsKey(key)) {
                if (offlineVersionMap.get(key).contains(jsapi)) {
                    return true;
                }
            } else if (preset_offlineVersionJsApiMap.containsKey(key)) {
                if (preset_offlineVersionJsApiMap.get(key).contains(jsapi)) {
                    return true;
                }
            } else {
                //manifest流程
                String path = StreamDirectory + File.separator + appId + File.separator + appVersion + File.separator
                        + "manifest.json";
                // The manifest is always read from the stream directory, even when the page came
                // from a fallback URL.
                File file = new File(path);
                if (file.exists()) {
                    java.lang.String strFromStream = null;
                    strFromStream = GmuUtils.getString(new FileInputStream(file));
                    JSONObject optConfig = new JSONObject(strFromStream).optJSONObject("config");
                    if (optConfig != null) {
                        String[] permissions;
                        if (optConfig.has("jsapi_permission")) {
                            JSONArray array = optConfig.optJSONArray("jsapi_permission");
                            if (array != null) {
                                // If getString throws partway, entries after the failure stay null
                                // in the list that is cached.
                                permissions = new String[array.length()];
                                try {
                                    for (int i = 0; i < array.length(); i++) {
                                        permissions[i] = array.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                permissions = new String[0];
                            }
                        } else {
                            permissions = new String[0];
                        }
                        // Caches even an empty list, so later calls for this key answer from the
                        // preset map without reading the file again.
                        preset_offlineVersionJsApiMap.put(scheme + "_" + appVersion, Arrays.asList(permissions));
                        if (preset_offlineVersionJsApiMap.containsKey(key)) {
                            if (preset_offlineVersionJsApiMap.get(key).contains(jsapi)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Reached on any denial and on every caught exception, so parse or IO failures deny the
        // call.
        LogUtils.d("HSLight", "无权限的API:" + jsapi + ",path:" + mPath);
        return false;
    }

    /**
     * QII在线包的权限控制
     */
    public boolean requestNormalPagePermission() {
        // Network pages are allowed unless "config.disableH5JSAPI" is true in the main GMU config;
        // a missing config or section allows.
        mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
        boolean closeState = false;
        if (mGmuConfig != null) {
            JSONObject optConfig = mGmuConfig.optJSONObject("config");
            if (optConfig != null) {
                closeState = optConfig.optBoolean("disableH5JSAPI", false);
            }
        }
        return !closeState;
    }
}
