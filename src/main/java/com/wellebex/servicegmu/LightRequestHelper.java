/*
 * Signs and sends HTTP requests to a set of named gateways, loading a remote configuration and an
 * access token first when they are missing. `request` and `requestGet` look at the config-loaded
 * flag and the token state from `checkTokenValid`. On the shared thread pool they then run
 * `syncGetConfig` or `syncGetToken`, which make blocking `HttpURLConnection` calls under `mLock`.
 * The real call then goes through the GMU HTTP adapter in `post` or `get` with a signed URL.
 * `postWithCheck` and `getWithCheck` resend once after a token-expired reply. The token, its
 * expiry, the gateway map and the pending gateway addresses live in static fields mirrored to
 * SharedPreferences and reloaded by `initConfig` when the singleton is built. `getSignatureUrl`
 * and `getSignatureJson` make an HMAC-SHA1 signature whose secret depends on the endpoint.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ModuleVersion;
import com.wellebex.gmubase.network.GMUHTTPRequest;
import com.wellebex.gmubase.network.GMUHTTPResponse;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.network.IGMUHttpAdapter;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncodingUtil;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.bean.GwBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token, gateway map, flags and lock are static, while `isInit` and `useV2ParamKey` belong to
 * the single instance handed out by `getInstance`.
 */
public class LightRequestHelper implements IRequestHelper {
    private static final String Tag = LightRequestHelper.class.getSimpleName();
    /**
     * Makes `init` run its device-ID lookup only once for this instance.
     */
    private boolean isInit = false;

    private static LightRequestHelper mInstance = null;
    /**
     * Maps a gateway name to its server, version prefix and app secret. `initGwBeanMap` fills it
     * with empty beans, `initConfig` replaces them from the cached JSON, and `setConfig` rebuilds
     * it from the "asgw" block. `getFlagServer` and `getGSVUrl` read it, and so does
     * `getSignatureUrl` when it picks a signing secret.
     */
    private static Map<String, GwBean> gwBeanMap = new HashMap<>();
    /**
     * `setConfig` sets this to true once a non-null config object arrives, and nothing in this
     * class sets it back to false. While it is false, the request paths fetch the config first and
     * `syncGetConfig` goes to the network.
     */
    private static boolean mConfigUpdated = false;
    /**
     * True when `initConfig` finds a non-empty "light_newlconf" preference, and cleared by
     * `setConfig`. While it is true, both `getConfig` variants first switch the license manager
     * and the token/config URLs to the stored addresses.
     */
    private static boolean needChangeLConf = false;
    /**
     * The one monitor shared by config and token fetching, `syncRequest` and `setConfig`. Because
     * the same object is used everywhere, the nested synchronized blocks re-enter it instead of
     * blocking. `getLock` exposes it.
     */
    private static final Object mLock = new Object();
    /**
     * `changeParamIfNeed` reads this flag, and `parseServiceGMU` sets it from the "service" GMU
     * config.
     */
    private boolean useV2ParamKey = false; // 请求是否使用v2的param key

    /**
     * token及其过期时间放在静态变量中，同时在SharedPreference中持久化保存
     */
    private static String light_token = "";
    /**
     * Absolute expiry time in epoch milliseconds. A value of 0 or any time in the past makes
     * `checkTokenValid` report 1 even when a token string is present.
     */
    private static long light_token_expire = 0;

    /**
     * Runs on the first `getInstance` call. License parameters are initialised before
     * `initConfig`, because `initConfig` reads the auth and config gateway addresses from the
     * license manager.
     */
    private LightRequestHelper() {

        // 初始化License相关参数
        GMULicenseManager.getInstance().init(null);
        initConfig(GmuManager.getInstance().getContext());
    }

    /**
     * Only the first call does any work. It passes the activity to `AppConfig.getDeviceID` so the
     * device ID is resolved before any request needs it.
     */
    public void init(Activity activity) {
        if (isInit) {
            return;
        }
        AppConfig.getDeviceID(activity);
        isInit = true;
    }

    public void setDeviceUUID(String sid) {
        GMUServiceHelper.getInstance().setDeviceUUID(sid);
    }

    /**
     * Prefers an ID set through `setDeviceUUID`. Otherwise it falls back to `AppConfig`, but
     * returns null while `AppConfig` reports the privacy page. The result goes into request
     * parameters, the user agent and the config-endpoint app key.
     */
    public String getDeviceUUID() {
        String sid = GMUServiceHelper.getInstance().getDeviceUUID();
        if (!TextUtils.isEmpty(sid)) {
            return sid;
        }
        return AppConfig.isPrivacyPage() ? null : AppConfig.getDeviceUUID();
    }

    @Override
    public boolean isConfigUpdated() {
        return mConfigUpdated;
    }

    private static void setConfigUpdated(boolean configUpdated) {
        mConfigUpdated = configUpdated;
    }

    /**
     * Creates the instance lazily, so the license init and the loading of persisted state happen
     * on the first call, not at class load.
     */
    public static LightRequestHelper getInstance() {
        if (null == mInstance) {
            mInstance = new LightRequestHelper();
        }
        return mInstance;
    }

    /*
     * 根据网关标识取对应的服务地址
     */
    public String getFlagServer(String gwMappingFlag) {
        // Resolves a gateway flag to a base address: license-manager auth server for "authgw",
        // server plus gsv prefix for the map-backed gateways, and server alone for "mediagw". For
        // example, "mgw" with server "S" and gsv "/v2" yields "S/v2". An empty flag returns "",
        // while an unknown flag or an empty result falls back to `DEFULT_SERVER`.
        String server = "";
        if (TextUtils.isEmpty(gwMappingFlag)) {
            return server;
        }
        // A flag not listed here leaves `server` empty, which the check below turns into the
        // default server.
        switch (gwMappingFlag) {
            case "authgw":
                server = GMULicenseManager.getInstance().getServerAuthGw();
                break;
            case "gmuconfgw":
                server = gwBeanMap.get("gmuconfgw").getServer() + gwBeanMap.get("gmuconfgw").getGsv();
                break;
            case "deploygw":
                server = gwBeanMap.get("deploygw").getServer() + gwBeanMap.get("deploygw").getGsv();
                break;
            case "loggw":
                server = gwBeanMap.get("loggw").getServer() + gwBeanMap.get("loggw").getGsv();
                break;
            case "mgw":
                server = gwBeanMap.get("mgw").getServer() + gwBeanMap.get("mgw").getGsv();
                break;
            case "flowgw":
                server = gwBeanMap.get("flowgw").getServer() + gwBeanMap.get("flowgw").getGsv();
                break;
            case "ampgw":
                server = gwBeanMap.get("ampgw").getServer() + gwBeanMap.get("ampgw").getGsv();
                break;
            case "mediagw":
                // Unlike the other gateways, the media gateway never appends gsv, and it has its
                // own default file-service address.
                if (TextUtils.isEmpty(gwBeanMap.get("mediagw").getServer())) {
                    server = LightServiceBean.DEFULT_FS_API_SERVER;
                } else {
                    server = gwBeanMap.get("mediagw").getServer();
                }
                break;
        }
        // Also covers the map-backed gateways whose bean has an empty server and gsv, for example
        // before any config has been loaded.
        if (TextUtils.isEmpty(server)) {
            server = LightServiceBean.DEFULT_SERVER;
        }
        return server;
    }

    //单独拿token
    public void getToken(String grantType, IGMUServiceCallback callback) {
        // Checks the token and dispatches under `mLock`, but the HTTP call itself finishes
        // asynchronously through `postWithCheck`, so the lock does not cover the reply. When the
        // token is still valid (state 0), the callback gets null and nothing is sent.
        synchronized (mLock) {
            if (0 == checkTokenValid()) {
                callback.onResult(null);
                return;
            }
            // The token endpoint here receives only the platform and the grant type given by the
            // caller, unlike `syncGetToken`, which also sends app and device identifiers.
            JSONObject params = new JSONObject();
            try {
                params.put("platform", "android");
                params.put("grantType", grantType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            URL url;
            try {
                // `initConfig` or the pending-config branch of `getConfig` set `TOKEN_SERVERURL`.
                // The default server path is only a fallback when it is still empty.
                if (!TextUtils.isEmpty(LightServiceBean.TOKEN_SERVERURL)) {
                    url = new URL(LightServiceBean.TOKEN_SERVERURL);
                } else {
                    url = new URL(LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/api/token");
                }

                // The empty service type is enough for signing because the token path makes
                // `getSignatureUrl` use the license app key as its secret, so no gateway-map
                // lookup happens.
                postWithCheck(url, null, "", params, callback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Builds the same `err_no`/`err_info` shape that `post` produces, so callers
                // handle a bad URL like any other transport error.
                JSONObject errorInfo = new JSONObject();
                try {
                    errorInfo.put("err_no", "-1");
                    errorInfo.put("err_info", e.getMessage());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onResult(null);
                }
                callback.onResult(errorInfo);
            }
        }
    }

    /**
     * Blocking variant for callers already off the main thread. If a pending gateway configuration
     * is stored and has all three URLs, it is applied and the token is dropped before fetching. A
     * failed fetch gets one more attempt after `initConfig` reloads state. Without a pending
     * configuration it simply fetches when not yet loaded.
     */
    @Override
    public void getConfig() {
        synchronized (mLock) {
            if (needChangeLConf) {
                // 如果有离线配置
                String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
                LConfigInfo lconf = new Gson().fromJson(jsonStr, LConfigInfo.class);
                if (null != lconf && !TextUtils.isEmpty(lconf.getAuthUrl()) && !TextUtils.isEmpty(lconf.getConfUrl()) && !TextUtils.isEmpty(lconf.getGwUrl())) {
                    // 如果有离线配置
                    GMULicenseManager.getInstance().setServerDnsGw(lconf.getGwUrl());
                    GMULicenseManager.getInstance().setServerConfigGw(lconf.getConfUrl());
                    GMULicenseManager.getInstance().setServerAuthGw(lconf.getAuthUrl());
                    GMULicenseManager.getInstance().setH5hostSuffix(lconf.getH5HostSuffix());
                    LightServiceBean.CONFIG_URL = lconf.getConfUrl() + "/ltapp/config/v1/cfc/get_config";
                    LightServiceBean.TOKEN_SERVERURL = lconf.getAuthUrl() + "/ltapp/config/v1/api/token";
                    // Emptying the token makes `checkTokenValid` return 2, so the next
                    // `syncGetConfig` fetches a fresh token from the new auth server before asking
                    // the new config server.
                    light_token = null;
                    light_token_expire = 0;
                    JSONObject config_result = syncGetConfig();
                    if (config_result == null || !config_result.has("data")) {
                        // `initConfig` reloads the token, the URLs and the gateway map from
                        // preferences and the license manager, which now hold the new addresses,
                        // and the fetch is tried once more.
                        initConfig(HybridCore.getInstance().getContext());
                        config_result = syncGetConfig();
                    } else {
                        // Clears the stored pending configuration so the next start does not set
                        // `needChangeLConf` again; `setConfig` also clears it when it receives a
                        // data object.
                        SharedPreferencesManager.setPreferenceValue("light_newlconf", "");
                    }
                } else if (!isConfigUpdated()) {
                    syncGetConfig();
                }
            }

            // Covers the case where no pending configuration exists. When an earlier branch
            // already loaded the config, the flag is true and this does nothing.
            if (!isConfigUpdated()) {
                syncGetConfig();
            }
        }
    }

    /**
     * Asynchronous variant run on the shared thread pool, with `hasLoginPage` passed through to
     * `submit`. The callback is invoked exactly once on every path, while `mLock` is still held.
     * It gets null when the config was already loaded, and otherwise whatever `syncGetConfig`
     * returned, which may also be null or an error object. Callers in this class ignore the value
     * and go on to build their URL.
     */
    public void getConfig(IGMUServiceCallback callback, boolean hasLoginPage) {
        final IGMUServiceCallback serviceCallback = callback;
        getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                JSONObject config_result = null;
                synchronized (mLock) {
                    // 如果需要改变离线配置
                    if (needChangeLConf) {
                        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
                        LConfigInfo lconf = new Gson().fromJson(jsonStr, LConfigInfo.class);
                        if (null != lconf && !TextUtils.isEmpty(lconf.getAuthUrl()) && !TextUtils.isEmpty(lconf.getConfUrl()) && !TextUtils.isEmpty(lconf.getGwUrl())) {
                            // 如果有离线配置
                            GMULicenseManager.getInstance().setServerDnsGw(lconf.getGwUrl());
                            GMULicenseManager.getInstance().setServerConfigGw(lconf.getConfUrl());
                            GMULicenseManager.getInstance().setServerAuthGw(lconf.getAuthUrl());
                            GMULicenseManager.getInstance().setH5hostSuffix(lconf.getH5HostSuffix());
                            LightServiceBean.CONFIG_URL = lconf.getConfUrl() + "/ltapp/config/v1/cfc/get_config";
                            LightServiceBean.TOKEN_SERVERURL = lconf.getAuthUrl() + "/ltapp/config/v1/api/token";
                            light_token = null;
                            light_token_expire = 0;
                            config_result = syncGetConfig();
                            // Success here requires "data" to be a JSON object, not just a present
                            // key, before the pending configuration is treated as accepted.
                            if (null != config_result && null != config_result.optJSONObject("data")) {
                                serviceCallback.onResult(config_result);
                            } else {
                                initConfig(HybridCore.getInstance().getContext());
                                config_result = syncGetConfig();
                                serviceCallback.onResult(config_result);
                            }
                        } else if (!isConfigUpdated()) {
                            // 获取新的配置
                            config_result = syncGetConfig();
                            serviceCallback.onResult(config_result);
                        } else {
                            // The pending configuration is incomplete and the config is already
                            // loaded, so there is nothing to fetch; the callback gets null.
                            serviceCallback.onResult(config_result);
                        }
                    } else if (!isConfigUpdated()) {
                        // 获取新的配置
                        config_result = syncGetConfig();
                        serviceCallback.onResult(config_result);
                    } else {
                        serviceCallback.onResult(config_result);
                    }
                }
            }
        }, hasLoginPage);
    }

    /**
     * Returns null at once when the config is already loaded, or when a needed token cannot be
     * obtained. Otherwise it returns the raw response, whose "data" object has already been passed
     * to `setConfig`. A token is secured first because `getSignatureUrl` signs the config URL with
     * `light_token` as the secret.
     */
    public JSONObject syncGetConfig() {
        synchronized (mLock) {
            if (isConfigUpdated()) {
                return null;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("appId", AppConfig.getAppId());
                params.put("platform", "android");
                params.put("appVersion", AppConfig.getServiceAppVersion());
                // With the v2 flag on, `changeParamIfNeed` renames this "udid" entry to "did".
                params.put("udid", getDeviceUUID());
                /* 新版字段兼容代码 */
                changeParamIfNeed(params, false);
                /* 新版字段兼容代码结束 */
            } catch (JSONException e) {
                e.printStackTrace();
            }
            URL url = null;
            try {
                // If building the URL fails, `url` stays null. `syncRequest` then returns an
                // `err_no` object with no "data" and no "error_no", and that object is returned
                // unchanged.
                if (!TextUtils.isEmpty(LightServiceBean.CONFIG_URL)) {
                    url = new URL(LightServiceBean.CONFIG_URL);
                } else {
                    url = new URL(LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/cfc/get_config");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // State 2 (no token) requests one with an empty grant type, and state 1 (expiring
            // within an hour) sends "refresh_token". State 0 skips straight to the config call.
            if (2 == checkTokenValid()) {
                String auth_params = "";
                JSONObject auth_result = syncGetToken(auth_params);
                // The empty branch means success. Only a reply with a "data" object lets the
                // config request go ahead.
                if (auth_result != null && auth_result.optJSONObject("data") != null) {
                } else {
                    return null;
                }
            } else if (1 == checkTokenValid()) {
                String auth_params = "refresh_token";
                JSONObject auth_result = syncGetToken(auth_params);
                if (auth_result != null && null != auth_result.optJSONObject("data")) {
                } else {
                    return null;
                }
            }
            // A null header map means the blocking call sends only the JSON content-type, accept
            // and charset headers set in `syncRequest`.
            JSONObject requestJson = syncRequest(url, null, params);
            if (requestJson != null && requestJson.has("data")) {
                setConfig(requestJson.optJSONObject("data"));
            } else if (requestJson != null
                    && requestJson.has("error_no")) {
                // `parseErrorInfo` returns null for any status other than 401, so other HTTP
                // failures are returned to the caller as they are.
                ErrorInfo errorInfo = parseErrorInfo(requestJson);
                if (errorInfo == null) {
                    return null;
                }
                // Only an inner error number of -3 triggers the refresh. The token is cleared and
                // refreshed, and the config request is sent a single second time; a second failure
                // is returned without another retry.
                if (errorInfo.no == -3) {
                    // -3表示Token过期
                    light_token = "";
                    light_token_expire = 0;
                    String auth_params = "refresh_token";
                    JSONObject auth_result = syncGetToken(auth_params);
                    if (auth_result != null && null != auth_result.optJSONObject("data")) {
                        requestJson = syncRequest(url, null, params);
                        if (requestJson != null && requestJson.has("data")) {
                            setConfig(requestJson.optJSONObject("data"));
                        }
                    } else {
                        return null;
                    }
                }
            }
            return requestJson;
        }
    }

    /**
     * Holds the values read by `parseErrorInfo`. When the error array has several entries, each
     * field keeps the last value seen, and absent keys leave 0 or null.
     */
    private class ErrorInfo {
        public int no;

        public int code;

        public String info;
    }

    /**
     * @param serverType 服务名称枚举值
     * @param path       服务接口的path
     * @param header     头信息字典
     * @param paramsJson 接口入参
     * @param callback   请求回调函数
     */
    public void request(String serverType, String path, Map<String, String> header,
                        JSONObject paramsJson, IGMUServiceCallback callback) {
        // Same as the six-argument form with `hasLoginPage` set to false.
        request(serverType, path, header, paramsJson, false, callback);
    }

    /**
     * Routes a POST to a gateway in one of four ways. If the config is missing, it loads the
     * config asynchronously first. If there is no token, it fetches one on the pool. If the token
     * is expiring, it refreshes it on the pool. Otherwise it posts directly on the calling thread.
     * In the first three cases the token or config result is ignored and the request is sent
     * anyway, leaving an expired token to the retry in `postWithCheck`.
     */
    public void request(String serverType, String path, Map<String, String> header,
                        JSONObject paramsJson, boolean hasLoginPage, IGMUServiceCallback callback) {
        JSONObject params = paramsJson;
        // A null parameter object is replaced by an empty one. A non-null one is modified in place
        // by `changeParamIfNeed` on the next line.
        if (null == params) {
            params = new JSONObject();
        }
        try {
            /* 新版字段兼容代码 */
            changeParamIfNeed(params, false);
            // Re-parsing the string gives an independent copy, so changes the caller makes to its
            // object after this call do not affect the queued request. A parse failure reaches the
            // outer catch and the callback gets null.
            JSONObject reqparams = new JSONObject(params.toString());
            /* 新版字段兼容代码结束 */
            // 先判断是否获取Config
            URL url = null;
            if (!isConfigUpdated()) {
                final String serviceType = serverType;
                final Map<String, String> headermap = header;
                final String requestPath = path;
                final IGMUServiceCallback serviceCallback = callback;
                getConfig(new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject configJson) {
                        try {
                            // `getGSVUrl` throws when the service has no bean or an empty server,
                            // for example when the config fetch failed and no cached gateway map
                            // existed. The callback then gets null.
                            URL url = getGSVUrl(serviceType, requestPath);
                            postWithCheck(url, headermap, serviceType, reqparams, serviceCallback);
                        } catch (MalformedURLException e) {
                            serviceCallback.onResult(null);
                        }
                    }
                }, hasLoginPage);
            } else if (2 == checkTokenValid()) {
                // 尝试获取token
                final String serviceType = serverType;
                final String uri = path;
                final Map<String, String> headermap = header;
                final IGMUServiceCallback serviceCallback = callback;
                getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // 同步token，然后发起服务请求
                        String auth_params = "";
                        // The token result is not checked here. If the fetch failed, the request
                        // still goes out, and a token-expired reply is handled by `postWithCheck`.
                        JSONObject auth_result = LightRequestHelper.getInstance().syncGetToken(auth_params);
                        URL url = null;
                        try {
                            url = getGSVUrl(serviceType, uri);
                            postWithCheck(url, headermap, serviceType, reqparams, serviceCallback);
                        } catch (MalformedURLException e) {
                            serviceCallback.onResult(null);
                        }
                    }
                }, hasLoginPage);
            } else if (1 == checkTokenValid()) {
                // 尝试刷新token
                final String serviceType = serverType;
                final String uri = path;
                final Map<String, String> headermap = header;
                final IGMUServiceCallback serviceCallback = callback;
                getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // 同步token，然后发起服务请求
                        String auth_params = "refresh_token";
                        JSONObject auth_result = LightRequestHelper.getInstance().syncGetToken(auth_params);
                        URL url = null;
                        try {
                            url = getGSVUrl(serviceType, uri);
                            postWithCheck(url, headermap, serviceType, reqparams, serviceCallback);
                        } catch (MalformedURLException e) {
                            serviceCallback.onResult(null);
                        }
                    }
                }, hasLoginPage);
            } else {
                try {
                    url = getGSVUrl(serverType, path);
                    postWithCheck(url, header, serverType, reqparams, hasLoginPage, callback);
                } catch (MalformedURLException e) {
                    callback.onResult(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    /**
     * Returns 2 when there is no token. It returns 1 when the token expires within one hour, which
     * includes an expiry of 0 or in the past, and 0 otherwise. For example, a token stored with
     * expireIn 7200 s reads 0 for its first hour and 1 after that.
     */
    @Override
    public int checkTokenValid() {
        if (TextUtils.isEmpty(light_token)) {
            LogUtils.i("LightRequestHelper", "checkTokenValid:2");
            return 2;
        } else if (light_token_expire <= System.currentTimeMillis() + 3600 * 1000) {
            // 小于1个小时，需要重新刷新token
            LogUtils.i("LightRequestHelper", "checkTokenValid:1");
            return 1;
        } else {
            LogUtils.i("LightRequestHelper", "checkTokenValid:0");
            return 0;
        }
    }

    /**
     * Applies a fetched config under `mLock` and ignores null. It marks the config as loaded and
     * clears the pending gateway addresses. If the server's "lconf" addresses differ from the
     * current ones, it stores them for the next start. It also rebuilds the gateway map, the
     * crash-log settings, the H5 domain whitelist and the jsapi switch, persisting each.
     */
    public void setConfig(JSONObject config) {
        synchronized (mLock) {
            if (config != null) {
                // Cleared first; the comparison below stores it again only when the server's
                // addresses differ from those in use.
                SharedPreferencesManager.setPreferenceValue("light_newlconf", "");
                setConfigUpdated(true);
                needChangeLConf = false;
                // 设置网关相关配置
                JSONObject lconfJson = config.optJSONObject("lconf");
                if (null != lconfJson) {
                    LConfigInfo lconf = new LConfigInfo();
                    lconf.setGwUrl(lconfJson.optString("gwUrl"));
                    // The DNS gateway is adopted at once only when the license manager has none
                    // yet. Every other address change waits for the next start.
                    if (TextUtils.isEmpty(GMULicenseManager.getInstance().getServerDnsGw()) && !TextUtils.isEmpty(lconf.getGwUrl())) {
                        GMULicenseManager.getInstance().setServerDnsGw(lconf.getGwUrl());
                    }
                    lconf.setAuthUrl(lconfJson.optString("authUrl"));
                    lconf.setConfUrl(lconfJson.optString("confUrl"));
                    lconf.setH5HostSuffix(lconfJson.optString("h5HostSuffix"));
                    // All four values must be non-empty, and a difference in any one of them
                    // causes a store. The stored JSON is picked up by `initConfig`, which sets
                    // `needChangeLConf` for the next `getConfig`.
                    if (!TextUtils.isEmpty(lconf.getAuthUrl()) && !TextUtils.isEmpty(lconf.getConfUrl()) && !TextUtils.isEmpty(lconf.getGwUrl()) && !TextUtils.isEmpty(lconf.getH5HostSuffix())) {
                        if (!lconf.getAuthUrl().equals(GMULicenseManager.getInstance().getServerAuthGw())
                                || !lconf.getConfUrl().equals(GMULicenseManager.getInstance().getServerConfigGw())
                                || !lconf.getGwUrl().equals(GMULicenseManager.getInstance().getServerDnsGw())
                                || !lconf.getH5HostSuffix().equals(GMULicenseManager.getInstance().getH5HostSuffix())) {
                            String jsonStr = new Gson().toJson(lconf);
                            SharedPreferencesManager.setPreferenceValue("light_newlconf", jsonStr);
                        }
                    }
                }
                JSONObject asgw = config.optJSONObject("asgw");
                if (null != asgw) {
                    // The map is cleared and then every listed gateway is put back. A missing
                    // block still yields an empty bean, so after this all seven keys are present,
                    // and lookups by these names in `getFlagServer` find a bean.
                    gwBeanMap.clear();
                    // crashgw
                    JSONObject crashgw = asgw.optJSONObject("crashgw");
                    if (null != crashgw) {
                        String ubasKey = crashgw.optString("androidkey");
                        String ubasServer = crashgw.optString("server");
                        SharedPreferencesManager.setPreferenceValue("light_ubasKey", ubasKey);
                        // The crash gateway is kept out of the map and stored as preferences, with
                        // a fixed log-storage path appended to its server.
                        SharedPreferencesManager.setPreferenceValue("ubasserver", ubasServer + "/logstorage/request/handleWithValid.hsn");
                    }
                    // gmuconfgw
                    JSONObject gmuconfgw = asgw.optJSONObject("gmuconfgw");
                    gwBeanMap.put("gmuconfgw", parseGwBeanFromJsonObject(gmuconfgw));

                    // deploygw
                    JSONObject deploygw = asgw.optJSONObject("deploygw");
                    gwBeanMap.put("deploygw", parseGwBeanFromJsonObject(deploygw));

                    // loggw
                    JSONObject loggw = asgw.optJSONObject("loggw");
                    gwBeanMap.put("loggw", parseGwBeanFromJsonObject(loggw));

                    // mgw
                    JSONObject mgw = asgw.optJSONObject("mgw");
                    gwBeanMap.put("mgw", parseGwBeanFromJsonObject(mgw));

                    // flowgw
                    JSONObject flowgw = asgw.optJSONObject("flowgw");
                    gwBeanMap.put("flowgw", parseGwBeanFromJsonObject(flowgw));

                    // ampgw
                    JSONObject ampgw = asgw.optJSONObject("ampgw");
                    gwBeanMap.put("ampgw", parseGwBeanFromJsonObject(ampgw));

                    //媒体网关mediagw
                    JSONObject mediagw = asgw.optJSONObject("mediagw");
                    gwBeanMap.put("mediagw", parseGwBeanFromJsonObject(mediagw));

                    // Persisted as JSON so that `initConfig` can restore the whole map on the next
                    // start without a network call.
                    SharedPreferencesManager.setPreferenceValue("light_gwserver_map", new Gson().toJson(gwBeanMap));
                }
                /**
                 * 设置H5域名白名单
                 */
                String[] h5_domain_whitelist = null;
                // Without an "h5list" key the whitelist becomes null and `checkDomainValid` allows
                // every non-empty domain. A key whose value is not an array gives an empty list,
                // which rejects every domain. A read error part-way leaves the remaining slots
                // null.
                if (config.has("h5list")) {
                    JSONArray h5domainJson = config.optJSONArray("h5list");
                    if (h5domainJson != null) {
                        h5_domain_whitelist = new String[h5domainJson.length()];
                        try {
                            for (int i = 0; i < h5domainJson.length(); i++) {
                                h5_domain_whitelist[i] = h5domainJson.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        h5_domain_whitelist = new String[]{};
                    }
                }

                if (h5_domain_whitelist != null) {
                    LightServiceBean.H5_DOMAIN_WHITE_LIST = Arrays.asList(h5_domain_whitelist);
                } else {
                    LightServiceBean.H5_DOMAIN_WHITE_LIST = null;
                }
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                // The array is persisted as it is, including null, so `initConfig` restores the
                // same allow-all or restricted state on the next start.
                sharedPreferencesManager.saveSharePreferStringArray("light_h5_domain_whitelist", h5_domain_whitelist);

                /**
                 * jsapi权限开关
                 */
                JSONObject runconf = config.optJSONObject("runconf");
                if (runconf != null) {
                    // A missing "jsapiPerSwitch" is stored as 0.
                    SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", runconf.optInt("jsapiPerSwitch", 0));
                }
            }
        }
    }

    /**
     * A null block gives a bean with nothing set, and missing keys become empty strings through
     * `optString`. Scheme and host are derived from the server with `Uri.parse`. A parse failure
     * is logged and the bean is returned with server, secret and gsv already filled.
     */
    private static GwBean parseGwBeanFromJsonObject(JSONObject jsonObject) {
        GwBean bean = new GwBean();
        if (jsonObject == null) return bean;
        String server = jsonObject.optString("server");
        String appsecret = jsonObject.optString("appsecret");
        String gsv = jsonObject.optString("gsv");
        bean.setServer(server);
        bean.setAppsecret(appsecret);
        bean.setGsv(gsv);
        try {
            Uri mgwUri = Uri.parse(server);
            String scheme = mgwUri.getScheme();
            String host = mgwUri.getHost();
            bean.setScheme(scheme);
            bean.setHost(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Stores a token reply: the "token" string is decrypted, its lifetime turned into an absolute
     * expiry, and token, expiry, app version and device ID are persisted. `initConfig` later uses
     * the saved app version to drop a token issued to a different app version. A config object
     * without "token" changes nothing.
     */
    public void setTokenConfig(JSONObject config) {
        if (config != null) {
            if (config.has("token")) {
                String token = config.optString("token");
                int keyLength = GMULicenseManager.getInstance().getAppKey().length();
                // The AES key is the first 16 characters of the license app key. A shorter key is
                // padded with '0' characters up to 16; a 10-character key, for example, gets six
                // appended.
                String aesKey = keyLength >= 16 ? GMULicenseManager.getInstance().getAppKey().substring(0, 16) : (GMULicenseManager.getInstance().getAppKey() + "0000000000000000".substring(keyLength));
                light_token = EncryptUtils.decrypt(token, aesKey);
                LogUtils.i("LightRequestHelper", "setConfig: LIGHT_TOKEN updated");
                int expireIn = config.optInt("expireIn", 0);
                // "expireIn" is in seconds: 7200 gives now plus 7,200,000 ms. A missing value
                // gives an expiry of now, which `checkTokenValid` reads as 1 (refresh needed).
                light_token_expire = System.currentTimeMillis() + expireIn * 1000;

                SharedPreferencesManager.setPreferenceValue("light_token", light_token);
                SharedPreferencesManager.setPreferenceValue("light_token_expire", light_token_expire);
                SharedPreferencesManager.setPreferenceValue("light_token_appversion", AppConfig.getServiceAppVersion());
                SharedPreferencesManager.setPreferenceValue("light_token_uuid", getDeviceUUID());
            }
        }
    }

    /**
     * Gives every map-backed gateway a placeholder bean so that lookups before any config is
     * loaded find an entry. `getGSVUrl` still rejects these beans because their server is empty.
     */
    private static void initGwBeanMap() {
        gwBeanMap.clear();
        gwBeanMap.put("loggw", new GwBean());
        gwBeanMap.put("deploygw", new GwBean());
        gwBeanMap.put("gmuconfgw", new GwBean());
        gwBeanMap.put("flowgw", new GwBean());
        gwBeanMap.put("mediagw", new GwBean());
        gwBeanMap.put("mgw", new GwBean());
        gwBeanMap.put("ampgw", new GwBean());
    }

    /**
     * Rebuilds the in-memory state from preferences and the license manager when the singleton is
     * created, and again from `getConfig` after a failed fetch with new addresses. It restores the
     * token, the token and config URLs, the gateway map and the H5 whitelist, and notes any
     * pending gateway change.
     */
    private void initConfig(Context context) {
        // token；
        light_token = SharedPreferencesManager.getStringPreferenceSaveValue("light_token");
        light_token_expire = SharedPreferencesManager.getLongPreferenceSaveValue("light_token_expire");
        String appVersion = AppConfig.getServiceAppVersion();
        String tokenAppVersion = SharedPreferencesManager.getStringPreferenceSaveValue("light_token_appversion");
        String uuidV = SharedPreferencesManager.getStringPreferenceSaveValue("light_token_uuid");

        // A saved token is discarded when it was issued to a different service app version. Its
        // expiry is left as it is, but the empty token already makes `checkTokenValid` return 2.
        if (!TextUtils.isEmpty(light_token)) {
            if (tokenAppVersion.equals(appVersion)) {
            } else {
                light_token = "";
                SharedPreferencesManager.setPreferenceValue("light_token", light_token);
            }
        }

        // The license manager's gateway addresses win, and the default server is used only when
        // they are empty.
        if (!TextUtils.isEmpty(GMULicenseManager.getInstance().getServerAuthGw())) {
            LightServiceBean.TOKEN_SERVERURL = GMULicenseManager.getInstance().getServerAuthGw() + "/ltapp/config/v1/api/token";
        } else {
            LightServiceBean.TOKEN_SERVERURL = LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/api/token";
        }

        if (!TextUtils.isEmpty(GMULicenseManager.getInstance().getServerConfigGw())) {
            LightServiceBean.CONFIG_URL = GMULicenseManager.getInstance().getServerConfigGw() + "/ltapp/config/v1/cfc/get_config";
        } else {
            LightServiceBean.CONFIG_URL = LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/cfc/get_config";
        }

        // 网关相关
        initGwBeanMap();
        String gwBeanMapCache = SharedPreferencesManager.getStringPreferenceSaveValue("light_gwserver_map");
        // A cached map replaces the placeholders wholesale instead of merging with them, so only
        // the gateways present in the cache remain.
        if (!TextUtils.isEmpty(gwBeanMapCache)) {
            Map<String, GwBean> cacheMap = new Gson().fromJson(gwBeanMapCache, new TypeToken<Map<String, GwBean>>() {
            }.getType());

            if (cacheMap != null) {
                gwBeanMap.clear();
                gwBeanMap.putAll(cacheMap);
            }
        }

        // 上次保存的域名白名单
        String[] strings = new SharedPreferencesManager(context).getSharedPreferStringArray("light_h5_domain_whitelist");
        if (null != strings) {
            LightServiceBean.H5_DOMAIN_WHITE_LIST = Arrays.asList(strings);
        } else {
            LightServiceBean.H5_DOMAIN_WHITE_LIST = null;
        }

        // 检查localconf是否需要变更
        String jsonStr = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
        // Only the H5 host suffix is applied here. The URL switch waits until `getConfig`, because
        // it also resets the token and needs a network round trip.
        if (!TextUtils.isEmpty(jsonStr)) {
            needChangeLConf = true;
            // 如果有离线配置
            LConfigInfo lconf = new Gson().fromJson(jsonStr, LConfigInfo.class);
            if (null != lconf && !TextUtils.isEmpty(lconf.getAuthUrl()) && !TextUtils.isEmpty(lconf.getConfUrl())) {
                GMULicenseManager.getInstance().setH5hostSuffix(lconf.getH5HostSuffix());
            }
        }
    }

    /**
     * 解密LIGHT_LICENSE文件并解析为JSON
     */
    public JSONObject getLightLicense(String path, Context context) {
        // Decrypts the file at `path` with `EncryptUtils.decryptAES` and parses the result as
        // JSON. Any decryption or parse failure is logged and gives null.
        JSONObject jo = null;
        try {
            LogUtils.d("HSLight", "读取的LIGHT_LICENSE路径:" + path);
            String configString = EncryptUtils.decryptAES(path, context);
            jo = new JSONObject(configString);
        } catch (Exception e) {
            LogUtils.e("HSLight", e.getMessage());
        }
        if (jo == null) {
            LogUtils.e("HSLight", "LIGHT_LICENSE文件解析失败!");
        }
        return jo;
    }

    // 发送请求，token过期时重新获取token后再请求一次
    protected void postWithCheck(URL url, Map<String, String> header, String serviceType, JSONObject params, boolean hasLoginPage, final IGMUServiceCallback originCallback) {
        // Sends once through `post`. A reply whose "err_info" contains the token-expired marker
        // clears the token, fetches a new one synchronously on the callback's thread and resends
        // once with the plain `post`. The second reply goes to the caller without another check.
        // Every other reply, including network errors, is passed through unchanged.
        final String initAuthFlag = serviceType;
        // 建联
        final URL requestUrl = url;
        final Map<String, String> requestHeader = header;
        final JSONObject requestParams = params;
        final IGMUServiceCallback betaOriginCallback = originCallback;
        post(url, initAuthFlag, header, params, hasLoginPage, new IGMUServiceCallback() {
            @Override
            public void onResult(JSONObject postResp) {
                if (null != postResp && postResp.has("err_info")) {
                    String err_info = postResp.optString("err_info");
                    if (!TextUtils.isEmpty(err_info) && err_info.contains("token过期")) {
                        if ("deploygw".equals(initAuthFlag)) {
                            LogUtils.d(Tag, "postWithCheck,token过期，走过期流程！");
                        }
                        // token过期
                        light_token = "";
                        light_token_expire = 0;
                        String auth_params = "";
                        // With the token just emptied, `checkTokenValid` returns 2 inside
                        // `syncGetToken`, so the token request is always sent. Its result is not
                        // checked before the resend.
                        syncGetToken(auth_params);
                        // 第二次请求
                        post(requestUrl, initAuthFlag, requestHeader, requestParams, betaOriginCallback);
                        return;
                    }
                }
                betaOriginCallback.onResult(postResp);
            }
        });
    }

    // callback到达后检查是否需要第二次建联
    protected void postWithCheck(URL url, Map<String, String> header, String serviceType, JSONObject params, final IGMUServiceCallback originCallback) {
        // Same as the six-argument form with `hasLoginPage` set to false.
        postWithCheck(url, header, serviceType, params, false, originCallback);
    }

    /**
     * GET counterpart of `postWithCheck`. On a token-expired reply, the token fetch and the single
     * resend run on a new thread instead of inside the adapter callback.
     */
    protected void getWithCheck(URL url, String serviceType, JSONObject params, final IGMUServiceCallback originCallback) {
        final String initAuthFlag = serviceType;
        // 建联
        final URL requestUrl = url;
        final JSONObject requestParams = params;
        final IGMUServiceCallback betaOriginCallback = originCallback;
        get(url, initAuthFlag, null, params, new IGMUServiceCallback() {
            @Override
            public void onResult(JSONObject postResp) {
                if (null != postResp && postResp.has("err_info")) {
                    String err_info = postResp.optString("err_info");
                    if (!TextUtils.isEmpty(err_info) && err_info.contains("token过期")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // token过期
                                light_token = "";
                                light_token_expire = 0;
                                String auth_params = "";
                                syncGetToken(auth_params);
                                // 第二次请求
                                get(requestUrl, initAuthFlag, null, requestParams, betaOriginCallback);
                            }
                        }).start();
                        return;
                    }
                }
                betaOriginCallback.onResult(postResp);
            }
        });
    }

    /**
     * Same as the six-argument form with `hasLoginPage` set to false.
     */
    private void post(URL url, String serviceType, Map<String, String> header, JSONObject paramsJson, IGMUServiceCallback callback) {
        post(url, serviceType, header, paramsJson, false, callback);
    }

    /**
     * Sends a signed JSON POST through the GMU HTTP adapter with a 30 s timeout. A null URL or no
     * network is reported at once with an `err_no` "-1" object, without touching the adapter. Once
     * the adapter is reached, the callback always gets a non-null object: the parsed body, or an
     * object carrying `err_no`/`err_info`.
     */
    private void post(URL url, String serviceType, Map<String, String> header, JSONObject paramsJson, boolean hasLoginPage, IGMUServiceCallback callback) {
        if (null == url) {
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("err_no", "-1");
                errorInfo.put("err_info", "url is null!");
                callback.onResult(errorInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("err_no", "-1");
                errorInfo.put("err_info", "network not connect");
                callback.onResult(errorInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }
        JSONObject params = paramsJson;
        // Relies on `paramsJson` being non-null; every caller in this class passes an object.
        LogUtils.d("LightRequestHelper", "url=" + url.toString() + ",params=" + params.toString());
        String method = "POST";
        // The signature is added to the query string while the parameters travel as the JSON body.
        // `getSignatureJson` signs that same body text, so the two must not diverge.
        String url_str = getSignatureUrl(method, url.toString(), serviceType, params);
        String postBody = getPostContent("application/json", params);

        if (header == null) {
            header = new HashMap<>();
        }
        // These fixed headers overwrite same-named entries in the caller's map, which is modified
        // in place when non-null.
        header.put("host", url.getAuthority());
        header.put("User-Agent", getDefaultUA());
        header.put("accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        GMUHTTPRequest request = new GMUHTTPRequest();
        request.url = url_str;
        request.method = method;
        request.timeoutMs = 30000;
        request.body = postBody;
        request.paramMap = header;
        // `hasLoginPage` reaches the adapter as the request's `isImport` flag.
        request.isImport = hasLoginPage;
        GmuManager.getInstance().getGMUHttpAdapter().sendRequest(request, new IGMUHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpUploadProgress(long current, long total) {
            }

            @Override
            public void onHeadersReceived(int code, Map<String, List<String>> headers) {
            }

            @Override
            public void onHttpResponseProgress(int progress) {
            }

            @Override
            public void onHttpFinish(GMUHTTPResponse gmuResponse) {
                String errMsg = "";
                JSONObject respJson = null;
                if (gmuResponse != null) {
                    // A status code of -1 marks an adapter-level failure: the error code and
                    // message become `err_info`, and no body is parsed.
                    if (gmuResponse.statusCode == -1) {
                        errMsg = gmuResponse.errorCode + "," + gmuResponse.errorMsg;
                    } else {
                        try {
                            // Any other status is parsed as JSON whatever its value, so a non-2xx
                            // reply with a JSON body reaches the callback with no error fields
                            // added.
                            respJson = new JSONObject(new String(gmuResponse.originalData, "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            errMsg = e.getMessage();
                        }
                    }
                } else {
                    errMsg = "UNKNOWN ERROR";
                }
                // An empty object stands in for a failed parse, so the error fields below always
                // have somewhere to go.
                if (null == respJson) {
                    respJson = new JSONObject();
                }
                try {
                    if (!TextUtils.isEmpty(errMsg)) {
                        respJson.put("err_no", "-1");
                        respJson.put("err_info", errMsg);
                    }
                } catch (JSONException e) {
                    LogUtils.i(Tag, e.getMessage());
                }
                callback.onResult(respJson);
            }
        });
    }

    /**
     * Sends a blocking signed POST under `mLock`, with 3 s connect and read timeouts. It returns
     * the parsed body for status 200. Otherwise it returns an object with "error_no" set to the
     * status, or to -1 on an exception. A null URL gives an `err_no` object, and a valid token
     * asked to call the token endpoint gives null.
     */
    private JSONObject syncRequest(URL url, Map<String, String> header, JSONObject paramsJson) {
        synchronized (mLock) {
            if (null == url) {
                JSONObject errorInfo = new JSONObject();
                try {
                    errorInfo.put("err_no", "-1");
                    errorInfo.put("err_info", "url is null!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return errorInfo;
            }
            if (TextUtils.isEmpty(url.toString())) {
                return null;
            }
            JSONObject params = paramsJson;
            HttpURLConnection conn = null;
            // 对url进行签名
            String method = "POST";
            // With an empty service type, the signing secret is chosen from the URL path: the app
            // key for the token endpoint, `light_token` for the config endpoint.
            String url_str = getSignatureUrl(method, url.toString(), "", params);
            // This guard repeats the check in `syncGetToken`, so a still-valid token is never
            // re-requested even through a direct call.
            if (0 == checkTokenValid()
                    && url.toString().contains("/ltapp/config/v1/api/token")) {
                return null;
            }
            try {
                URL finalUrl = new URL(url_str);
                conn = (HttpURLConnection) finalUrl
                        .openConnection();
                conn.setRequestMethod(method);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setReadTimeout(3000);
                conn.setConnectTimeout(3000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("accept", "application/json");
                conn.setRequestProperty("charset", "UTF-8");
                if (header != null && header.size() > 0) {
                    Iterator<Map.Entry<String, String>> iterator = header
                            .entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                conn.connect();
                // A null parameter object sends no body at all, while the signature still covers
                // the query parameters.
                if (params != null) {
                    PrintWriter writer = new PrintWriter(conn.getOutputStream());
                    byte[] data = params.toString().getBytes();
                    String content_str = new String(data, "UTF-8");
                    writer.write(content_str);
                    writer.flush();
                    writer.close();
                }
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in, "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String txt = "";
                    // Lines are joined without separators, which is harmless for a JSON body.
                    while ((txt = reader.readLine()) != null) {
                        sb.append(txt);
                    }
                    JSONObject responsejson = new JSONObject(sb.toString());
                    return responsejson;
                } else {
                    JSONObject errJson = new JSONObject();
                    errJson.put("error_no", conn.getResponseCode());
                    errJson.put("error_info", conn.getResponseMessage());
                    return errJson;
                }
            } catch (Exception e) {
                JSONObject responsejson = new JSONObject();
                try {
                    responsejson.put("error_no", -1);
                    responsejson.put("error_info", e.getMessage());
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                return responsejson;
            } finally {
                // The connection is released on every path, including the early returns above.
                if (null != conn)
                    conn.disconnect();
            }
        }
    }

    /**
     * Requests or refreshes the token, with `auth_params` as the grant type ("" for a new token,
     * "refresh_token" to refresh). It returns null without a request while the token is still
     * valid. Otherwise it returns the raw response, and a "data" object has already been stored
     * through `setTokenConfig`.
     */
    public JSONObject syncGetToken(String auth_params) {
        synchronized (mLock) {
            if (0 == checkTokenValid()) {
                return null;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("appId", AppConfig.getAppId());
                // Uses the cached version from `getAppVersionNumber`, whereas the config request
                // reads `AppConfig.getServiceAppVersion()` directly.
                params.put("appVersion", getAppVersionNumber());
                params.put("udid", getDeviceUUID());
                params.put("platform", "android");
                params.put("grantType", auth_params);
                /* 新版字段兼容代码 */
                changeParamIfNeed(params, true);
                /* 新版字段兼容代码结束 */
            } catch (JSONException e) {
                e.printStackTrace();
            }
            URL url = null;
            try {
                if (!TextUtils.isEmpty(LightServiceBean.TOKEN_SERVERURL)) {
                    url = new URL(LightServiceBean.TOKEN_SERVERURL);
                } else {
                    url = new URL(LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/api/token");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            JSONObject requestJson = syncRequest(url, null, params);
            if (requestJson != null && null != requestJson.optJSONObject("data")) {
                setTokenConfig(requestJson.optJSONObject("data"));
            }
            return requestJson;
        }
    }

    @Override
    public String getSignatureUrl(String type, String urlpath, String serviceType, JSONObject params) {
        // Same as the five-argument form with no explicit signing key.
        return getSignatureUrl(type, urlpath, serviceType, params, null);
    }

    /**
     * 得到带签名参数的最终url
     *
     * @param appKey 不为空时优先作为签名密钥
     */
    public String getSignatureUrl(String type, String urlpath, String serviceType, JSONObject params, String appKey) {
        // Builds the final URL. The query is parsed, nonce, version, timestamp and app_key are
        // added, the keys are sorted, and each pair is percent-encoded and joined with "&". That
        // text is encoded once more for signing, and "&Signature=" plus the HMAC is appended after
        // the bare path. For example, "P?b=2&a=1" becomes
        // "P?SignatureNonce=..&SignatureVersion=1.1&TimeStamp=..&a=1&app_key=..&b=2&Signature=..".
        // Any exception gives null.
        try {
            if (TextUtils.isEmpty(urlpath))
                return null;
            // A random nonce from 0 to 9,999,999, so two otherwise identical requests get
            // different signatures.
            String sign_nonce = "" + new Random().nextInt(10000000);
            String time_str = BaseTool.getTimeStamp();
            String sign_v = "1.1";
            String app_key = AppConfig.getAppId();

            // 取配置接口使用 md5(appId-版本号-uuid) 做app_key
            if (urlpath != null && urlpath.contains("/ltapp/config/v1/cfc/get_config")) {
                app_key = EncodingUtil.md5(AppConfig.getAppId() + "-" + AppConfig.getServiceAppVersion() + "-" +
                        getDeviceUUID());
            }
            Map<String, String> params2 = getQueryMap(urlpath);
            params2.put("SignatureNonce", sign_nonce);
            params2.put("SignatureVersion", sign_v);
            params2.put("TimeStamp", time_str);
            params2.put("app_key", app_key);

            String[] keyArray = params2.keySet().toArray(
                    new String[params2.keySet().size()]);
            // Uppercase letters sort before lowercase ones, so the added "Signature…" and
            // "TimeStamp" keys come ahead of lowercase keys such as "app_key".
            keyArray = CollectionsSort(keyArray);
            String signText = "";
            if (keyArray != null) {
                for (int i = 0; i < keyArray.length; i++) {
                    String key = keyArray[i];
                    if ("".equals(signText)) {
                        signText = EncodingUtil.percentEncode(key) + "="
                                + EncodingUtil.percentEncode(params2.get(key));
                    } else {
                        signText += "&" + EncodingUtil.percentEncode(key) + "="
                                + EncodingUtil.percentEncode(params2.get(key));
                    }
                }
            }
            // 参与签名计算的查询串需再次编码，url中使用的查询串保持原样
            String encodedSignText = signText.replaceAll("&", "%26").replaceAll("=", "%3D");
            String url;
            // The query is dropped because it is rebuilt from the sorted, signed map below.
            if (urlpath.contains("?")) {
                url = urlpath.substring(0,
                        urlpath.indexOf("?"));
            } else {
                url = urlpath;
            }
            URL signURL = new URL(urlpath);
            // Precedence of the secret: an explicit `appKey`, then the license app key for the
            // token endpoint, then the current token for the config endpoint, then the gateway's
            // appsecret, falling back to the license app key when that is empty. A service type
            // missing from `gwBeanMap` makes the lookup throw, which the catch turns into null.
            String signSecret;
            if (!TextUtils.isEmpty(appKey)) {
                signSecret = appKey;
            } else if (urlpath.contains("/ltapp/config/v1/api/token")) {
                signSecret = GMULicenseManager.getInstance().getAppKey();
            } else if (urlpath.contains("/ltapp/config/v1/cfc/get_config")) {
                signSecret = light_token;
            } else {
                if (TextUtils.isEmpty(gwBeanMap.get(serviceType).getAppsecret())) {
                    signSecret = GMULicenseManager.getInstance().getAppKey();
                } else {
                    signSecret = gwBeanMap.get(serviceType).getAppsecret();
                }
            }
            // Only the path part of the URL is signed, and `getSignatureJson` includes the body
            // only for POST with non-null params.
            String sign = getSignatureJson(type, signURL.getPath(), null != params ? params.toString() : null, encodedSignText, signSecret);
            // The signature is appended as returned, after the percent-encoded pairs.
            signText += "&Signature=" + sign;
            if (!TextUtils.isEmpty(signText)) {
                url = url + "?" + signText;
            }
            return url;
        } catch (Exception e) {
            LogUtils.e("LightRequestHelper", e.getMessage());
        }
        return null;
    }

    /**
     * Splits everything after the first "?" on "&", then on "=". Values are not decoded, and a
     * repeated key keeps its last value. "k" maps to "", "k=v=w" maps k to "v=w", and "=v" maps ""
     * to "v". A string with no "?" gives an empty map.
     */
    private static Map<String, String> getQueryMap(String queryString) {
        String[] params = null;
        String key = null;
        String value = null;
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(queryString))
            return map;
        int initIndex = queryString.indexOf("?");
        if (initIndex >= 0) {
            queryString = queryString.substring(initIndex + 1);
            params = queryString.split("&");
            for (String param : params) {
                String[] spl = param.split("=");
                if (spl.length == 2) {
                    key = spl[0];
                    value = spl[1];
                    map.put(key, value);
                } else if (spl.length == 1) {
                    key = spl[0];
                    map.put(key, "");
                } else if (spl.length > 2) {
                    key = spl[0];
                    value = param.substring(param.indexOf("=") + 1,
                            param.length());
                    map.put(key, value);
                }
            }
        }
        return map;
    }


    /**
     * Sorts in natural `String` order and writes the result back into the same array, which is
     * also returned. The list has exactly the array's length, so `toArray` fills the given array
     * instead of allocating.
     */
    public String[] CollectionsSort(String[] keyArray) {
        List<String> strList = new ArrayList<String>(keyArray.length);
        Collections.addAll(strList, keyArray);
        Collections.sort(strList);
        strList.toArray(keyArray);

        return keyArray;
    }

    /**
     * 判断需要打开的H5域名是否在白名单中
     *
     * @param domain
     * @return true:在白名单范围内， false：不在白名单范围内
     */
    public static boolean checkDomainValid(String domain) {
        // Matches the whole domain string exactly against the list; there is no suffix or
        // case-insensitive matching. A null or empty domain is refused, a null list allows any
        // other domain, and an empty list refuses every domain.
        if (!TextUtils.isEmpty(domain)) {
            if (null != LightServiceBean.H5_DOMAIN_WHITE_LIST) {
                boolean allowFlag = LightServiceBean.H5_DOMAIN_WHITE_LIST.contains(domain);
                return allowFlag;
            } else {
                // 如果为空，说明未配置，直接通过
                return true;
            }
        }
        // 其他情况都不通过
        return false;
    }

    // 第一次发送请求发起建联
    public void requestGet(String serverType, final String path, JSONObject paramsJson, final IGMUServiceCallback callback) {
        // GET counterpart of `request`, with no `hasLoginPage` argument. Its config branch passes
        // false, and its pool tasks are submitted without a flag. Unlike `request`, it does not
        // run the parameters through `changeParamIfNeed`. The copy made below keeps the queued
        // request independent of later changes to the caller's object.
        final String initAuthFlag = serverType;
        final String initPath = path;
        JSONObject params = paramsJson;
        if (null == params) {
            params = new JSONObject();
        }
        try {
            final JSONObject initParams = new JSONObject(params.toString());
            if (!isConfigUpdated()) {
                getConfig(new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        URL url = null;
                        try {
                            url = getGSVUrl(initAuthFlag, initPath);
                            getWithCheck(url, initAuthFlag, initParams, callback);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            callback.onResult(null);
                        }
                    }
                }, false);

            } else if (2 == checkTokenValid()) {
                getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // 同步token，然后发起服务请求
                        String auth_params = "";
                        // The token result is ignored, and the request is sent whether or not a
                        // token was obtained.
                        JSONObject auth_result = LightRequestHelper.getInstance().syncGetToken(auth_params);
                        URL url = null;
                        try {
                            url = getGSVUrl(initAuthFlag, initPath);
                            getWithCheck(url, initAuthFlag, initParams, callback);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            callback.onResult(null);
                        }
                    }
                });
            } else if (1 == checkTokenValid()) {
                getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // 同步token，然后发起服务请求
                        String auth_params = "refresh_token";
                        JSONObject auth_result = LightRequestHelper.getInstance().syncGetToken(auth_params);
                        URL url = null;
                        try {
                            url = getGSVUrl(initAuthFlag, initPath);
                            get(url, initAuthFlag, null, initParams, callback);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            callback.onResult(null);
                        }
                    }
                });
            } else {
                try {
                    URL url = getGSVUrl(serverType, path);
                    get(url, initAuthFlag, null, initParams, callback);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends a signed GET through the adapter with a 30 s timeout. The parameters go into the query
     * string, where the signature covers them. Null URL, no network and response handling follow
     * `post`, except that any failure is reported with the fixed text "UNKNOWN ERROR" in
     * `err_info`.
     */
    private void get(URL url, String serviceType, Map<String, String> header, JSONObject paramsJson, IGMUServiceCallback callback) {
        if (null == url) {
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("err_no", "-1");
                errorInfo.put("err_info", "url is null!");
                callback.onResult(errorInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        if (!NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("err_no", "-1");
                errorInfo.put("err_info", "network not connect");
                callback.onResult(errorInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        JSONObject params = paramsJson;
        // Relies on `paramsJson` being non-null; both call paths in this class pass an object.
        LogUtils.d("LightRequestHelper", "url=" + url.toString() + ",params=" + params.toString());
        StringBuilder params_Str = new StringBuilder(url.toString() + "?");
        if (null != params) {
            Iterator<String> keys = params.keys();
            // Pairs are appended raw in the JSON object's key order. `getSignatureUrl` re-parses
            // them with `getQueryMap` and sorts them, so the order here does not affect the
            // signature.
            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.optString(key);
                params_Str.append(key);
                params_Str.append("=");
                params_Str.append(value);
                params_Str.append("&");
            }
        }
        // 没有参数时不带查询串
        int lastAmpIndex = params_Str.lastIndexOf("&");
        String real_params_str = lastAmpIndex >= 0 ? params_Str.substring(0, lastAmpIndex) : url.toString();
        StringBuilder url_Str = new StringBuilder(getSignatureUrl("GET", real_params_str, serviceType, params));

        if (header == null) {
            header = new HashMap<>();
        }
        // As in `post`, these headers overwrite same-named entries in the caller's map.
        header.put("host", url.getAuthority());
        header.put("Charset", "UTF-8");
        header.put("User-Agent", getDefaultUA());
        header.put("Content-Type", "application/json; charset=utf-8");
        header.put("accept", "application/json");

        GMUHTTPRequest request = new GMUHTTPRequest();
        request.url = url_Str.toString();
        request.method = "GET";
        request.timeoutMs = 30000;
        request.paramMap = header;

        GmuManager.getInstance().getGMUHttpAdapter().sendRequest(request, new IGMUHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpUploadProgress(long current, long total) {
            }

            @Override
            public void onHeadersReceived(int code, Map<String, List<String>> headers) {
            }

            @Override
            public void onHttpResponseProgress(int progress) {
            }

            @Override
            public void onHttpFinish(GMUHTTPResponse result) {
                String errMsg = "";
                JSONObject respJson = null;
                if (null != result) {
                    if (result.statusCode == -1) {
                        errMsg = result.errorCode + "," + result.errorMsg;
                    } else {
                        try {
                            respJson = new JSONObject(new String(result.originalData, "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            errMsg = e.getMessage();
                        }
                    }
                } else {
                    errMsg = "UNKNOWN ERROR";
                }
                if (null == respJson) {
                    respJson = new JSONObject();
                }
                try {
                    if (!TextUtils.isEmpty(errMsg)) {
                        respJson.put("err_no", "-1");
                        respJson.put("err_info", "UNKNOWN ERROR");
                    }
                } catch (JSONException e) {
                    LogUtils.i(Tag, e.getMessage());
                }
                callback.onResult(respJson);
            }
        });
    }

    @Override
    public String getApiDefultGetToken() {
        // Always returns null.
        return null;
    }

    public boolean isUseV2ParamKey() {
        return useV2ParamKey;
    }

    public void setUseV2ParamKey(boolean useV2ParamKey) {
        this.useV2ParamKey = useV2ParamKey;
    }

    /**
     * Reads "useV2ParamKey" from the "config" block of the "service" GMU config, treating a
     * missing value as false. It leaves the flag unchanged when the config or the block is absent.
     */
    public void parseServiceGMU() {
        JSONObject configObj = GmuManager.getInstance().loadGmuConfig("service");
        if (configObj == null || !configObj.has("config")) {
            return;
        }
        JSONObject config = configObj.optJSONObject("config");
        if (config != null) {
            setUseV2ParamKey(config.optBoolean("useV2ParamKey"));
        }
    }

    /**
     * 取出版本号
     */
    public String getAppVersionNumber() {
        // Caches the service app version in `LightServiceBean.APP_VERSION` on first use. Later
        // calls return the cached value until something empties that field.
        if (TextUtils.isEmpty(LightServiceBean.APP_VERSION)) {
            LightServiceBean.APP_VERSION = AppConfig.getServiceAppVersion();
        }
        return LightServiceBean.APP_VERSION;
    }

    /**
     * 拼接待签名串 METHOD&path&[json&]query，并以 key + "&" 做HMAC-SHA1签名
     */
    public String getSignatureJson(String type, String url, String json, String signqueryStr, String key) {
        // The string to sign is method, "&", the percent-encoded path, then either "&" plus the
        // JSON body plus "&" for a POST with a body, or a single "&", and finally the query text.
        // For a GET with query text "x%3D1" this gives "GET&<encoded path>&x%3D1". The HMAC key is
        // the secret with "&" appended, and an empty type is treated as POST.
        if (TextUtils.isEmpty(type)) {
            type = "POST";
        }
        StringBuffer strBufStringToSign = new StringBuffer();
        strBufStringToSign.append(type.toUpperCase());
        strBufStringToSign.append("&");
        strBufStringToSign.append(EncodingUtil.percentEncode(url));
        if ("POST".equals(type) && json != null) {
            strBufStringToSign.append("&");
            strBufStringToSign.append(json);
            strBufStringToSign.append("&");
        } else {
            strBufStringToSign.append("&");
        }
        strBufStringToSign.append(signqueryStr);
        LogUtils.d("LightRequestHelper", "sign content: " + strBufStringToSign.toString());
        String hmacSHA1 = EncryptUtils.hmacSHA1(strBufStringToSign.toString(), key + "&");
        LogUtils.d("LightRequestHelper", "sign: " + hmacSHA1);
        return hmacSHA1;
    }

    /**
     * Both this and `getLightId` forward to the license manager and keep no state of their own.
     */
    public String getAppKey() {
        return GMULicenseManager.getInstance().getAppKey();
    }

    public String getLightId() {
        return GMULicenseManager.getInstance().getLightId();
    }

    /**
     * Gives other components the same monitor, so they can serialize with config and token work
     * done here.
     */
    @Override
    public Object getLock() {
        return mLock;
    }

    /**
     * Builds server + gsv + path for a service type. For example, server "S", gsv "/v1" and path
     * "/x" give "S/v1/x". An unknown service type or an empty server throws
     * `MalformedURLException`, which every caller turns into a null callback result.
     */
    protected URL getGSVUrl(String serviceType, String path) throws MalformedURLException {
        GwBean gwBean = gwBeanMap.get(serviceType);
        if (null == gwBean) {
            throw new MalformedURLException();
        }

        String server = gwBean.getServer();
        String gsv = gwBean.getGsv();
        if (TextUtils.isEmpty(server)) {
            throw new MalformedURLException();
        }
        return new URL(server + gsv + path);
    }

    /**
     * Only a 401 status yields an object. Its "error_info" string has its final character dropped
     * and is parsed as JSON, then the "data" array entries fill the fields. An empty or
     * unparseable string leaves `no` at 0, so `syncGetConfig` does not attempt the token refresh.
     */
    private ErrorInfo parseErrorInfo(JSONObject outerErrJson) {
        ErrorInfo errorInfo = null;
        int errorNo = outerErrJson.optInt("error_no");
        if (errorNo == 401) {
            errorInfo = new ErrorInfo();
            String errorInfoStr = outerErrJson.optString("error_info");
            JSONObject errorInfoJson = null;
            if (TextUtils.isEmpty(errorInfoStr)) {
                errorInfoJson = null;
            } else {
                try {
                    String filtedErroInfoStr = errorInfoStr.substring(0, errorInfoStr.length() - 1);
                    errorInfoJson = new JSONObject(filtedErroInfoStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (errorInfoJson != null) {
                JSONArray errArray = errorInfoJson.optJSONArray("data");
                if (errArray != null) {
                    int len = errArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = errArray.optJSONObject(i);
                        if (json != null && json.has("error_no")) {
                            errorInfo.no = json.optInt("error_no");
                        }

                        if (json != null && json.has("error_code")) {
                            errorInfo.code = json.optInt("error_code");
                        }

                        if (json != null && json.has("error_info")) {
                            errorInfo.info = json.optString("error_info");
                        }
                    }
                }
            }
        }
        return errorInfo;
    }

    @Override
    public Map<String, GwBean> getGwBeanMap() {
        // Returns the static map itself, so any change a caller makes affects URL building and
        // signing here.
        return gwBeanMap;
    }

    private class TaskResult {
        public JSONObject result;
        public IGMUServiceCallback callback;
    }

    public HSThreadPool getThreadPool() {
        // All pool work submitted by this class goes to the shared `HSThreadPool` singleton.
        return HSThreadPool.getInstance();
    }

    /**
     * For "application/json" the body is the object's JSON text. For form encoding it is the raw
     * key=value pairs joined by "&", without URL-encoding. Any other content type, or null params,
     * gives an empty string, and so does an exception part-way through the form loop.
     */
    public String getPostContent(String contentType, JSONObject params) {
        String postContent = "";
        try {
            if ("application/json".equals(contentType)) {
                if (params != null) {
                    postContent = params.toString();
                }
            } else if ("application/x-www-form-urlencoded".equals(contentType)) {
                StringBuilder stringBuilder = new StringBuilder();
                if (params != null) {
                    Iterator<String> it = params.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        String value = params.getString(key);
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append("&");
                        }
                        stringBuilder.append(key);
                        stringBuilder.append("=");
                        stringBuilder.append(value);
                    }
                }
                postContent = stringBuilder.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postContent;
    }

    /**
     * The result has the form "dev/<model> sys/android sysv/<release> fwv/<module version>
     * did/<device id> rt/<width>*<height> (LightOS/Native)". A null device ID is appended as
     * "null". If the display metrics cannot be read, the whole "rt/" part is left out, because its
     * label is added only after the metrics were read.
     */
    public String getDefaultUA() {
        StringBuffer ua = new StringBuffer();
        ua.append("dev/");
        ua.append(Build.MODEL);
        ua.append(" sys/android");
        ua.append(" sysv/");
        ua.append(Build.VERSION.RELEASE);
        ua.append(" fwv/");
        ua.append(ModuleVersion.version);

        try {
            ua.append(" did/");
            ua.append(LightRequestHelper.getInstance().getDeviceUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WindowManager wm = (WindowManager) HybridCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            ua.append(" rt/");
            ua.append(width);
            ua.append("*");
            ua.append(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ua.append(" (LightOS/Native)");
        return ua.toString();
    }

    /* 新版字段兼容代码 */
    public void changeParamIfNeed(JSONObject param, boolean isToken) {
        // Only acts when the v2 flag is on, and then edits `param` in place. It takes "udid", or
        // "deviceId" when "udid" is empty, removes both keys and stores the value as "sid" for
        // token calls or "did" otherwise. When both keys are missing, the new key gets an empty
        // string.
        try {
            if (isUseV2ParamKey()) {
                // 将udid/deviceId修改为did（取token时为sid）
                String did = param.optString("udid");
                if (TextUtils.isEmpty(did)) {
                    did = param.optString("deviceId");
                }
                param.remove("udid");
                param.remove("deviceId");
                if (isToken) {
                    param.put("sid", did);
                } else {
                    param.put("did", did);
                }
            }
        } catch (JSONException e) {
            LogUtils.e("HSLight", e.getMessage());
        }

    }
    /* 新版字段兼容代码结束 */
}
