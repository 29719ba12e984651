/*
 * Stand-in for Apache Weex's WXVContainer: a component that holds child components.
 */
package org.apache.weex.ui.component;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

public class WXVContainer extends WXComponent {

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
}
