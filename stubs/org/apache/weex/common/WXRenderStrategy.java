/*
 * Stand-in for Apache Weex's WXRenderStrategy: how a page is rendered (this project renders APPEND_ASYNC).
 */
package org.apache.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
