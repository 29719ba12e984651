package com.wellebex.jsnative.https;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载 jsnative 页面（bundle）：后台请求，结果写入 task.response，在主线程回调 task.requestListener。
 * 没有响应或状态码 >= 300 时回调 onError。
 */
public class WXHttpManager {

    private static WXHttpManager sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private WXHttpManager() {
    }

    public static synchronized WXHttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new WXHttpManager();
        }
        return sInstance;
    }

    public void sendRequest(final WXHttpTask task) {
        Request request;
        try {
            request = new Request.Builder().url(task.url).build();
        } catch (Exception e) {
            // url 非法
            notifyResult(task);
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyResult(task);
            }

            @Override
            public void onResponse(Call call, Response response) {
                WXHttpResponse httpResponse = new WXHttpResponse();
                httpResponse.code = response.code();
                httpResponse.responseContentType = response.header("Content-Type");
                ResponseBody body = response.body();
                try {
                    if (body != null) {
                        httpResponse.data = body.bytes();
                    }
                } catch (IOException e) {
                    httpResponse = null;
                } finally {
                    response.close();
                }
                task.response = httpResponse;
                notifyResult(task);
            }
        });
    }

    private void notifyResult(final WXHttpTask task) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task.requestListener == null) {
                    return;
                }
                if (task.response == null || task.response.code >= 300) {
                    task.requestListener.onError(task);
                } else {
                    task.requestListener.onSuccess(task);
                }
            }
        });
    }
}
