/*
 * Stand-in for Apache Weex's WXSDKManager: keeps the InitConfig it was initialised with and the render manager, posts to the UI
 * thread, and tells init listeners when the SDK is initialised (at once if it already is).
 */
package org.apache.weex;

import android.os.Handler;
import android.os.Looper;

import org.apache.weex.ui.WXRenderManager;

import java.util.ArrayList;
import java.util.List;

public class WXSDKManager {

    public interface IInitListener {
        void onInitSuccess();
    }

    private static volatile WXSDKManager sManager;

    private final WXRenderManager mWXRenderManager = new WXRenderManager();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final List<IInitListener> mInitListeners = new ArrayList<>();
    private boolean mInitialized = false;
    private InitConfig mInitConfig;

    private WXSDKManager() {
    }

    public static WXSDKManager getInstance() {
        if (sManager == null) {
            synchronized (WXSDKManager.class) {
                if (sManager == null) {
                    sManager = new WXSDKManager();
                }
            }
        }
        return sManager;
    }

    void setInitConfig(InitConfig config) {
        mInitConfig = config;
    }

    public WXRenderManager getWXRenderManager() {
        return mWXRenderManager;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        mUiHandler.postDelayed(runnable, delayMillis);
    }

    /** Called when the SDK is initialised: every waiting listener is told. */
    void notifyInitSuccess() {
        List<IInitListener> listeners;
        synchronized (mInitListeners) {
            mInitialized = true;
            listeners = new ArrayList<>(mInitListeners);
        }
        for (IInitListener listener : listeners) {
            listener.onInitSuccess();
        }
    }

    /** The listener hears of the initialisation; if the SDK is already initialised it is told at once. */
    public void setInitListener(IInitListener listener) {
        if (listener == null) {
            return;
        }
        boolean initialized;
        synchronized (mInitListeners) {
            initialized = mInitialized;
            if (!initialized) {
                mInitListeners.add(listener);
            }
        }
        if (initialized) {
            listener.onInitSuccess();
        }
    }

    public void removeInitListener(IInitListener listener) {
        synchronized (mInitListeners) {
            mInitListeners.remove(listener);
        }
    }
}
