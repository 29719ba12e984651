/*
 * Declares what a request helper supplies: a lock object, a map of GwBean values keyed by string,
 * signed URLs, token checks and config fetching.
 */
package com.wellebex.servicegmu;

import com.wellebex.servicegmu.bean.GwBean;

import java.util.Map;

import org.json.JSONObject;

public interface IRequestHelper {
    Object getLock();

    Map<String, GwBean> getGwBeanMap();

    String getSignatureUrl(String uri, String clientInfo, String data1, JSONObject data);

    String getApiDefultGetToken();

    int checkTokenValid();

    void getConfig();

    boolean isConfigUpdated();
}
