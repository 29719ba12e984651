package com.dorvalia.countly;

/**
 * 自动打点的事件类型：AutoCountly 记录的页面（Activity/Fragment 进入离开）和点击
 */
public enum AutoCountlyEventTypeEnum {
    PAGE,

    CLICK,
}
