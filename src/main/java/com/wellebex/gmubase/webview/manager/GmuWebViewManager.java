package com.wellebex.gmubase.webview.manager;

import android.content.Context;

import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.widget.LightWebView;

/**
 * WebView 创建管理：创建框架使用的 WebView 实现
 */
public class GmuWebViewManager {
    private static GmuWebViewManager mInstance;

    public static synchronized GmuWebViewManager getInstance() {
        if (mInstance == null) {
            mInstance = new GmuWebViewManager();
        }
        return mInstance;
    }

    private GmuWebViewManager() {
    }

    public IWebviewInterface createWebView(Context context) {
        return new LightWebView(context);
    }
}
