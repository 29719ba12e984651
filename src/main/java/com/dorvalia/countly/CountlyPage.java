package com.dorvalia.countly;

/**
 * 页面打点实体
 */
public class CountlyPage extends CountlyBase {

    public CountlyPage() {
        super(CountlyInfo.PAGE);
    }
}
