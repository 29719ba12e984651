/*
 * Stand-in for Apache Weex's WXNavigatorModule: the built-in navigator module, which this project replaces with its
 * own NavigatorModule (overriding push and pop); the built-in one's host side is not part of this stand-in.
 */
package org.apache.weex.appfram.navigator;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
    }
}
