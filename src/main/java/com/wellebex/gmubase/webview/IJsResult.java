package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.JsResult
 */
public interface IJsResult {
    void cancel();

    void confirm();

    Object getRealObject();
}
