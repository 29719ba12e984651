/*
 * Holds a network response's status code, raw body bytes and content type.
 */
package com.wellebex.jsnative.https;

public class WXHttpResponse {
    /**
     * 网络代码
     */
    public int code;

    /**
     * 网络返回的数据—— 字节数组
     */
    public byte[] data;

    /**
     * 网络返回的数据类型
     */
    public String responseContentType;
}
