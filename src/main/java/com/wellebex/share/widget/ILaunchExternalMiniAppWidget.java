package com.wellebex.share.widget;

import org.json.JSONObject;

/**
 * <功能描述> 启动外部小程序的接口
 */

public interface ILaunchExternalMiniAppWidget {
    /**
     * 启动第三方小程序
     *
     * @param id 小程序原始Id
     * @param path 小程序完整路径
     * @param type 小程序跳转版本
     * @param extraData 跳转信息
     */
    boolean launchMiniProgram(String id, String path, String type, JSONObject extraData);

    /**
     * Registers the receiver of launchSuccess or launchFailed for launches made by this widget.
     */
    void setLaunchCallback(ILaunchCallback callback);
}
