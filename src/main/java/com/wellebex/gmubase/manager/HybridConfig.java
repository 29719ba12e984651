package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 框架配置的键值存储（HybridCore.readConfig/writeConfig/readObject/writeObject/deleteConfig）。
 * 存在light-storage时存入light-storage，否则存入SharedPreferences；
 * App_lightgmu 作用域按应用存储，Component 作用域按 scope_id（组件bundleUrl）存储，Component_global 为组件间共享。
 */
public class HybridConfig implements ILightStorageManager.DataMigrateInterface {

    private static final String TAG = "HybridConfig";
    private static final String PREFERENCES_NAME = "hybrid_config";
    private static final String KEY_HAS_MIGRATED = PREFERENCES_NAME + "_hasMigrated";
    /** Component_global 作用域在存储中使用的scope */
    private static final String SCOPE_COMPONENT_GLOBAL = "component_global";
    /** Object 配置与 String 配置分开存放 */
    private static final String OBJECT_KEY_SUFFIX = "@object";
    /** 加密存储的Object值前缀 */
    private static final String ENCRYPTED_PREFIX = "3des:";

    private Context mContext;
    private SharedPreferences mPreferences;

    public HybridConfig(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getStringConfig(String key, ILightStorageManager.Scope_type type, String scope_id) {
        return read(key, type, scope_id);
    }

    public void setStringConfig(String key, String value, ILightStorageManager.Scope_type type, String scope_id) {
        if (value == null) {
            delete(key, type, scope_id);
        } else {
            write(key, value, type, scope_id);
        }
    }

    public Object getObjectConfig(String key, ILightStorageManager.Scope_type type, String scope_id) {
        String stored = read(key + OBJECT_KEY_SUFFIX, type, scope_id);
        if (stored == null) {
            return null;
        }
        if (stored.startsWith(ENCRYPTED_PREFIX)) {
            try {
                stored = Encrypt3Des.decrypt(stored.substring(ENCRYPTED_PREFIX.length()), null);
            } catch (Exception e) {
                LogUtils.e(TAG, "decrypt config " + key + " failed");
                return null;
            }
        }
        try {
            // 以单元素JSONArray保存，读取时还原原始类型（Boolean、Number、String、JSONObject、JSONArray）
            return new JSONArray(stored).opt(0);
        } catch (JSONException e) {
            return stored;
        }
    }

    public void setObjectConfig(String key, Object value, boolean encrypted, ILightStorageManager.Scope_type type, String scope_id) {
        if (value == null) {
            delete(key + OBJECT_KEY_SUFFIX, type, scope_id);
            return;
        }
        String stored = new JSONArray().put(value).toString();
        if (encrypted) {
            try {
                stored = ENCRYPTED_PREFIX + Encrypt3Des.encrypt(stored, null);
            } catch (Exception e) {
                LogUtils.e(TAG, "encrypt config " + key + " failed");
                return;
            }
        }
        write(key + OBJECT_KEY_SUFFIX, stored, type, scope_id);
    }

    public void setObjectConfig(String key, Object value, ILightStorageManager.Scope_type type, String scope_id) {
        setObjectConfig(key, value, false, type, scope_id);
    }

    /**
     * 将object和string配置同时删除
     */
    public void deleteConfig(String key, ILightStorageManager.Scope_type type, String scope_id) {
        delete(key, type, scope_id);
        delete(key + OBJECT_KEY_SUFFIX, type, scope_id);
    }

    public boolean containKey(String key) {
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        if (storage != null) {
            return storage.contains4app(key);
        }
        return mPreferences.contains(key);
    }

    /**
     * Activity 默认的进入动画
     */
    public int getAnimIn() {
        return ResUtil.getAnimId(mContext, "hlgb_slide_in_right");
    }

    /**
     * Activity 默认的退出动画
     */
    public int getAnimOut() {
        return ResUtil.getAnimId(mContext, "hlgb_slide_out_left");
    }

    /**
     * 相对路径的根目录（沙盒中www资源的目录）
     */
    public String getDocBase() {
        return "file://" + AppConfig.QII_LOCAL_PATH;
    }

    @Override
    public boolean hasMigrated() {
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        if (storage == null) {
            return false;
        }
        Object value = storage.syncQuery4app(KEY_HAS_MIGRATED);
        return (value instanceof Boolean) && (Boolean) value;
    }

    /**
     * 把SharedPreferences中的配置迁移到light-storage
     */
    @Override
    public void doMigrate() {
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        if (storage == null) {
            return;
        }
        Map<String, ?> data = mPreferences.getAll();
        HashMap<String, Object> appData = new HashMap<String, Object>();
        boolean result = true;
        if (data != null) {
            for (Map.Entry<String, ?> entry : data.entrySet()) {
                String prefKey = entry.getKey();
                String value = String.valueOf(entry.getValue());
                int sep = prefKey.indexOf('|');
                if (sep < 0) {
                    appData.put(prefKey, value);
                } else {
                    result &= storage.insert4component(prefKey.substring(0, sep), prefKey.substring(sep + 1), value) >= 0;
                }
            }
        }
        if (!appData.isEmpty()) {
            result &= storage.insertAll4app(appData);
        }
        if (result) {
            storage.insert4app(KEY_HAS_MIGRATED, true);
        }
    }

    /**
     * 组件作用域的scope；App_lightgmu 返回null
     */
    private static String componentScope(ILightStorageManager.Scope_type type, String scope_id) {
        if (type == null || type == ILightStorageManager.Scope_type.App_lightgmu) {
            return null;
        }
        if (type == ILightStorageManager.Scope_type.Component_global) {
            return SCOPE_COMPONENT_GLOBAL;
        }
        return scope_id == null ? "" : scope_id;
    }

    private static String preferenceKey(String scope, String key) {
        return scope == null ? key : scope + "|" + key;
    }

    private String read(String key, ILightStorageManager.Scope_type type, String scope_id) {
        if (key == null) {
            return null;
        }
        String scope = componentScope(type, scope_id);
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        if (storage != null) {
            Object value = scope == null ? storage.syncQuery4app(key) : storage.syncQuery4component(scope, key);
            if (value == null || org.json.JSONObject.NULL.equals(value)) {
                return null;
            }
            return value.toString();
        }
        return mPreferences.getString(preferenceKey(scope, key), null);
    }

    private void write(String key, String value, ILightStorageManager.Scope_type type, String scope_id) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String scope = componentScope(type, scope_id);
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        if (storage != null) {
            if (scope == null) {
                storage.insert4app(key, value);
            } else {
                storage.insert4component(scope, key, value);
            }
            return;
        }
        mPreferences.edit().putString(preferenceKey(scope, key), value).apply();
    }

    private void delete(String key, ILightStorageManager.Scope_type type, String scope_id) {
        if (key == null) {
            return;
        }
        String scope = componentScope(type, scope_id);
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        if (storage != null) {
            if (scope == null) {
                storage.delete4app(key);
            } else {
                storage.delete4component(scope, key);
            }
            return;
        }
        mPreferences.edit().remove(preferenceKey(scope, key)).apply();
    }
}
