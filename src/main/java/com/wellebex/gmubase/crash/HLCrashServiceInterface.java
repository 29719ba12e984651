package com.wellebex.gmubase.crash;

import android.content.Context;

/**
 * crash统计服务接口
 */
public interface HLCrashServiceInterface {

    /**
     * 初始化 自动统计服务
     */
    void initServiceWithAppkey(Context context, String serviceID, String serviceUrl);

    /**
     * 重置 自动统计服务
     */
    void resetServiceWithAppkey(Context context, String serviceID, String serviceUrl);

    /**
     * 设置全局用户数据
     */
    void setUserInfo(CrashUserInfo userInfo);

    /**
     * 设置自定义标签值
     */
    void setCustomValue(String key, String value);

    /**
     * 手动快照 异常信息
     */
    void reportException(Exception ex);

    /**
     * 手动快照 error信息
     */
    void reportError(Error err);
}
