package com.dorvalia.countly;

import android.text.TextUtils;

/**
 * 事件打点实体，类型默认 INCIDENT，可由调用方改为 PAGE 等
 */
public class CountlyEvent extends CountlyBase {

    public CountlyEvent() {
        super(CountlyInfo.INCIDENT);
    }

    public void setType(String type) {
        this.type = TextUtils.isEmpty(type) ? CountlyInfo.INCIDENT : type;
    }
}
