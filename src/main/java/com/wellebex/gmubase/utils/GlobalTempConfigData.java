package com.wellebex.gmubase.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * MultiProcessConfigService所在进程内存中的全局临时配置，各进程通过MultiProcessConfigHelper读写
 */
public class GlobalTempConfigData {

    private static final ConcurrentHashMap<String, String> sConfigs = new ConcurrentHashMap<>();

    public static String getConfig(String key) {
        if (key == null) {
            return null;
        }
        return sConfigs.get(key);
    }

    public static void putConfig(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            sConfigs.remove(key);
        } else {
            sConfigs.put(key, value);
        }
    }
}
