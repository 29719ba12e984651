package com.wellebex.gmubase.network;

/**
 * stream.fetch 使用的自定义HTTP请求适配器
 */
public interface IStreamHttpAdapter {

    void sendRequest(GMUHTTPRequest request, IGMUHttpAdapter.OnHttpListener listener);
}
