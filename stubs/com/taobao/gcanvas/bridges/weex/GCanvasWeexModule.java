/*
 * Stand-in for GCanvas's Weex "gcanvas" module: an empty module the project can register (no GCanvas renderer).
 */
package com.taobao.gcanvas.bridges.weex;

import org.apache.weex.common.WXModule;

public class GCanvasWeexModule extends WXModule {
}
