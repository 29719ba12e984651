/*
 * Stand-in for BindingX's Weex "binding"/"bindingx" module: an empty module the project can register (no BindingX
 * expression engine).
 */
package com.alibaba.android.bindingx.plugin.weex;

import org.apache.weex.common.WXModule;

public class WXBindingXModule extends WXModule {
}
