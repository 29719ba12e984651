/*
 * Stand-in for Apache Weex's WXWeb (the <web> component) as this customised Weex has it: its host view is a
 * FrameLayout whose first child is the WXWebView's LightWebView; the "src" attribute loads that URL.
 */
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.view.IWebView;
import org.apache.weex.ui.view.WXWebView;
import org.apache.weex.utils.WXUtils;

public class WXWeb extends WXComponent {

    protected IWebView mWebView;

    public WXWeb(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        WXWebView webView = new WXWebView(context);
        mWebView = webView;
        FrameLayout root = new FrameLayout(context);
        root.addView((View) webView.getCurrentWebView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if ("src".equals(key)) {
            String url = WXUtils.getString(param, null);
            if (url != null && mWebView != null) {
                mWebView.loadUrl(url);
            }
            return true;
        }
        return super.setProperty(key, param);
    }
}
