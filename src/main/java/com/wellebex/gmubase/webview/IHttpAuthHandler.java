package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.HttpAuthHandler
 */
public interface IHttpAuthHandler {
    void proceed(String username, String password);

    void cancel();

    boolean useHttpAuthUsernamePassword();

    Object getRealObject();
}
