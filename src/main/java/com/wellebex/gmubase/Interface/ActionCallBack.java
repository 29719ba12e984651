package com.wellebex.gmubase.Interface;

/**
 * 操作结果回调（如删除离线包）
 */
public interface ActionCallBack {
    void onSuccess();

    void onFailed();
}
