/*
 * Stand-in for Apache Weex's WXWebView as this customised Weex has it: built on the project's LightWebView and
 * LightWebViewClient. Page start/finish go to the OnPageListener; when an override listener is set, URL loads are
 * handed to it instead of being followed.
 */
package org.apache.weex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.widget.LightWebView;
import com.wellebex.gmubase.widget.LightWebViewClient;

public class WXWebView implements IWebView {

    private final LightWebView mWebView;
    private final LightWebViewClient mWebViewClient;
    private OnPageListener mOnPageListener;
    private OnShouldOverrideUrlLoadingListener mOnShouldOverrideUrlListener;

    public WXWebView(Context context) {
        mWebView = new LightWebView(context);
        mWebViewClient = new LightWebViewClient() {
            @Override
            public void onPageStarted(IWebviewInterface view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(IWebviewInterface view, String url) {
                super.onPageFinished(view, url);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
                if (mOnShouldOverrideUrlListener != null) {
                    mOnShouldOverrideUrlListener.onOverrideUrlLoading(view, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
    }

    public IWebviewInterface getCurrentWebView() {
        return mWebView;
    }

    public LightWebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }

    public OnPageListener getOnPageListener() {
        return mOnPageListener;
    }

    public void setOnShouldOverrideUrlListener(OnShouldOverrideUrlLoadingListener listener) {
        mOnShouldOverrideUrlListener = listener;
    }
}
