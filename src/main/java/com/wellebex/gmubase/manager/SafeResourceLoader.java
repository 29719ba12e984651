package com.wellebex.gmubase.manager;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IInterceptListener;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.update.GmuOfflinePackManager;

/**
 * 离线包资源防篡改加载：按离线包hash清单校验本地文件，文件缺失或被篡改时从fallback地址重新下载覆盖
 */
public class SafeResourceLoader {

    private static final String TAG = "SafeResourceLoader";
    private static volatile SafeResourceLoader sInstance;

    public static SafeResourceLoader getInstance() {
        if (sInstance == null) {
            synchronized (SafeResourceLoader.class) {
                if (sInstance == null) {
                    sInstance = new SafeResourceLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 非核心资源(图片、css等)：后台校验并恢复，不阻塞当前加载
     *
     * @param listener 可为null，完成后在后台线程回调onComplete(0, 可用的url，恢复失败为"")
     */
    public void loadSafeDataForURL(final String url, final IInterceptListener listener) {
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String newUrl = loadSafeData(url);
                if (listener != null) {
                    listener.onComplete(0, newUrl);
                }
            }
        });
    }

    /**
     * 核心资源(html、js)：同步校验并恢复，返回后本地文件即为可用文件
     */
    public void loadSafeDataForCoreURLSync(String url) {
        loadSafeData(url);
    }

    /**
     * 核心资源(html、js)：后台校验并恢复，完成后在主线程回调onComplete(0, 可用的url，恢复失败为"")
     */
    public void loadSafeDataForCoreURLASync(final String url, final IInterceptListener listener) {
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String newUrl = loadSafeData(url);
                if (listener != null) {
                    HybridCore.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(0, newUrl);
                        }
                    });
                }
            }
        });
    }

    private String loadSafeData(String url) {
        LocalResourceInfo info = GmuOfflinePackManager.getInstance().checkLocalOfflineFileSafe(url);
        if (info.isSafe()) {
            return url;
        }
        LogUtils.e(TAG, url + " 校验失败(" + info.getResErrorCode() + ":" + info.getResErrorInfo() + ")，从fallback地址恢复");
        String path = GmuOfflinePackManager.getInstance().reCoverOfflineSync(url);
        if (TextUtils.isEmpty(path)) {
            LogUtils.e(TAG, url + " 恢复失败");
            return "";
        }
        return url;
    }
}
