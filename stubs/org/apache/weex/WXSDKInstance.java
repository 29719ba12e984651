/*
 * Stand-in for Apache Weex's WXSDKInstance (one rendered page). The JS bundle is not run (the native core is not
 * available): render(...) hands the render listener the page's root view (its RenderContainer) through
 * onViewCreated and then reports onRenderSuccess, both on the UI thread. It keeps the page's settings and the bundle URL.
 * With no JS running, no script registers a global or module event listener, so the events the page fires reach
 * no one.
 */
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.component.NestedContainer;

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

    /** Delivers a global event to the page's script listeners: none, as no script runs. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }

    /** Whether the page's script listens to the module's event: never, as no script runs. */
    public boolean checkModuleEventRegistered(String eventName, WXModule module) {
        return false;
    }

    public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
    }
}
