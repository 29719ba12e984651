/*
 * Stand-in for Apache Weex's WXComponent: base of native components. Created by the engine for a node of a page
 * (and recorded in the render manager under its ref); the engine builds its host view with initComponentHostView
 * and applies attributes with setProperty, which by default calls the @WXComponentProp setter of that name; the
 * events the page's script listens to are kept (by the engine) with their callbacks and fireEvent delivers to them.
 * No layout engine: the host view is not positioned by Weex styles.
 */
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.utils.WXLogUtils;
import org.apache.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WXComponent {

    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private final Map<String, JSCallback> mEvents = new HashMap<>();
    private View mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
        WXSDKManager.getInstance().getWXRenderManager()
                .registerComponent(instance.getInstanceId(), getRef(), this);
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public String getRef() {
        return mBasicComponentData == null ? null : mBasicComponentData.getRef();
    }

    /** The host view, built with initComponentHostView when first needed. */
    View hostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    protected View initComponentHostView(@NonNull Context context) {
        return new FrameLayout(context);
    }

    /** Applies an attribute: calls the public @WXComponentProp setter of that name; false if there is none. */
    protected boolean setProperty(String key, Object param) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(key) || method.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            Object value = param;
            if (type == Boolean.class || type == boolean.class) {
                value = WXUtils.getBoolean(param, false);
            } else if (type == String.class) {
                value = WXUtils.getString(param, null);
            }
            try {
                method.invoke(this, value);
                return true;
            } catch (Exception e) {
                WXLogUtils.e("WXComponent", "set property " + key + " failed: " + e);
                return false;
            }
        }
        return false;
    }

    /** The events JS listens to on this component. */
    public Set<String> getEvents() {
        synchronized (mEvents) {
            return new HashSet<>(mEvents.keySet());
        }
    }

    /** Delivers an event of this component to the JS listener, if there is one. */
    public final void fireEvent(String type, Map<String, Object> params) {
        JSCallback callback;
        synchronized (mEvents) {
            callback = mEvents.get(type);
        }
        if (callback != null) {
            callback.invokeAndKeepAlive(params);
        }
    }
}
