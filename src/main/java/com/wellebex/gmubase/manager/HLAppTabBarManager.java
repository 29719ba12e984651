package com.wellebex.gmubase.manager;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ITabBarUpdateListener;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主页底部 tab 的动态修改（JS 接口 tabBar.insertItem/removeItem/update/revertItems）。
 * insertItem/removeItem 修改一份待生效的 tab 列表（格式同 main.gmu 的 menus），update 使其生效：
 * 持久生效时按当前配置包版本（"app-" + gmuConfVersion，无配置包时 "app-noPck-0.0.0"）缓存在
 * jsapi_app_local_cached_config_map 中，主页初始化 tab 时读取；一次性生效时放在 {@link #JsApiTempConfig}，
 * 主页下次初始化 tab 时使用后清空。revert 删除缓存，恢复 main.gmu 中的 tab。
 * 各操作按调用顺序在同一个工作线程中执行（插入网络图标时要下载图标）。
 */
public class HLAppTabBarManager {

    private static final String TAG = "HLAppTabBarManager";

    private static final String JSAPI_CACHED_CONFIG_MAP = "jsapi_app_local_cached_config_map";
    private static final String LOCAL_USED_CONFIG_MAP = "local_uesd_config_map";
    private static final int MAX_TAB_COUNT = 5;

    /**
     * 主页下次初始化 tab 时优先使用（并清空）的 tab 配置
     */
    public static volatile JSONArray JsApiTempConfig = null;

    private static volatile HLAppTabBarManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private ITabBarUpdateListener mUpdateListener;

    /**
     * 待生效的 tab 列表，为 null 时表示没有修改
     */
    private JSONArray mTabArray;

    public interface IAppTabBarCall {
        void success();

        void fail(String info);
    }

    public static HLAppTabBarManager getInstance() {
        if (sInstance == null) {
            synchronized (HLAppTabBarManager.class) {
                if (sInstance == null) {
                    sInstance = new HLAppTabBarManager();
                }
            }
        }
        return sInstance;
    }

    public void setUpdateListener(ITabBarUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * @param option {index(-1 为末尾), url, text, icon, selectedIcon, jutting, juttedPercent, bundleurl}
     */
    public void insertItem(final JSONObject option, final IAppTabBarCall call) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray tabs = getTabArray();
                if (tabs.length() >= MAX_TAB_COUNT) {
                    call.fail("tabBar最多只能有" + MAX_TAB_COUNT + "个item");
                    return;
                }
                int index = option.optInt("index", -1);
                if (index > tabs.length()) {
                    call.fail("[index]超出当前tabBar的item数量");
                    return;
                }
                if (index < 0) {
                    index = tabs.length();
                }
                JSONObject item = new JSONObject();
                try {
                    String bundleUrl = option.optString("bundleurl");
                    item.put("action", option.optString("url"));
                    if (option.has("text")) {
                        item.put("title", option.optString("text"));
                    }
                    String icon = resolveIcon(option.optString("icon"), bundleUrl);
                    if (icon == null) {
                        call.fail("[icon]下载失败");
                        return;
                    }
                    item.put("icon", icon);
                    String selectedIcon = resolveIcon(option.optString("selectedIcon"), bundleUrl);
                    if (selectedIcon == null) {
                        call.fail("[selectedIcon]下载失败");
                        return;
                    }
                    item.put("icon_sel", selectedIcon);
                    if (option.optBoolean("jutting")) {
                        item.put("style", "jutting");
                        if (option.has("juttedPercent")) {
                            item.put("juttedPercent", option.optDouble("juttedPercent"));
                        }
                    }
                    // 插入到 index 处，其后的 item 后移
                    for (int i = tabs.length(); i > index; i--) {
                        tabs.put(i, tabs.get(i - 1));
                    }
                    tabs.put(index, item);
                } catch (JSONException e) {
                    call.fail(e.getMessage());
                    return;
                }
                call.success();
            }
        });
    }

    public void removeItem(final int index, final IAppTabBarCall call) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray tabs = getTabArray();
                if (index < 0 || index >= tabs.length()) {
                    call.fail("[index]超出当前tabBar的item数量");
                    return;
                }
                tabs.remove(index);
                call.success();
            }
        });
    }

    /**
     * 移除全部 item
     */
    public void clearTabArray() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mTabArray = new JSONArray();
            }
        });
    }

    /**
     * 使修改生效
     *
     * @param immediate 立即刷新主页 tab（否则下次初始化 tab 时生效）
     * @param dispose   只生效一次，不缓存
     */
    public void update(final boolean immediate, final boolean dispose, final IAppTabBarCall call) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mTabArray == null) {
                    call.fail("tabBar没有修改");
                    return;
                }
                if (mTabArray.length() == 0) {
                    call.fail("tabBar至少要有1个item");
                    return;
                }
                if (dispose) {
                    JsApiTempConfig = mTabArray;
                } else {
                    Map<String, String> table = getCachedConfigMap();
                    table.put(getConfigVersionKey(), mTabArray.toString());
                    SharedPreferencesManager.setPreferenceValue(JSAPI_CACHED_CONFIG_MAP, GmuUtils.transMapToString(table));
                    JsApiTempConfig = null;
                }
                mTabArray = null;
                if (immediate) {
                    notifyUpdate();
                }
                call.success();
            }
        });
    }

    /**
     * 删除缓存的 tab 配置，恢复 main.gmu 中的 tab 并刷新主页
     */
    public void revert(final IAppTabBarCall call) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> table = getCachedConfigMap();
                if (table.remove(getConfigVersionKey()) != null) {
                    SharedPreferencesManager.setPreferenceValue(JSAPI_CACHED_CONFIG_MAP, GmuUtils.transMapToString(table));
                }
                mTabArray = null;
                JsApiTempConfig = GmuManager.getInstance().getMainMenus();
                notifyUpdate();
                call.success();
            }
        });
    }

    /**
     * "k'v^k'v" 格式的字符串转为 HashMap，空字符串返回 null
     */
    public static Map transStringToMap(String mapString) {
        if (TextUtils.isEmpty(mapString)) {
            return null;
        }
        return GmuUtils.transStringToMap(mapString);
    }

    private void notifyUpdate() {
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate();
        }
    }

    /**
     * 待生效的 tab 列表，第一次修改时取当前生效的 tab
     */
    private JSONArray getTabArray() {
        if (mTabArray == null) {
            JSONArray current = JsApiTempConfig;
            if (current == null) {
                String cached = getCachedConfigMap().get(getConfigVersionKey());
                if (!TextUtils.isEmpty(cached)) {
                    try {
                        current = new JSONArray(cached);
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "cached tabBar config error: " + e.getMessage());
                    }
                }
            }
            if (current == null) {
                current = GmuManager.getInstance().getMainMenus();
            }
            mTabArray = new JSONArray();
            for (int i = 0; i < current.length(); i++) {
                mTabArray.put(current.opt(i));
            }
        }
        return mTabArray;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> getCachedConfigMap() {
        Map<String, String> table = transStringToMap(
                SharedPreferencesManager.getStringPreferenceSaveValue(JSAPI_CACHED_CONFIG_MAP));
        return table != null ? table : new HashMap<String, String>();
    }

    /**
     * 当前配置包版本对应的缓存 key，与主页读取缓存时的 key 相同
     */
    private static String getConfigVersionKey() {
        String content = SharedPreferencesManager.getStringPreferenceSaveValue(LOCAL_USED_CONFIG_MAP);
        if (TextUtils.isEmpty(content)) {
            return "app-noPck-0.0.0";
        }
        try {
            Map usedMap = transStringToMap(content);
            JSONObject usedConfig = new JSONObject((String) usedMap.get("usedConfig"));
            return "app-" + usedConfig.optString("gmuConfVersion");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 图标：相对路径按 bundleurl 解析；网络图标下载到本地（失败返回 null）；
     * 其余（gmu icon 目录中的图标名、本地路径）原样使用
     */
    private static String resolveIcon(String icon, String bundleUrl) {
        if (TextUtils.isEmpty(icon)) {
            return "";
        }
        if (!icon.startsWith("/") && !icon.contains("://") && !TextUtils.isEmpty(bundleUrl)) {
            try {
                icon = URI.create(bundleUrl).resolve(icon).toString();
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "resolve icon " + icon + " fail: " + e.getMessage());
            }
        }
        if (icon.startsWith("http://") || icon.startsWith("https://")) {
            String fileName = "jsapi_tab_icon_" + Integer.toHexString(icon.hashCode());
            return ImageTool.saveImageToStorage(icon,
                    AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/icon/", fileName);
        }
        if (icon.startsWith("file://")) {
            return icon.substring("file://".length());
        }
        return icon;
    }
}
