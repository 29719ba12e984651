package com.dorvalia.countly;

/**
 * 客户端唯一标识实体
 */
public class CountlyClient extends CountlyBase {

    public CountlyClient() {
        super(CountlyInfo.CLIENT);
    }
}
