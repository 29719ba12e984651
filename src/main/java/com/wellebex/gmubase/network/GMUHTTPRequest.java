/*
 * Plain holder of one HTTP request's settings; timeoutMs starts at 30,000 ms unless a caller
 * overwrites it.
 */
package com.wellebex.gmubase.network;

import java.util.Map;

public class GMUHTTPRequest {
    public int timeoutMs = DEFAULT_TIMEOUT_MS;
    public String url;

    public String method;

    public String body;

    public String mediaType;

    public Map<String, String> paramMap;
    public boolean isImport;

    public static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
}
