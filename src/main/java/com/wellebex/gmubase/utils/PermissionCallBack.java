package com.wellebex.gmubase.utils;

import android.os.Bundle;

/**
 * 权限申请结果回调（PermissionsHelper 使用）
 */
public interface PermissionCallBack {

    /**
     * 权限申请成功
     */
    void onSucessed(Bundle bundle);

    /**
     * 权限申请失败
     */
    void onFailed(Bundle bundle);
}
