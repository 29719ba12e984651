/*
 * Stand-in for Apache Weex's WXResponse: the result an IWXHttpAdapter reports.
 */
package org.apache.weex.common;

public class WXResponse {
    public String statusCode;
    public String errorCode;
    public String errorMsg;
    public byte[] originalData;
}
