/*
 * Exposes dismiss(result) to overlay script as "gmuOverlay" and forwards the result to
 * OverlayJSAPI.sendResult.
 */
package com.wellebex.JSAPI;

import android.webkit.JavascriptInterface;

public class OverlayViewJSBridge {

    private OverlayJSAPI mJSAPI = null;

    public OverlayViewJSBridge(OverlayJSAPI jsapi) {
        mJSAPI = jsapi;
    }

    @JavascriptInterface
    public void dismiss(String result) {
        mJSAPI.sendResult(result);
    }
}
