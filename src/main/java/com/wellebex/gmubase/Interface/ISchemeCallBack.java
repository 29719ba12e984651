package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * scheme 唤起回调
 */
public interface ISchemeCallBack {
    void onResult(String url, JSONObject extras);
}
