/*
 * Stand-in for Apache Weex's WXModule: base of the JS-callable modules; the engine creates one per page and sets
 * mWXSDKInstance. onActivityDestroy is the page-destroy hook a module may override.
 */
package org.apache.weex.common;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityDestroy() {
    }
}
