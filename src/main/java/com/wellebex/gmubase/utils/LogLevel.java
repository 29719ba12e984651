package com.wellebex.gmubase.utils;

/**
 * 日志级别，名称与LogUtils.setLogLevel(String)使用的级别名一致
 */
public enum LogLevel {
    VERBOSE("VERBOSE"),
    DEBUG("DEBUG"),
    INFO("INFO"),
    WARN("WARN"),
    ERROR("ERROR");

    private final String name;

    LogLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
