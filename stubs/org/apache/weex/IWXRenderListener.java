/*
 * Stand-in for Apache Weex's IWXRenderListener: the page's render callbacks (root view created, render done,
 * refresh done, error).
 */
package org.apache.weex;

import android.view.View;

public interface IWXRenderListener {

    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
