/*
 * Passes the JS answer to a web component's URL-load question back to that component: the
 * component is found in this instance by the ref in data, and only WXWebEx components are handled.
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.jsnative.extend.component.WXWebEx;

import java.util.Map;

import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.module.WXWebViewModule;

public class WXWebViewModuleEx extends WXWebViewModule {

    @JSMethod
    public void shouldStartLoad(Map data, boolean result) {
        String ref = "";
        if (data != null && data.containsKey("ref")) {
            ref = (String) data.get("ref");
        }
        WXComponent webView = WXSDKManager.getInstance().getWXRenderManager()
                .getWXComponent(mWXSDKInstance.getInstanceId(), ref);
        // When data holds a non-empty url and result is true, shouldOverrideUrl first receives
        // that url; it is then called with a null url and result in every case.
        if (webView instanceof WXWebEx) {
            if (data != null && data.containsKey("url")) {
                String url = (String) data.get("url");
                if (!TextUtils.isEmpty(url) && result) {
                    ((WXWebEx) webView).shouldOverrideUrl(url, result);
                }
            }
            ((WXWebEx) webView).shouldOverrideUrl(null, result);
        }
    }
}
