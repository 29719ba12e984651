/*
 * Stand-in for Apache Weex's WXScroller (the <scroller> container) with this customised Weex's
 * followedHorizontalScroll: scrolls the host view horizontally to an offset given in Weex units.
 */
package org.apache.weex.ui.component;

import android.view.View;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.utils.WXViewUtils;

public class WXScroller extends WXVContainer {

    public WXScroller(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public void followedHorizontalScroll(float scrollX) {
        View host = hostView();
        if (host == null) {
            return;
        }
        int px = (int) (scrollX * WXViewUtils.getScreenWidth(getContext()) / getInstance().getInstanceViewPortWidth());
        host.scrollTo(px, host.getScrollY());
    }
}
