package com.wellebex.jsnative.extend.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXLogUtils;

/**
 * 组件方法同步/异步调用测试组件（synccomponent）：一个容器，两个只打日志的方法
 */
public class WXComponentSyncTest extends WXComponent {

    public WXComponentSyncTest(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        return new FrameLayout(context);
    }

    @JSMethod(uiThread = false)
    public void testSyncCall() {
        WXLogUtils.d("WXComponentSyncTest :" + Thread.currentThread().getName());
    }

    @JSMethod
    public void testAsyncCall() {
        WXLogUtils.d("WXComponentSyncTest :" + Thread.currentThread().getName());
    }
}
