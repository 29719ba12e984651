/*
 * Keeps a static stack of ready-built WebViewContainer instances so a screen can take one instead
 * of building it on demand. prepare and createCache fill the stack up to cacheCount, building each
 * entry on a MutableContextWrapper over the application context. getWebViewContainerCache pops
 * one, points its contexts at the caller's context, and schedules a refill one second later. Stack
 * access and count changes go through synchronized static methods.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.util.Log;

import com.wellebex.gmubase.utils.LogUtils;

import java.util.Stack;

// 用户WebViewContainer的缓存工厂
public class WebViewContainerFactory {
    private static final String TAG = WebViewContainerFactory.class.getName();

    private static Stack<IWebViewContainer> cache = new Stack<>();
    /**
     * Target size only: createCache never shrinks the stack, so lowering the count leaves extra
     * entries until they are popped or clearCache runs.
     */
    private static int cacheCount = 1; // 默认1

    public static void prepare(Context context) {
        try {
            createCache(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "prepare createCache error", e);
        }
    }

    public static synchronized void setCacheCount(int count) {
        cacheCount = count;
    }

    // create cache if needed
    public static synchronized void createCache(Context context) throws Exception{
        int size = cache.size();
        // Builds only the shortfall, e.g. size 0 and count 1 gives one cacheOne call; a failed
        // build leaves the stack short until the next call.
        for(int i = size; i < cacheCount; ++i){
            cacheOne(context);
        }
    }

    public static synchronized void clearCache() throws Exception {
        cache.clear();
    }

    public static synchronized IWebViewContainer getWebViewContainerCache(final Context context) throws Exception{
        if (cache.size() > 0) {
            IWebViewContainer containerView = cache.pop();
            // The casts hold because cacheOne hands a MutableContextWrapper to init; swapping the
            // base context lets the cached views act on the caller's context.
            MutableContextWrapper webViewContextWrapper = (MutableContextWrapper) containerView.getContainerView().getContext();
            webViewContextWrapper.setBaseContext(context);
            webViewContextWrapper = (MutableContextWrapper) containerView.getWebView().getContext();
            webViewContextWrapper.setBaseContext(context);
            // Refill is delayed 1000 ms through the popped view's message queue rather than
            // rebuilt inside this synchronized call.
            containerView.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createCache(context);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "exception null package", e);
                    }
                }
            }, 1000);
            return containerView;
        }
        // An empty stack yields null, so the caller must build its own container.
        return null;
    }

    private synchronized static void cacheOne(Context baseContext) {
        LogUtils.d(TAG, "cacheOne start");
        // Built on the application context so a cached entry holds no screen's context until it is
        // handed out.
        MutableContextWrapper wrapper = new MutableContextWrapper(baseContext.getApplicationContext());
        try {
            WebViewContainer containerView = new WebViewContainer();
            containerView.init(wrapper);
            cache.push(containerView);
            Log.v(TAG, "cache pool size" + cache.size());
        } catch (Exception e) {
            // Errors are logged and swallowed, so createCache cannot tell whether an entry was
            // added.
            LogUtils.e(TAG, "base cache error", e);
        }
        LogUtils.d(TAG, "cacheOne finish");
    }
}
