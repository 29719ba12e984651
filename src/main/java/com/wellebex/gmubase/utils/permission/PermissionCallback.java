/*
 * Turns the list result into two simpler hooks for subclasses to override: a single status when
 * exactly one bean was requested, and an all-granted flag.
 */
package com.wellebex.gmubase.utils.permission;

import java.util.ArrayList;

/**
 * 权限结果回调点
 */
public abstract class PermissionCallback implements IPermissionCallback {

    @Override
    public void onPermissionResult(ArrayList<PermissionBean> permissionBeans) {
        int failCount = 0;
        // A one-bean list fires both hooks, the single-status hook first.
        if (permissionBeans.size() == 1) {
            onPermissionResult(permissionBeans.get(0).getPermissionStatus());
        }

        for (PermissionBean permissionBean : permissionBeans) {
            if (permissionBean.getPermissionStatus() != PermissionBean.PERMISSION_GRANTED) {
                failCount++;
            }
        }
        // True when no bean is denied or permanently denied; an empty list also gives true.
        onAllPermissionResult(failCount == 0);
    }

    /**
     * 一个权限申请结果回调点
     */
    public void onPermissionResult(@PermissionBean.PermissionStatus int permissionStatus) {

    }

    /**
     * 所有权限申请结果回调点
     */
    public void onAllPermissionResult(boolean isAllSuccess) {

    }
}
