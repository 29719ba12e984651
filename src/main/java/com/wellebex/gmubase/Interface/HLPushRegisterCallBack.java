package com.wellebex.gmubase.Interface;

/**
 * 推送注册回调
 */
public interface HLPushRegisterCallBack {
    void onResult(String result);
}
