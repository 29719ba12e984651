package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * 全局JS方法执行结果回调
 */
public interface IGMUGlobalJSCallback {
    void onResult(JSONObject resultJson);
}
