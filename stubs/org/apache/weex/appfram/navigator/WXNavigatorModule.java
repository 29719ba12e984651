/*
 * Stand-in for Apache Weex's WXNavigatorModule: the built-in navigator module; push/pop go to the host's
 * IActivityNavBarSetter (set with WXSDKEngine.setActivityNavBarSetter) and answer WX_SUCCESS or WX_FAILED.
 */
package org.apache.weex.appfram.navigator;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    private static final String MSG_SUCCESS = "WX_SUCCESS";
    private static final String MSG_FAILED = "WX_FAILED";

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        boolean handled = setter != null && setter.push(param);
        if (callback != null) {
            callback.invoke(handled ? MSG_SUCCESS : MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        boolean handled = setter != null && setter.pop(param);
        if (callback != null) {
            callback.invoke(handled ? MSG_SUCCESS : MSG_FAILED);
        }
    }
}
