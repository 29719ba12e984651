package com.wellebex.gmubase.network;

import java.util.List;
import java.util.Map;

/**
 * 框架HTTP请求适配器
 */
public interface IGMUHttpAdapter {

    /**
     * 发送请求，结果通过 listener 异步返回
     */
    void sendRequest(GMUHTTPRequest request, OnHttpListener listener);

    interface OnHttpListener {

        void onHttpStart();

        void onHttpUploadProgress(long current, long total);

        void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

        void onHttpResponseProgress(int progress);

        void onHttpFinish(GMUHTTPResponse response);
    }
}
