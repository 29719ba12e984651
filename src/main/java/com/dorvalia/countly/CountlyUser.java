package com.dorvalia.countly;

/**
 * 用户信息实体
 */
public class CountlyUser extends CountlyBase {

    public CountlyUser() {
        super(CountlyInfo.USERINFO);
    }
}
