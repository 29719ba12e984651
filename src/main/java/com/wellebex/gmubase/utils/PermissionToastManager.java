/*
 * Holds static state that PermissionsHelper shares across its chained permission activities: the
 * caller's result callback, the toast show/dismiss callback, and a map from permission name to
 * grant result collected over one chain. Setters replace the references outright, and
 * PermissionsHelper sets all three to null once a chain reports success.
 */
package com.wellebex.gmubase.utils;

import java.util.HashMap;

/**
 * 权限管理类
 *
 */
@Deprecated
public class PermissionToastManager {

    private static PermissionCallBack mPermissionCallBack;
    private static HashMap<String, Integer> permissionsListForGrantResults = new HashMap<String, Integer>();
    private static  PermissionToastCallBack mPermissionToastCallBack;

     public static PermissionCallBack getmPermissionCallBack(){
         return mPermissionCallBack;
    }

    public static void setmPermissionCallBack(PermissionCallBack permissionCallBack){
        mPermissionCallBack = permissionCallBack;
    }

    public static HashMap<String, Integer> getPermissionsListForGrantResults() {
        return permissionsListForGrantResults;
    }

    public static void setPermissionsListForGrantResults(HashMap<String, Integer> _permissionsListForGrantResults) {
        permissionsListForGrantResults = _permissionsListForGrantResults;
    }

    public static PermissionToastCallBack getmPermissionToastCallBack(){
        return mPermissionToastCallBack;
    }

    public static void setmPermissionToastCallBack(PermissionToastCallBack mToastCallBack){
        mPermissionToastCallBack = mToastCallBack;
    }
}
