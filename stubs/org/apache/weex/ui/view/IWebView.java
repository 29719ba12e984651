/*
 * Stand-in for Apache Weex's IWebView (as this customised Weex has it, with the URL-override listener): the web view
 * behind the <web> component.
 */
package org.apache.weex.ui.view;

import com.wellebex.gmubase.webview.IWebviewInterface;

public interface IWebView {

    void loadUrl(String url);

    void setOnPageListener(OnPageListener listener);

    interface OnPageListener {
        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }

    interface OnShouldOverrideUrlLoadingListener {
        void onOverrideUrlLoading(IWebviewInterface webview, String url);
    }
}
