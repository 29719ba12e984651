/*
 * Builds and tears down the view tree around one web view. init inflates the hlgb_web_gmu layout,
 * creates the web view through GmuWebViewManager, wraps it in a RelativeLayout and sets that as
 * the pull-to-refresh view's content. The getters expose each layer. destroy dereferences every
 * field that init sets, so init must run before destroy, and the instance cannot be used again
 * afterwards.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.manager.GmuWebViewManager;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

/**
 * This is a webview container class.
 * It creates the webview and the layout around it.
 */
public class WebViewContainer implements IWebViewContainer {

    private static final String TAG = WebViewContainer.class.getName();
    private LinearLayout webGmuContentLayout;
    private XPullRefreshView mXPullRefreshView;
    private RelativeLayout mContainerView;
    /**
     * Root view inflated from hlgb_web_gmu; the layout, pull-refresh view and container all live
     * under it.
     */
    private View mView;
    /**
     * Gmu WebView
     */
    private IWebviewInterface mWebView;


    public IWebviewInterface getWebView() {
        return mWebView;
    }

    public View getView() {
        return mView;
    }

    public RelativeLayout getContainerView() {
        return mContainerView;
    }

    public LinearLayout getWebGmuContentLayout() {
        return webGmuContentLayout;
    }

    public XPullRefreshView getXPullRefreshView() {
        return mXPullRefreshView;
    }


    @Override
    public void destroy() {
        // Child views are detached and the fields nulled first; the web view is shut down last.
        mView.destroyDrawingCache();

        mView = null;
        webGmuContentLayout.removeAllViews();
        webGmuContentLayout = null;

        mXPullRefreshView.removeAllViews();
        mXPullRefreshView = null;


        mContainerView.removeAllViews();
        mContainerView = null;

        // 释放 WebView
        if (mWebView == null) {
            // The web view gets its own shutdown only if one was created.
            return;
        }
        mWebView.clearHistory();
        mWebView.clearCache(true);
        // Loading about:blank replaces the current page before the web view is destroyed.
        mWebView.loadUrl("about:blank");

        mWebView.removeAllViews();
        mWebView.destroy();
        // The clients are set to null after destroy, so no callbacks reach them once the web view
        // is released.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView = null;
    }
    @Override
    public void init(Context context) {
        // Inflated without a parent; the caller attaches getView() where it is needed.
        mView = View.inflate(context, R.layout.hlgb_web_gmu, null);
        webGmuContentLayout = (LinearLayout) mView.findViewById(R.id.webgmu_content);
        mXPullRefreshView = (XPullRefreshView) mView.findViewById(R.id.webgmu_scrollview);
        Log.w(TAG, "webview data loading start");
        // The web view comes from GmuWebViewManager rather than being constructed here.
        mWebView = GmuWebViewManager.getInstance().createWebView(
                context
        );

        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mContainerView = new RelativeLayout(context);
        mContainerView.addView(mWebView.getInflateView());
        // The pull-to-refresh view holds the RelativeLayout that wraps the web view, so pull
        // gestures act on the web content.
        mXPullRefreshView.setContentView(mContainerView);
    }



}
