package com.wellebex.gmubase.webview.manager;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.wellebex.gmubase.webview.IWebviewInterface;

/**
 * 按 WebView 实现提供对应的 Cookie 管理
 */
public class GmuCookieFactory {
    private static GmuCookieFactory mInstance;

    public static synchronized GmuCookieFactory getInstance() {
        if (mInstance == null) {
            mInstance = new GmuCookieFactory();
        }
        return mInstance;
    }

    private GmuCookieFactory() {
    }

    public GmuCookieManager getCookieManager(IWebviewInterface webView) {
        return new GmuCookieManager(CookieManager.getInstance());
    }

    /**
     * 系统 WebView 的 Cookie 管理（android.webkit.CookieManager）
     */
    public static class GmuCookieManager {
        private CookieManager cookieManager;

        GmuCookieManager(CookieManager cookieManager) {
            this.cookieManager = cookieManager;
        }

        public void setAcceptCookie(boolean accept) {
            cookieManager.setAcceptCookie(accept);
        }

        public void setAcceptThirdPartyCookies(IWebviewInterface webView, boolean accept) {
            cookieManager.setAcceptThirdPartyCookies((WebView) webView, accept);
        }
    }
}
