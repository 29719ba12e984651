package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * 全局JS桥：查询及执行已注册的全局JS方法
 */
public interface IGMUGlobalJSBridge {
    boolean isRegistered(String method);

    void execute(String method, JSONObject params, boolean keepAlive, IGMUGlobalJSCallback callback);
}
