package com.wellebex.glide.hsadapter;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.weex.adapter.ProgressResponseBody;

/**
 * Glide 的 OkHttp 拦截器：按图片 url 报告下载进度（百分比，主线程回调）
 */
public class ProgressInterceptor implements Interceptor {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        if (url == null || listener == null) {
            return;
        }
        LISTENER_MAP.put(url, listener);
    }

    public static void removeListener(String url) {
        if (url == null) {
            return;
        }
        LISTENER_MAP.remove(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String url = request.url().toString();
        if (response.body() == null || !LISTENER_MAP.containsKey(url)) {
            return response;
        }
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), new ProgressResponseBody.ProgressListener() {
                    private int currentProgress = -1;

                    @Override
                    public void update(long totalBytes, long remainingBytes, boolean done) {
                        long fullLength = remainingBytes == -1 ? -1 : totalBytes + remainingBytes;
                        int progress = done ? 100 : fullLength > 0 ? (int) (100f * totalBytes / fullLength) : 0;
                        if (progress == currentProgress) {
                            return;
                        }
                        currentProgress = progress;
                        final ProgressListener listener = LISTENER_MAP.get(url);
                        if (listener != null) {
                            final int finalProgress = progress;
                            MAIN_HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(finalProgress);
                                }
                            });
                        }
                    }
                }))
                .build();
    }
}
