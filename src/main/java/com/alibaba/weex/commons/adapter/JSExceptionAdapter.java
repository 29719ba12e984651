/*
 * Receives JavaScript exception reports from Weex; null reports are ignored, and others are
 * written to the debug log only in debuggable builds, otherwise dropped.
 */
package com.alibaba.weex.commons.adapter;

import org.apache.weex.WXEnvironment;
import org.apache.weex.adapter.IWXJSExceptionAdapter;
import org.apache.weex.common.WXJSExceptionInfo;
import org.apache.weex.utils.WXLogUtils;

public class JSExceptionAdapter implements IWXJSExceptionAdapter {

    @Override
    public void onJSException(WXJSExceptionInfo wxjsExceptionInfo) {
        if (wxjsExceptionInfo == null) {
            return;
        }

        if(WXEnvironment.isApkDebugable()) {
            WXLogUtils.d(wxjsExceptionInfo.toString());
        }

    }
}
