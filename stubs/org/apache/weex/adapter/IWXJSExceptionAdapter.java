/*
 * Stand-in for Apache Weex's IWXJSExceptionAdapter: told of JS errors of pages.
 */
package org.apache.weex.adapter;

import org.apache.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {

    void onJSException(WXJSExceptionInfo exception);
}
