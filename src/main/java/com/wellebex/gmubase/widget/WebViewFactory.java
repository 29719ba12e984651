/*
 * Keeps a static stack of pre-built LightWebView instances so a screen can get a web view without
 * building one on demand. createCache fills the stack up to cacheCount, and getWebViewCache pops
 * one, rebinds its MutableContextWrapper to the caller's context and schedules a refill after one
 * second. preLoadUrl loads a page into the top entry without removing it, so the next
 * getWebViewCache call returns that already-loading view. All methods touching the stack except
 * prepare are synchronized on the class.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.MutableContextWrapper;

import com.wellebex.gmubase.utils.LogUtils;

import java.util.Stack;

// 用户WebView的缓存工厂
public class WebViewFactory {
    private static final String TAG = WebViewFactory.class.getName();

    private static Stack<LightWebView> cache = new Stack<>();
    /**
     * Target size only; lowering it never removes entries already stacked.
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
    public static synchronized void createCache(Context context) throws Exception {
        int size = cache.size();
        for (int i = size; i < cacheCount; ++i) {
            cacheOne(context);
        }
    }

    public static synchronized void clearCache() throws Exception {
        cache.clear();
    }

    public static synchronized LightWebView getWebViewCache(final Context context) throws Exception {
        if (cache == null || cache.isEmpty()) {
            // On an empty stack it first tries to cache one entry; if that build failed, it
            // returns a plain LightWebView on the caller's context, which is not a
            // MutableContextWrapper.
            cacheOne(context);
            if (cache.size() == 0) {
                LightWebView webView = new LightWebView(context);
                return webView;
            }
        }

        LightWebView webView = cache.pop();
        // Safe to cast because every stacked view was built on a MutableContextWrapper in
        // cacheOne.
        MutableContextWrapper catchWebContext = (MutableContextWrapper) webView.getContext();
        catchWebContext.setBaseContext(context);

        // The refill uses the application context so the delayed task holds no reference to the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    createCache(appContext);
                } catch (Exception e) {
                    LogUtils.e(TAG, "exception null package", e);
                }
            }
        }, 1000);

        return webView;
    }

    /**
     * 预加载URL到缓存中的WebView中。
     *
     * <p/>只有缓存池中已有WebView时才能调用成功，返回该WebView在缓存中的位置，否则返回-1
     */
    public static synchronized int preLoadUrl(String url) {
        if (cache != null && !cache.isEmpty()) {
            // peek keeps the view stacked, so it is the one the next getWebViewCache pops.
            final LightWebView preLoadingWebView = cache.peek();
            preLoadingWebView.loadUrl(url);
            // The top entry sits at index size - 1, e.g. 0 when one view is cached.
            return cache.indexOf(preLoadingWebView);
        }

        return -1;
    }

    private synchronized static void cacheOne(Context baseContext) {
        LogUtils.d(TAG, "cacheOne start");
        Context context = baseContext.getApplicationContext();
        try {
            LogUtils.w(TAG, "webview data loading start");
            // Wrapping the application context lets getWebViewCache later swap in the caller's
            // context.
            LightWebView webView = new LightWebView(new MutableContextWrapper(context));
            cache.push(webView);
            LogUtils.v(TAG, "cache pool size" + cache.size());
        } catch (Exception e) {
            LogUtils.e(TAG, "base cache error", e);
        }
        LogUtils.d(TAG, "cacheOne finish");
    }
}
