/*
 * Declares a container that is set up with a Context and exposes its web view, pull-refresh view,
 * layouts and root View, with destroy for teardown.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

public interface IWebViewContainer {

    void init(Context context);

    IWebviewInterface getWebView();

    XPullRefreshView getXPullRefreshView();

    RelativeLayout getContainerView();

    LinearLayout getWebGmuContentLayout();

    View getView();

    void destroy();


}
