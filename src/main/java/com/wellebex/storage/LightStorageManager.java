package com.wellebex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.gmubase.Interface.ILightStorageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * light-storage: scoped key/value storage (HybridCore loads it by name through getInstance(Context)).
 * The app scope is one SharedPreferences file; each component scope (a component's bundle URL, or "component_global"
 * for Component_global, as HybridConfig names it) is a file of its own, named by the scope's SHA-1.
 */
public class LightStorageManager implements ILightStorageManager {

    private static final String APP_FILE = "light_storage_app";
    private static final String COMPONENT_FILE_PREFIX = "light_storage_component_";
    private static final String SCOPE_COMPONENT_GLOBAL = "component_global";

    private static LightStorageManager instance;
    private final Context mContext;

    private LightStorageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LightStorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LightStorageManager(context);
        }
        return instance;
    }

    private SharedPreferences app() {
        return mContext.getSharedPreferences(APP_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences component(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((url == null ? "" : url).getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(COMPONENT_FILE_PREFIX);
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return mContext.getSharedPreferences(name.toString(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences scope(Scope_type type, String scopeId) {
        if (type == null || type == Scope_type.App_lightgmu) {
            return app();
        }
        return component(type == Scope_type.Component_global ? SCOPE_COMPONENT_GLOBAL : scopeId);
    }

    @Override
    public Object syncQuery4app(String key) {
        return app().getAll().get(key);
    }

    @Override
    public boolean insert4app(String key, String value) {
        return app().edit().putString(key, value).commit();
    }

    @Override
    public boolean insert4app(String key, Number value) {
        SharedPreferences.Editor editor = app().edit();
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            editor.putLong(key, value.longValue());
        } else {
            editor.putFloat(key, value.floatValue());
        }
        return editor.commit();
    }

    @Override
    public boolean insert4app(String key, Boolean value) {
        return app().edit().putBoolean(key, value).commit();
    }

    @Override
    public boolean insertAll4app(HashMap<String, Object> data) {
        SharedPreferences.Editor editor = app().edit();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return editor.commit();
    }

    @Override
    public boolean contains4app(String key) {
        return app().contains(key);
    }

    @Override
    public boolean delete4app(String key) {
        return app().edit().remove(key).commit();
    }

    @Override
    public int insert4component(String url, String key, String value) {
        return component(url).edit().putString(key, value).commit() ? 1 : -1;
    }

    @Override
    public Object syncQuery4component(String url, String key) {
        return component(url).getString(key, null);
    }

    @Override
    public int delete4component(String url, String key) {
        SharedPreferences prefs = component(url);
        if (!prefs.contains(key)) {
            return 0;
        }
        return prefs.edit().remove(key).commit() ? 1 : -1;
    }

    @Override
    public int getLength4component(String url) {
        return component(url).getAll().size();
    }

    @Override
    public List<String> getAllkeys4component(String url) {
        return new ArrayList<String>(component(url).getAll().keySet());
    }

    @Override
    public boolean clearScopeData(Scope_type type, String scopeId) {
        return scope(type, scopeId).edit().clear().commit();
    }

    @Override
    public JSONObject getScopeData(Scope_type type, String scopeId) {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, ?> entry : scope(type, scopeId).getAll().entrySet()) {
            try {
                data.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // a NaN or infinite number: left out
            }
        }
        return data;
    }
}
