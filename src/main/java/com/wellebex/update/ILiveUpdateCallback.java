package com.wellebex.update;

/**
 * 整包升级回调
 */
public interface ILiveUpdateCallback {
    /**
     * @return true 表示由应用自行展示升级对话框
     */
    boolean customLiveUpdateDialog(UpdateInfo info);

    void onLiveUpdateResult(int errno);
}
