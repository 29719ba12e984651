package com.wellebex.gmubase.network;

/**
 * 网络状态变化回调
 */
public interface NetWorlStateCallBack {

    /**
     * 网络已连接
     *
     * @param netType 当前网络类型（wifi/2g/3g/4g/5g/unknown）
     */
    void onConnect(String netType);

    /**
     * 网络已断开
     *
     * @param netType 断开时的网络类型，固定为 none
     */
    void onDisConnect(String netType);
}
