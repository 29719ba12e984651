package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.SslErrorHandler
 */
public interface ISslErrorHandler {
    void proceed();

    void cancel();

    Object getRealObject();
}
