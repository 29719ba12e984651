/*
 * Stand-in for Apache Weex's WXRequest: an HTTP request handed to the IWXHttpAdapter.
 */
package org.apache.weex.common;

import java.util.Map;

public class WXRequest {
    public String url;
    public Map<String, String> paramMap;
    public String method;
    public String body;
    public int timeoutMs = 3000;
}
