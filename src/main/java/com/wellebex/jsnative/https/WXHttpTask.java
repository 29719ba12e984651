/*
 * Bundles a request URL, its response and the listener for its outcome.
 */
package com.wellebex.jsnative.https;

public class WXHttpTask {
    /**
     * request的url
     */
    public String url;

    /**
     * 网络返回的结果
     */
    public WXHttpResponse response;

    /**
     * 网络请求的request
     */
    public WXRequestListener requestListener;
}
