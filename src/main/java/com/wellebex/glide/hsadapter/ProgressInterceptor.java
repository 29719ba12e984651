package com.wellebex.glide.hsadapter;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Glide 的 OkHttp 拦截器：按图片 url 报告下载进度（百分比，主线程回调）
 */
public class ProgressInterceptor implements Interceptor {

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
                .body(new ProgressResponseBody(url, response.body()))
                .build();
    }

    /**
     * 读取响应体时统计已读字节数，百分比变化时通知该 url 的监听
     */
    private static class ProgressResponseBody extends ResponseBody {
        private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

        private final String url;
        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        ProgressResponseBody(String url, ResponseBody responseBody) {
            this.url = url;
            this.responseBody = responseBody;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private class ProgressSource extends ForwardingSource {
            private long totalBytesRead = 0;
            private int currentProgress = -1;

            ProgressSource(Source source) {
                super(source);
            }

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                long fullLength = contentLength();
                if (bytesRead == -1) {
                    totalBytesRead = fullLength;
                } else {
                    totalBytesRead += bytesRead;
                }
                int progress = fullLength > 0 ? (int) (100f * totalBytesRead / fullLength) : (bytesRead == -1 ? 100 : 0);
                if (progress != currentProgress) {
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
                return bytesRead;
            }
        }
    }
}
