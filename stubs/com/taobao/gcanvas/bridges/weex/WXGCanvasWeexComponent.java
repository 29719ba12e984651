/*
 * Stand-in for GCanvas's Weex <canvas> component: an empty component the project can register (the GCanvas native
 * renderer is not available; nothing is drawn).
 */
package com.taobao.gcanvas.bridges.weex;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;

public class WXGCanvasWeexComponent extends WXComponent {

    public WXGCanvasWeexComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
}
