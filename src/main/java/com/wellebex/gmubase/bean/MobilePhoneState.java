package com.wellebex.gmubase.bean;

/**
 * 手机网络状态
 */
public class MobilePhoneState {

    /**
     * 网络类型：none/unknown/wifi/2g/3g/4g/5g
     */
    private String networkType;

    /**
     * 信号强度（dBm）
     */
    private int signalStrength;

    /**
     * 是否设置了系统代理
     */
    private boolean hasSystemProxy;

    public static MobilePhoneState generateMobilePhoneStateData(int dbm, String networkType, boolean hasSystemProxy) {
        MobilePhoneState state = new MobilePhoneState();
        state.signalStrength = dbm;
        state.networkType = networkType;
        state.hasSystemProxy = hasSystemProxy;
        return state;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public boolean isHasSystemProxy() {
        return hasSystemProxy;
    }
}
