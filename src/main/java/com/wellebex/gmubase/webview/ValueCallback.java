package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.ValueCallback
 */
public interface ValueCallback<T> {
    void onReceiveValue(T value);

    Object getRealObject();
}
