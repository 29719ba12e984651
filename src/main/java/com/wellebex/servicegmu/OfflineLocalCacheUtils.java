/*
 * Stores several string-to-string maps in shared preferences, each flattened into one delimited
 * string: offline widget JSON per id, offline package versions, and three config maps. It also
 * stores JS API name lists keyed by app and version. Every read fetches the stored string and
 * builds a fresh ConcurrentHashMap through transStringToMap. Every update reads the whole map,
 * changes it and writes it all back through transMapToString, so no map is kept between calls.
 * Widget updates also push the result into GmuOfflinePackManager's current map, keeping memory in
 * step with storage.
 */
package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用 本地缓存数据的 读取和修改
 */
public class OfflineLocalCacheUtils {
    /**
     * Instance used only for the list-valued JS API permission map; every other entry goes through
     * the static SharedPreferencesManager methods.
     */
    private static final SharedPreferencesManager spManager = new SharedPreferencesManager();
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    private static final String OFFLINE_VERSION_MAP = "offline_version_map";
    private static final String OFFLINE_JS_API_PERMISSION_MAP = "light_jsapiPermission_map";
    private static final String REMOTE_CONFIG_MAP = "remote_config_map";
    private static final String LOCAL_CACHED_CONFIG_MAP = "local_cached_config_map";
    private static final String LOCAL_UESD_CONFIG_MAP = "local_uesd_config_map";

    /**
     * 获取json格式的组件管理字段
     *
     * @param class_id
     */
    public static JSONObject getOfflineWidgetCache(String class_id) {
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP);
        if (!TextUtils.isEmpty(jsonStr)) {
            ConcurrentHashMap<String, String> map = transStringToMap(jsonStr);
            Object url = map.get(class_id);
            if (url != null) {
                try {
                    // The stored value is parsed as JSON; a missing key or text that is not valid
                    // JSON both fall through to the null return.
                    return new JSONObject(url.toString());
                } catch (JSONException ignored) {
                }
            }
        }
        // Null covers three cases: nothing stored, no entry for class_id, or unparseable JSON.
        return null;
    }

    /**
     * 更新json格式的组件管理字段
     *
     * @param gmuJsonStr
     */
    public static void updateOfflineWidgetCache(String class_id, String gmuJsonStr) {
        ConcurrentHashMap<String, String> map;
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP);
        if (!TextUtils.isEmpty(jsonStr)) {
            map = transStringToMap(jsonStr);
        } else {
            map = new ConcurrentHashMap<String, String>(1);
        }
        // An existing entry for the same class_id is overwritten, so each id keeps only its latest
        // JSON.
        map.put(class_id, gmuJsonStr);
        // The in-memory map is replaced before persisting, so readers of GmuOfflinePackManager see
        // the change even before the preference write.
        GmuOfflinePackManager.setCurrentOfflineWidgetMap(map);
        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(map));
    }

    /**
     * 用服务器本地端离线组件 校准本地客户端离线组件
     *
     * @param idSet
     */
    public static void alignOfflineWidgetOfTheServer(Set<String> idSet) {
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP);
        if (!TextUtils.isEmpty(jsonStr)) {
            ConcurrentHashMap<String, String> map = transStringToMap(jsonStr);
            // ConcurrentHashMap iterators support remove, so entries can be dropped while walking
            // the map.
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                String key = it.next().getKey();
                // Only ids the server still lists are kept. With stored ids {a, b} and idSet {b,
                // c}, the result is {b}; c is not added.
                if (!idSet.contains(key)) {
                    it.remove();
                }
            }
            GmuOfflinePackManager.setCurrentOfflineWidgetMap(map);
            SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(map));
        }
    }

    /**
     * 清空离线文件相关的缓存
     */
    public static void clearOfflineWidgetCache() {
        if (GmuOfflinePackManager.CurrentOfflineWidgetMap != null) {
            GmuOfflinePackManager.CurrentOfflineWidgetMap.clear();
        }
        // An empty string makes later reads treat the widget map as absent.
        SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, "");
    }

    public static ConcurrentHashMap<String, String> getAllOfflineWidgetCache() {
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP);
        if (!TextUtils.isEmpty(jsonStr)) {
            return transStringToMap(jsonStr);
        }
        // Unlike the config getters, which return an empty map, this returns null when nothing is
        // stored.
        return null;
    }


    /**
     * 获取离线包版本信息
     *
     * @param class_id
     * @return
     */
    public static String getOfflineVersionCache(String class_id) {
        String tag = null;
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_VERSION_MAP);
        // Parsing before the empty check is harmless, because an empty string yields an empty map.
        ConcurrentHashMap<String, String> map = transStringToMap(jsonStr);
        if (!TextUtils.isEmpty(jsonStr)) {
            Object version = map.get(class_id);
            if (version != null) {
                tag = version.toString();
            }
        }

        return tag;
    }

    public static Map<String, String> getOfflineVersionCacheMap() {
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_VERSION_MAP);
        ConcurrentHashMap<String, String> map = transStringToMap(jsonStr);
        return map;
    }

    /**
     * 更新离线包版本信息
     *
     * @param class_id
     */
    public static void updateOfflineVersionCache(String class_id, String versionCache) {
        ConcurrentHashMap<String, String> map;
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_VERSION_MAP);
        if (!TextUtils.isEmpty(jsonStr)) {
            map = transStringToMap(jsonStr);
        } else {
            map = new ConcurrentHashMap<String, String>(1);
        }
        map.put(class_id, versionCache);
        SharedPreferencesManager.setPreferenceValue(OFFLINE_VERSION_MAP, transMapToString(map));
    }


    public static void updateJsApiPermissionMap(String appId, String version, String[] apiNameList) {
        try {
            JSAPIManager.offlineVersionJsApiMap = spManager
                    .getListMapDataFromSharePreference(OFFLINE_JS_API_PERMISSION_MAP);
            // The key joins appId and version with an underscore, e.g. "app1" and "2.0" give
            // "app1_2.0". A repeated pair replaces its earlier list.
            JSAPIManager.offlineVersionJsApiMap.put(appId + "_" + version, Arrays.asList(apiNameList));
            spManager.saveListMapDataToSharePreference(OFFLINE_JS_API_PERMISSION_MAP,
                    JSAPIManager.offlineVersionJsApiMap);

        } catch (IOException e) {
            // On either failure the stack trace is printed and nothing is saved. The static map
            // may already have been replaced by the load.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static ConcurrentHashMap<String, String> getRemoteConfigMap() {
        // Returns an empty map, never null, when nothing is stored.
        return transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(REMOTE_CONFIG_MAP));
    }

    public static void updateRemoteConfigMap(ConcurrentHashMap<String, String> remoteConfigMap) {
        // A null or empty map is stored as an empty string.
        SharedPreferencesManager.setPreferenceValue(REMOTE_CONFIG_MAP, transMapToString(remoteConfigMap));
    }

    public static ConcurrentHashMap<String, String> getLocalCachedConfigMap() {
        return transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(LOCAL_CACHED_CONFIG_MAP));
    }

    public static void updateLocalCachedConfigMap(ConcurrentHashMap<String, String> localConfigMap) {
        SharedPreferencesManager.setPreferenceValue(LOCAL_CACHED_CONFIG_MAP, transMapToString(localConfigMap));
    }

    public static ConcurrentHashMap<String, String> getLocalUsedConfigMap() {
        return transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(LOCAL_UESD_CONFIG_MAP));
    }

    public static void updateLocalUsedMap(ConcurrentHashMap<String, String> configMap) {
        SharedPreferencesManager.setPreferenceValue(LOCAL_UESD_CONFIG_MAP, transMapToString(configMap));
    }

    /**
     * 字符串 转为 map 字段（值为第一个 ' 之后的部分，其中 '1 还原为 ^、'0 还原为 '）
     *
     * @param spString
     * @return
     */
    private static ConcurrentHashMap<String, String> transStringToMap(String spString) {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
        if (TextUtils.isEmpty(spString)) {
            return map;
        }
        // Entries are split on ^. StringTokenizer skips empty pieces, so "^^" produces no entry.
        StringTokenizer outerTokens = new StringTokenizer(spString, "^");
        while (outerTokens.hasMoreTokens()) {
            StringTokenizer innerTokens = new StringTokenizer(outerTokens.nextToken(), "'");
            // The key runs up to the first ' and is stored exactly as written, with no unescaping.
            String key = innerTokens.nextToken();
            // nextToken("") switches to no delimiters and returns the rest, still starting with
            // the separating ', which substring(1) drops. Trace: "a'x'1y" gives key "a", rest
            // "'x'1y", then "x'1y", then value "x^y". For "a'" no token follows, so the value is
            // "".
            String value = innerTokens.hasMoreTokens() ? innerTokens.nextToken("").substring(1).replace("'1", "^").replace("'0", "'") : "";
            map.put(key, value);
        }
        return map;
    }

    /**
     * 返回拼接后的字符串（值中的 ' 写作 '0、^ 写作 '1，不含这两个字符的值原样写入）
     *
     * @param map
     * @return
     */
    private static String transMapToString(Map<String, String> map) {
        StringBuilder map2String = new StringBuilder();
        // A null or empty map gives "", which transStringToMap reads back as an empty map.
        if (map == null || map.isEmpty()) {
            return map2String.toString();
        }
        for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> elem = it.next();
            // ' is escaped before ^, so the '1 made for ^ is not re-escaped. Example: {a: "x^y"}
            // becomes "a'x'1y". A null value is written as empty, and no ^ follows the last entry.
            map2String.append(elem.getKey()).append("'").append(elem.getValue() == null ? "" : elem.getValue().replace("'", "'0").replace("^", "'1")).append(it.hasNext() ? "^" : "");
        }
        return map2String.toString();
    }

}
