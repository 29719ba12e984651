package com.dorvalia.countly;

import java.util.List;

/**
 * 打点 SDK 对外接口
 */
public interface HSCountlyInf {

    /**
     * 开启自动打点
     */
    void enableAutoCountly(List<AutoCountlyEventTypeEnum> autoCountlyEventTypeList);

    /**
     * 开启自动打点
     */
    void enableAutoCountly();
}
