/*
 * Receives the outcome of a third-party social login as a single JSON object.
 */
package com.wellebex.share.widget;

import org.json.JSONObject;

/**
 * <功能描述>第三方社交登录回调
 */

public interface ISocialLoginCallBack {
    void loginResult(JSONObject result);
}
