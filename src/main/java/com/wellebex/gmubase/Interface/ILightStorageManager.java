package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 轻应用存储管理（实现类 com.wellebex.storage.LightStorageManager 通过反射加载）
 */
public interface ILightStorageManager {

    enum Scope_type {
        App_lightgmu,
        Component,
        Component_global
    }

    /**
     * 旧存储数据迁移
     */
    interface DataMigrateInterface {
        boolean hasMigrated();

        void doMigrate();
    }

    Object syncQuery4app(String key);

    boolean insert4app(String key, String value);

    boolean insert4app(String key, Number value);

    boolean insert4app(String key, Boolean value);

    boolean insertAll4app(HashMap<String, Object> data);

    boolean contains4app(String key);

    boolean delete4app(String key);

    int insert4component(String url, String key, String value);

    Object syncQuery4component(String url, String key);

    int delete4component(String url, String key);

    int getLength4component(String url);

    List<String> getAllkeys4component(String url);

    boolean clearScopeData(Scope_type type, String scopeId);

    JSONObject getScopeData(Scope_type type, String scopeId);
}
