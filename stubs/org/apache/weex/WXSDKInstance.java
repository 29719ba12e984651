/*
 * Stand-in for Apache Weex's WXSDKInstance (one rendered page). The JS bundle is not run (the native core is not
 * available): render(...) hands the render listener the page's root view (its RenderContainer) through
 * onViewCreated and then reports onRenderSuccess, both on the UI thread. It keeps the page's settings, the bundle URL,
 * and the global-event listeners that JS registers, and delivers module and global events to the registered callbacks.
 */
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.component.NestedContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    public static final String ACTION_DEBUG_INSTANCE_REFRESH = "action_debug_instance_refresh";

    /** Whether a folding screen is currently open (set by the page). */
    public static boolean isFlodingScreenOpen = false;
    /** Set while a video switches to full screen, so the resulting configuration change is ignored. */
    public static boolean isVideoFullScreenForChangeOrientation = false;

    private static final AtomicInteger sInstanceId = new AtomicInteger(0);

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    private final Context mContext;
    private final String mInstanceId;
    private RenderContainer mRenderContainer;
    private View mRootView;
    private IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInstanceInterceptor;
    private String mBundleUrl;
    private Integer mBackgroundColor;
    private boolean mForceLandScape = false;
    private boolean mTrackComponent = false;
    private boolean mKeepRawCssStyles = false;
    private int mInstanceViewPortWidth = 750;
    private boolean mDestroyed = false;
    private final Map<String, List<JSCallback>> mGlobalEvents = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sInstanceId.incrementAndGet());
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public View getContainerView() {
        return mRenderContainer;
    }

    /** The page's root view, available once render(...) has been called. */
    public View getRootView() {
        return mRootView;
    }

    public void setIsForceLandScape(boolean forceLandScape) {
        mForceLandScape = forceLandScape;
    }

    public void setBackgroudColor(int color) {
        mBackgroundColor = color;
        if (mRootView != null) {
            mRootView.setBackgroundColor(color);
        }
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInstanceInterceptor = interceptor;
    }

    public void setTrackComponent(boolean trackComponent) {
        mTrackComponent = trackComponent;
    }

    public void setPageKeepRawCssStyles() {
        mKeepRawCssStyles = true;
    }

    /** Display metrics are applied by the native layout engine, which this stand-in does not have. */
    public void resetDeviceDisplayOfPage() {
    }

    public void reloadPageLayout() {
        if (mRootView != null) {
            mRootView.requestLayout();
        }
    }

    public void setBundleUrl(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public int getInstanceViewPortWidth() {
        return mInstanceViewPortWidth;
    }

    /**
     * Renders the bundle: the JS is not executed here; the root view (the render container) is handed to the
     * listener with onViewCreated, then onRenderSuccess is reported, on the UI thread.
     */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        if (mDestroyed) {
            return;
        }
        if (mRenderContainer == null) {
            mRenderContainer = new RenderContainer(mContext);
        }
        mRootView = mRenderContainer;
        if (mBackgroundColor != null) {
            mRootView.setBackgroundColor(mBackgroundColor);
        }
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mRenderListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                listener.onViewCreated(WXSDKInstance.this, mRootView);
                listener.onRenderSuccess(WXSDKInstance.this, mRootView.getWidth(), mRootView.getHeight());
            }
        }, 0);
    }

    public void destroy() {
        mDestroyed = true;
        mRenderListener = null;
        mNestedInstanceInterceptor = null;
        synchronized (mGlobalEvents) {
            mGlobalEvents.clear();
        }
        WXSDKManager.getInstance().getWXRenderManager().removeInstance(mInstanceId);
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onViewAppear() {
    }

    public void onViewDisappear() {
    }

    /** JS (globalEvent.addEventListener) registers a callback for a global event of this page. */
    public void addEventListener(String eventName, JSCallback callback) {
        if (eventName == null || callback == null) {
            return;
        }
        synchronized (mGlobalEvents) {
            List<JSCallback> callbacks = mGlobalEvents.get(eventName);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                mGlobalEvents.put(eventName, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /** Delivers a global event to every callback this page registered for it. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> callbacks;
        synchronized (mGlobalEvents) {
            List<JSCallback> registered = mGlobalEvents.get(eventName);
            if (registered == null) {
                return;
            }
            callbacks = new ArrayList<>(registered);
        }
        for (JSCallback callback : callbacks) {
            callback.invokeAndKeepAlive(params);
        }
    }

    public boolean checkModuleEventRegistered(String eventName, WXModule module) {
        return module != null && !module.getEventCallbacks(eventName).isEmpty();
    }

    /** Delivers a module event to the callbacks JS registered on that module. */
    public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
        if (module == null) {
            return;
        }
        for (JSCallback callback : module.getEventCallbacks(eventName)) {
            callback.invokeAndKeepAlive(params);
        }
    }
}
