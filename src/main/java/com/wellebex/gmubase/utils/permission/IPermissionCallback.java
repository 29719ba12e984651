/*
 * Receives the whole bean list once the flow ends, with each bean holding its final status.
 */
package com.wellebex.gmubase.utils.permission;

import java.util.ArrayList;

public interface IPermissionCallback {

    void onPermissionResult(ArrayList<PermissionBean> permissionBeans);

}
