package com.wellebex.gmubase.utils;

/**
 * 权限申请提示toast 显示/隐藏回调
 */
public interface PermissionToastCallBack {

    void onShow(String title, String message);

    void onDismiss();
}
