/*
 * Lets JS drive one horizontal scroller from another: given a component ref and an x offset, it
 * looks the component up in this Weex instance and forwards the offset to it.
 */
package com.wellebex.jsnative.extend.module;

import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXScroller;

public class ScrollViewModule extends WXModule {

    /**
     * 让横向滚动组件跟随滚动，适用于两个横向滚动组件同时滑动的情况
     *
     * @param followRef 跟随滚动组件refId
     * @param scrollX   滚动偏移量
     */
    @JSMethod(uiThread = true)
    public void followedHorizontalScroll(String followRef, float scrollX) {
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager()
                .getWXComponent(mWXSDKInstance.getInstanceId(), followRef);
        // Refs that resolve to nothing, or to a component that is not a scroller, are ignored
        // silently.
        if (component instanceof WXScroller) {
            ((WXScroller) component).followedHorizontalScroll(scrollX);
        }
    }


}
