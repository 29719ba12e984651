/*
 * Plain holder for a request's outcome: text and raw body, status, error details and extra values.
 */
package com.wellebex.gmubase.network;

import java.util.Map;

public class GMUHTTPResponse {
    public String data;

    public byte[] originalData;
    public int statusCode;
    public int errorCode;
    public String errorMsg;

    public String toastMsg;
    public Map<String, Object> extendParams;
}
