package com.dorvalia.countly;

/**
 * 应用启动/退出实体
 */
public class CountlyRuntime extends CountlyBase {

    public CountlyRuntime() {
        super(CountlyInfo.RUNTIME);
    }
}
