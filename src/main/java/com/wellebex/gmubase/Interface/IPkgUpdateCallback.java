package com.wellebex.gmubase.Interface;

import org.json.JSONArray;

/**
 * 离线包检查/升级结果回调
 */
public interface IPkgUpdateCallback {
    void onPkgSuccess(JSONArray pkgs);

    void onPkgFailure(JSONArray errorInfos);
}
