package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.WebResourceError
 */
public interface IWebResourceError {
    int getErrorCode();

    CharSequence getDescription();

    Object getRealObject();
}
