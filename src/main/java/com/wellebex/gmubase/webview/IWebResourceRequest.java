package com.wellebex.gmubase.webview;

import android.net.Uri;

import java.util.Map;

/**
 * 对应 android.webkit.WebResourceRequest
 */
public interface IWebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean isRedirect();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();

    Object getRealObject();
}
