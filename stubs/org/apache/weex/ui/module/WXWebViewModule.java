/*
 * Stand-in for Apache Weex's WXWebViewModule: the built-in "webview" module, here only the base the project's
 * WXWebViewModuleEx extends (the project calls none of its methods).
 */
package org.apache.weex.ui.module;

import org.apache.weex.common.WXModule;

public class WXWebViewModule extends WXModule {
}
