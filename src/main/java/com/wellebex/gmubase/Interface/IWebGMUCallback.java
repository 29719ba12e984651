package com.wellebex.gmubase.Interface;

/**
 * web gmu 页面回调
 */
public interface IWebGMUCallback {
    void onBack();
}
