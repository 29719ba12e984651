/*
 * Records analytics data for an Android app: page opens and closes, custom events, user info,
 * foreground and background changes, and crash details. Each one is built as an entity object,
 * wrapped in a StoreEntity and inserted into a NetworksCountlyStore, which is created together
 * with the start of NetworksCountlyService once a non-empty app key is applied. init must run
 * first, because it sets the context, the static CountlyInfo fields, the session id and an empty
 * CountlyUser. Before init, countlyUser is null, so each record method throws inside its own try
 * block, only prints the exception, and records nothing. The instance methods share static state
 * (sessionId, countlyUser, store), so every caller sees the same session and store. It can also
 * fetch a remote JSON config that maps tagged data onto events, and inject JavaScript into a
 * WebView.
 */
package com.dorvalia.countly;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton entry point; getInstance is the only way to obtain it.
 */
public class NetworksCountly implements HSCountlyInf {

    /**
     * Built by init from the caller's strategy and interval; its network name and interval are
     * then copied into CountlyInfo.
     */
    protected static SendingStrategy sendingStrategy = null;
    /**
     * Created only by applayAppKey when the key is non-empty. While it is null, the record methods
     * still build their entities but skip the insert.
     */
    protected static NetworksCountlyStore store;
    /**
     * Set by the first init call that passes a non-null context; used for preferences,
     * CountlyInfo, crash handling and starting the service.
     */
    private Context context = null;
    /**
     * Set only at the end of a successful init body. A null context or a thrown exception leaves
     * it false, so a later init call runs the body again.
     */
    private boolean inited = false;
    /**
     * Set to true only by the enableAutoCountly overload that takes a list.
     */
    private boolean autoCountly = false;
    private List<AutoCountlyEventTypeEnum> autoCountlyEventTypeList;
    /**
     * 32 hex characters: a 36-character UUID with its 4 hyphens removed. A new one is made in init
     * and in onResume after a long pause. It is stamped on every entity and written into the
     * injected JavaScript.
     */
    private static String sessionId;
    /**
     * Replaced on each sendUserInfo call; the other record methods copy its user id into their
     * entities.
     */
    protected static CountlyUser countlyUser;
    /**
     * Loader script, kept in a field so the Runnable posted in injectJsSdk2WebView can read it.
     */
    private String jsStr;
    private WebView mWebView;
    private static final String TAG = "NetworksCountly";
    /**
     * Copied into CountlyInfo.sdkVersion during init.
     */
    private static final String COUNTLY_SDK_VERSION_STRING = "2.1.3";

    private String vconsoleStr;

    /**
     * Bridge setup script, evaluated before jsStr in the posted Runnable.
     */
    private String ubasjsStr;

    private static HashMap<String, String> map = new HashMap<>();

    /**
     * Replaces the shared reference instead of copying entries, so a caller that still holds the
     * old map no longer sees what getMap returns.
     */
    public static void setMap(HashMap<String, String> map) {
        NetworksCountly.map = map;
    }

    public static HashMap<String, String> getMap() {
        return map;
    }

    /**
     * The holder class is initialized on the first call, and class initialization runs once, so
     * every caller gets the same object.
     */
    public static NetworksCountly getInstance() {
        return SingletonHolder.instance;
    }

    private NetworksCountly() {

    }

    private static class SingletonHolder {
        final static NetworksCountly instance = new NetworksCountly();
    }

    /**
     * Logs only while CountlyInfo.isDebug is true. init sets that flag after its first DebugLog
     * call, so that first message depends on the flag's earlier value.
     */
    protected static void DebugLog(String tag, String msg) {
        if (CountlyInfo.isDebug && CountlyInfo.isDebug) {
            Log.d(tag, msg);
        }
    }

    /**
     * 策略枚举类
     *
     */
    public enum SendingStrategyEnum {
        /**
         * SendingStrategyEnum constants are handed to SendingStrategy as given; init passes
         * WHOLE_LIFE as the default.
         */
        WIFE_ONLY,

        WHOLE_NETWORK,

        WHOLE_LIFE,

        STOP_WITH_DESTROY,

    }

    /**
     * 30000 ms, which is 30 seconds. onResume starts a new session only when more time than this
     * has passed since the last onPause.
     */
    public static final long PAUSE_DURATION = 30000;

    /**
     * 0 means no pause has been recorded yet, so an onResume before any onPause never starts a new
     * session.
     */
    private long lastPauseTime = 0l;
    /**
     * Holds the id from the latest openPage call.
     */
    private String lastPageId = "";
    /**
     * 初始化
     *
     * @param context
     * @param appKey
     * @param sse     发送策略枚举类 默认 WHOLE_LIFE  使用期间
     * @param interval 间隔  默认 180
     * @param network  渠道，为空时使用 "default"
     * @param isDebug 是否开启调试模式
     */
    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sse, int interval, String network, boolean isDebug) {

        // The method is synchronized, so concurrent init calls run one at a time. Any exception is
        // caught and printed, and the instance is returned either way so calls can be chained.
        try {

            if (!inited) {
                // The session id is regenerated before the context check, so even a call with a
                // null context replaces the current session id.
                sessionId = UUID.randomUUID().toString().replace("-", "");
                DebugLog(TAG, "[" + appKey + "],[" + sse + "],[" + isDebug + "]");
                // Returns without marking the instance initialized, which leaves room for a retry
                // with a valid context.
                if (context == null) {
                    DebugLog(TAG, "valid context is required");
                    return this;
                }

                this.context = context;

                // An empty key is only logged. Startup continues, but applayAppKey will then skip
                // creating the store and starting the service.
                if (appKey == null || appKey.length() == 0) {
                    Log.e(TAG, "valid appKey is required");
                }

                Log.d(TAG, "UBAS 初始化");
                // The "ubas" preferences hold the latest start time in "startTime". Each start
                // time is also added to the "tempStartTime" set, which keeps growing.
                SharedPreferences ubas = context.getSharedPreferences("ubas",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = ubas.edit();
                String startTime = System.currentTimeMillis() + "";
                editor.putString("startTime", startTime);
                // The set returned by getStringSet must not be modified in place, so a copy is
                // edited and then written back.
                Set<String> strings = new HashSet<>(ubas.getStringSet("tempStartTime", new HashSet<String>()));//使用副本

                strings.add(startTime);
                editor.putStringSet("tempStartTime", strings);//使用副本
                // apply writes asynchronously and does not report failures.
                editor.apply();

                // The overloads may pass a null strategy, in which case SendingStrategy receives
                // WHOLE_LIFE as the fallback. The interval defaults to 180 in the shorter
                // overloads.
                sendingStrategy = new SendingStrategy(sse, interval, SendingStrategyEnum.WHOLE_LIFE);

                // A null channel becomes "default"; an empty string is kept as it is.
                CountlyInfo.channel = network == null ? "default" : network;
                // The package name is stored as secretCode and later used as the source domain of
                // page entities.
                CountlyInfo.secretCode = context.getPackageName();
                CountlyInfo.isDebug = isDebug;
                CountlyInfo.sdkVersion = COUNTLY_SDK_VERSION_STRING;
                CountlyInfo.networks = sendingStrategy.getNetwork().name();
                CountlyInfo.timeInterval = sendingStrategy.getTimeInterval();

                //init the CountlyInfo info
                CountlyInfo.getInstance(context);
                // Installs the crash handler once, inside the guarded init body.
                CrashHandler.getInstance(context).init();
                // An empty user, so the record methods can read a user id before sendUserInfo is
                // ever called.
                countlyUser = new CountlyUser();

                // Runs after the CountlyInfo fields above are set. It creates the store and starts
                // the service.
                applayAppKey(appKey);

                // Reached only when every step above finished without throwing.
                inited = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Short form: null strategy (so WHOLE_LIFE applies), interval 180, and channel "default".
     */
    public NetworksCountly init(Context context, String appKey, boolean isDebug) {
        return this.init(context, appKey, null, 180, null, isDebug);
    }

    public NetworksCountly init(Context context, String appKey, SendingStrategyEnum sse, String network, boolean isDebug) {
        return this.init(context, appKey, sse, 180, network, isDebug);
    }

    public NetworksCountly init(Context context, String appKey, String network, boolean isDebug) {
        return this.init(context, appKey, null, 180, network, isDebug);
    }

    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sse, int interval, String network) {
        return this.init(context, appKey, sse, interval, network, false);
    }

    /**
     * Stores consumerId as given, even when it is null or empty, unlike the overload below. It
     * then delegates.
     */
    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sse, int interval, String network, boolean isDebug, String consumerId) {
        CountlyInfo.consumerId = consumerId;
        return this.init(context, appKey, sse, interval, network, isDebug);
    }

    /**
     * Only non-empty values overwrite the global URL and consumerId fields. They change even when
     * init has already run, because the inner init skips only its own guarded body.
     */
    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sse, int interval, String network, boolean isDebug, String consumerId, String serverUrl, String JsServerUrl) {
        if (consumerId != null && !"".equals(consumerId)) {
            CountlyInfo.consumerId = consumerId;
        }
        if (serverUrl != null && !"".equals(serverUrl)) {
            CountlyServiceInfo.URL = serverUrl;
        }
        if (JsServerUrl != null && !"".equals(JsServerUrl)) {
            CountlyServiceInfo.JS_SDK_URL = JsServerUrl;
        }
        return this.init(context, appKey, sse, interval, network, isDebug);
    }

    /**
     * Can be called after init to supply the key later. Each non-empty call replaces the store and
     * starts the service again; an empty or null key does nothing.
     */
    public void applayAppKey(String appKey) {
        if (!TextUtils.isEmpty(appKey)) {
            CountlyInfo.appKey = appKey;
            CountlyInfo.getInstance(context).composePublicInfo();
            //创建数据存储库(dao)
            store = new NetworksCountlyStore(context, CountlyInfo.appKey);
            Intent intent = new Intent(context, NetworksCountlyService.class);
            context.startService(intent);
        }
    }

    /**
     * Same non-empty rule as the init overloads; it changes only the global URL.
     */
    public void applayServerUrl(String serverUrl) {
        if (serverUrl != null && !"".equals(serverUrl)) {
            CountlyServiceInfo.URL = serverUrl;
        }
    }

    /**
     * Sets allTrack, then delegates to the nine-argument overload.
     */
    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sse, int interval, String network, boolean isDebug, String consumerId, String serverUrl, String JsServerUrl, boolean allTrack) {
        CountlyInfo.allTrack = allTrack;
        return this.init(context, appKey, sse, interval, network, isDebug, consumerId, serverUrl, JsServerUrl);
    }

    /**
     * Stays empty until the background fetch finishes; until then, sendData returns at once.
     */
    private String configJsonStr = "";

    /**
     * Clears the old config first, so sendData ignores it until the new JSON arrives.
     */
    public void applyConfigUrl(String url) {
        this.configJsonStr = "";
        CountlyServiceInfo.CONFIG_URL = url;
        getConfigJson();
    }

    /**
     * Fetches on a new thread with no join. configJsonStr is written from that thread whenever the
     * download ends.
     */
    private void getConfigJson() {
        new Thread() {
            @Override
            public void run() {
                configJsonStr = getJsonFromServer();
            }
        }.start();
    }

    /**
     * Returns null when no URL is set, and "" when the URL does not start with "http" (a check
     * that also covers https). On an I/O error it returns whatever was read so far. Lines are
     * joined without separators.
     */
    private String getJsonFromServer() {
        if (TextUtils.isEmpty(CountlyServiceInfo.CONFIG_URL)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        if (CountlyServiceInfo.CONFIG_URL.startsWith("http") || CountlyServiceInfo.CONFIG_URL.startsWith("https")) {
            try {
                URL url = new URL(CountlyServiceInfo.CONFIG_URL);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                //设置输入流
                urlConn.setDoInput(true);
                //连接
                urlConn.connect();
                InputStream inputStream = urlConn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String str = null;
                while ((str = reader.readLine()) != null) {
                    buffer.append(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * Same non-empty URL rule as the nine-argument overload, but without consumerId.
     */
    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sse, int interval, String network, boolean isDebug, String serverUrl, String JsServerUrl) {
        if (serverUrl != null && !"".equals(serverUrl)) {
            CountlyServiceInfo.URL = serverUrl;
        }
        if (JsServerUrl != null && !"".equals(JsServerUrl)) {
            CountlyServiceInfo.JS_SDK_URL = JsServerUrl;
        }
        return this.init(context, appKey, sse, interval, network, isDebug);
    }

    /**
     * Maps tagged data onto an event using the fetched config. For example, with config
     * {"login":{"type":"PAGE","id":"p1","other":{"acct":"account"}}} and data
     * {"acct":"x","pw":"y"}, the map becomes {"account":"x"} and
     * sendEvent("p1",0,{"type":"PAGE"},map) is called. Keys missing from "other" are dropped.
     */
    public void sendData(String tag, JSONObject data) {
        if (TextUtils.isEmpty(configJsonStr) || TextUtils.isEmpty(CountlyServiceInfo.CONFIG_URL)) {
            return;
        }
        if (data == null) return;
        try {
            // Malformed config JSON throws a JSONException here, which is printed, and no event is
            // sent.
            JSONObject root = new JSONObject(configJsonStr);
            JSONObject pageJson = root.optJSONObject(tag);
            if (pageJson != null) {
                JSONObject other = pageJson.optJSONObject("other");
                if (other != null) {
                    Map m = new HashMap<>();
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object s = other.opt(key);
                        if (s != null) {
                            // The map key is the name from "other", not the original data key.
                            m.put(s,data.get(key));
                        }
                    }
                    String type = pageJson.optString("type");
                    // Only the types PAGE and INCIDENT are forwarded, and only when the entry also
                    // has a non-empty id.
                    if (!TextUtils.isEmpty(type) && (type.equals("PAGE") || type.equals("INCIDENT"))) {
                        String id = pageJson.optString("id");
                        if (!TextUtils.isEmpty(id)) {
                            // The JSON carries only the type, so sendEvent's other opt lookups
                            // fall back to "" and 0.
                            JSONObject eventJson = new JSONObject();
                            eventJson.put("type", type);
                            sendEvent(id, 0, eventJson, m);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用各客户端唯一标识
     */
    public void sendAppClient(Context context) {
        // Records a client identification entity that ties the device, user, session and consumer
        // ids together; the user fields stay empty.
        try {
            //声明映射实体类
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            // 构造映射信息实体类
            CountlyClient countlyClient = new CountlyClient();
            countlyClient.setTime(getCalibrationTime());
            countlyClient.setEventId("");
            countlyClient.setDuration(0l);
            countlyClient.setSourcedomain("");
            countlyClient.setIpaddr("");
            //用户信息
            countlyClient.setGender("");
            countlyClient.setAge(0);
            countlyClient.setUsername("");
            countlyClient.setOther("");
            countlyClient.setMode("");
            //应用信息
            countlyClient.setDeviceId(CountlyInfo.deviceId);
            countlyClient.setUserId(countlyUser.getUserId());
            countlyClient.setSessionId(sessionId);
            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                countlyClient.setConsumerId(CountlyInfo.consumerId);
            }

            //取得实体json数据
            storeEntity.setEvent(countlyClient.getEvent());
            // Type 2 and countlyType 0 match the user, page and custom event entities; crash
            // entities use countlyType 1.
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);

            //将实体数据保存存入内部存储中
            if (store != null) {
                store.insert(storeEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendAppRuntime(String eventId, String mode) {
        // Records a lifecycle event (AppOpen or AppClose from onResume and onPause) under the
        // current session.
        try {

            // 实例化实体类
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            // 事件实体类
            CountlyRuntime countlyRuntime = new CountlyRuntime();

            countlyRuntime.setTime(getCalibrationTime());
            countlyRuntime.setEventId(eventId);
            countlyRuntime.setMode(mode);
            countlyRuntime.setDuration(0l);
            //动态参数信息
            countlyRuntime.setIpaddr("");
            countlyRuntime.setGender("");
            countlyRuntime.setAge(0);
            countlyRuntime.setUsername("");
            countlyRuntime.setOther("");
            countlyRuntime.setSourcedomain("");
            // 加入全局固定信息
            countlyRuntime.setDeviceId(CountlyInfo.deviceId);
            countlyRuntime.setUserId(countlyUser.getUserId());
            countlyRuntime.setSessionId(sessionId);
            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                countlyRuntime.setConsumerId(CountlyInfo.consumerId);
            }

            // 载入实体类参数
            storeEntity.setEvent(countlyRuntime.getEvent());
            // Mode "1" (onPause) gives entity type 1; any other mode, such as onResume's "0",
            // gives type 0.
            int countlyType = "1".equals(mode) ? 1 : 0;
            storeEntity.setType(countlyType);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);

            //将实体数据保存存入内部存储中
            if (store != null) {
                store.insert(storeEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用户信息
     */
    public synchronized void sendUserInfo(String userId, String userName, Integer age, String sex, Map customMap) {
        try {

            // A missing userId is only logged and stored as "".
            if (userId == null || userId.length() == 0) {
                DebugLog(TAG, "valid appKey is required");
            }
            // The returned map is used from here on, since setSysProperties merges the system
            // properties into the custom map.
            customMap = CountlyInfo.getInstance(context).setSysProperties(customMap);
            // Replaces the shared user, so every entity recorded after this carries the new user
            // id.
            countlyUser = new CountlyUser();
            countlyUser.setTime(getCalibrationTime());
            countlyUser.setUsername(userName == null ? "" : userName);
            countlyUser.setUserId(userId == null ? "" : userId);
            countlyUser.setAge(age == null ? 0 : age);
            countlyUser.setGender(sex == null ? "" : sex);
            // A non-empty map is serialized to JSON with Gson; an empty or null map gives "".
            if (customMap != null && customMap.size() > 0) {
                countlyUser.setOther(new Gson().toJson(customMap));
            } else {
                countlyUser.setOther("");
            }

            countlyUser.setDeviceId(CountlyInfo.deviceId);
            countlyUser.setEventId("");
            countlyUser.setDuration(0l);
            countlyUser.setSourcedomain("");
            countlyUser.setIpaddr("");
            countlyUser.setMode("");

            countlyUser.setSessionId(sessionId);
            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                countlyUser.setConsumerId(CountlyInfo.consumerId);
            }

            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            storeEntity.setEvent(countlyUser.getEvent());
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);

            //将实体数据保存存入内部存储中
            if (store != null) {
                store.insert(storeEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面打点
     *
     * @param pageId
     * @param mode
     * @param customMap
     */
    private void pageEvent(String pageId, int mode, Map customMap) {
        // Shared by openPage (mode 0) and closePage (mode 1). Exceptions are only printed.
        try {
            // A null or empty page id is recorded as "".
            if (pageId == null || pageId.length() == 0) {
                pageId = "";
                DebugLog(TAG, "valid pageId is required");
            }
            //记录应用打点系统自带动态参数
            customMap = CountlyInfo.getInstance(context).setSysProperties(customMap);
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            // 实例化页面事件打点实体类
            CountlyPage countlyPage = new CountlyPage();
            countlyPage.setTime(getCalibrationTime());
            // The mode is stored as text: "0" for open and "1" for close.
            countlyPage.setMode(String.valueOf(mode));
            countlyPage.setEventId(pageId);
            countlyPage.setDeviceId(CountlyInfo.deviceId);
            countlyPage.setUserId(countlyUser.getUserId());
            if (customMap != null && customMap.size() > 0) {
                countlyPage.setOther(new Gson().toJson(customMap));
            } else {
                countlyPage.setOther("");
            }
            countlyPage.setDuration(0l);
            countlyPage.setIpaddr("");
            countlyPage.setGender("");
            countlyPage.setAge(0);
            countlyPage.setUsername("");
            // The source domain is the package name that init stored in secretCode.
            countlyPage.setSourcedomain(CountlyInfo.secretCode);
            // 加入全局固定信息
            countlyPage.setSessionId(sessionId);
            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                countlyPage.setConsumerId(CountlyInfo.consumerId);
            }

            // 将事件信息实体放入STORE实体
            storeEntity.setEvent(countlyPage.getEvent());
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);
            //将实体数据保存存入内部存储中
            if (store != null) {
                store.insert(storeEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入页面 页面打点
     *
     * @param pageId
     */
    public void openPage(String pageId) {
        openPage(pageId, null);
    }

    /**
     * 进入页面(开始) 页面打点
     *
     * @param pageId
     * @param customMap
     */
    public void openPage(String pageId, Map customMap) {
        pageEvent(pageId, 0, customMap);
        // Stored after the event is recorded, whether or not the page id was empty.
        this.lastPageId = pageId;
    }

    /**
     * 离开页面 页面打点
     *
     * @param pageId
     */
    public void closePage(String pageId) {
        closePage(pageId, null);
    }

    /**
     * 离开页面(结束) 页面打点
     *
     * @param pageId
     * @param customMap
     */
    public void closePage(String pageId, Map customMap) {
        // Mode 1 marks leaving the page; lastPageId is left unchanged.
        pageEvent(pageId, 1, customMap);
    }

    /**
     * 应用打点监听
     *
     * @param context
     */
    public void onResume(Context context) {
        // Delegates with a null event id, so the default "AppOpen" is used.
        onResume(context, null);
    }

    /**
     * 应用打点监听
     *
     * @param context
     */
    public void onPause(Context context) {
        // Delegates with a null event id, so the default "AppClose" is used.
        onPause(context, null);
    }

    /**
     * 回到前台时，若距上次暂停超过 PAUSE_DURATION，则开启新会话并打点
     */
    public synchronized void onResume(Context context, String eventId) {
        // A null context skips session handling entirely.
        if (context == null) {
            return;
        }
        // For example, a pause at 100000 ms and a resume at 140000 ms gives a gap of 40000, which
        // is more than 30000, so a new session starts. A 20000 ms gap keeps the old session.
        boolean newSession = (lastPauseTime != 0l && System.currentTimeMillis() - lastPauseTime > PAUSE_DURATION) ? true : false;
        if (newSession) {
            // The id is replaced before the two record calls, so both the client and the AppOpen
            // entities carry the new session.
            sessionId = UUID.randomUUID().toString().replace("-", "");
            sendAppClient(context);
            sendAppRuntime(TextUtils.isEmpty(eventId) ? "AppOpen" : eventId, "0");
            DebugLog(TAG, "sessionId = " + sessionId);
        }
    }

    /**
     * 进入后台时记录暂停时间并打点
     *
     * @param context
     */
    public synchronized void onPause(Context context, String eventId) {
        // A null context leaves lastPauseTime unchanged and records nothing.
        if (context == null) {
            return;
        }
        // Recorded on every pause; the next onResume measures its gap from this time.
        this.lastPauseTime = System.currentTimeMillis();
        // Mode "1" makes the runtime entity type 1.
        sendAppRuntime(TextUtils.isEmpty(eventId) ? "AppClose" : eventId, "1");
    }


    /**
     * 事件打点
     *
     * @param id 事件编号
     */
    public void sendEvent(String id) {
        // Delegates with no custom map and a duration of 0.
        sendEvent(id, null);
    }

    /**
     * 事件打点
     *
     * @param id        事件编号
     * @param customMap //自定义参数（例如登录界面需要上送用户名、账号等信息，可传入本参数）
     */
    public void sendEvent(String id, Map customMap) {
        // Delegates with a duration of 0.
        sendEvent(id, 0, customMap);
    }

    /**
     * 事件打点
     *
     * @param id       事件编号
     * @param duration //时长
     */
    public void sendEvent(String id, long duration) {
        // Delegates with no custom map.
        sendEvent(id, duration, null);
    }

    /**
     * 事件打点
     *
     * @param id        事件编号
     * @param duration //时长
     * @param customMap //自定义参数（例如登录界面需要上送用户名、账号等信息，可传入本参数）
     */
    public void sendEvent(String id, long duration, Map customMap) {
        // Delegates with no JSON details.
        sendEvent(id, duration, null, customMap);
    }

    /**
     * 事件打点
     *
     * @param id        事件编号
     * @param duration //时长
     * @param jsonObject //JSON对象（例如登录界面需要上送用户名、账号等信息，可传入本参数）
     * @param customMap //自定义参数（例如登录界面需要上送用户名、账号等信息，可传入本参数）
     */
    public void sendEvent(String id, long duration, JSONObject jsonObject, Map customMap) {

        // Used by every sendEvent overload and by sendData. Exceptions are only printed.
        try {
            // A null or empty event id is recorded as "".
            if (id == null || id.length() == 0) {
                DebugLog(TAG, "valid eventId is required");
                id = "";
            }

            //event event
            customMap = CountlyInfo.getInstance(context).setSysProperties(customMap);

            //声明映射实体类
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            // 构造事件打点实体类
            CountlyEvent countlyEvent = new CountlyEvent();
            countlyEvent.setTime(getCalibrationTime());
            countlyEvent.setDeviceId(CountlyInfo.deviceId);
            countlyEvent.setUserId(countlyUser.getUserId());
            countlyEvent.setEventId(id);
            countlyEvent.setDuration(duration);
            // Absent JSON keys give "" from optString and 0 from optInt. The event type is set
            // only in this branch.
            if (jsonObject != null) {
                countlyEvent.setUsername(jsonObject.optString("userName"));
                countlyEvent.setAge(jsonObject.optInt("age"));
                countlyEvent.setGender(jsonObject.optString("gender"));
                countlyEvent.setSourcedomain(jsonObject.optString("sourceDomain"));
                countlyEvent.setIpaddr(jsonObject.optString("ipAddr"));
                countlyEvent.setMode(jsonObject.optString("mode"));
                countlyEvent.setType(jsonObject.optString("type"));
            } else {
                countlyEvent.setUsername("");
                countlyEvent.setAge(0);
                countlyEvent.setGender("");
                countlyEvent.setSourcedomain("");
                countlyEvent.setIpaddr("");
                countlyEvent.setMode("");
            }
            // A non-empty map is serialized with Gson; an empty or null map gives "".
            if (customMap != null && customMap.size() > 0) {
                countlyEvent.setOther(new Gson().toJson(customMap));
            } else {
                countlyEvent.setOther("");
            }
            // 加入全局固定信息
            countlyEvent.setSessionId(sessionId);
            if (!TextUtils.isEmpty(CountlyInfo.consumerId)) {
                countlyEvent.setConsumerId(CountlyInfo.consumerId);
            }
            //载入实体数据
            storeEntity.setEvent(countlyEvent.getEvent());
            storeEntity.setType(2);
            storeEntity.setCountlyType(0);
            storeEntity.setSession(sessionId);
            //将实体数据保存存入内部存储中
            if (store != null) {
                store.insert(storeEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * app 崩溃信息打点
     * @param obj
     */
    public void collectInfo(JSONObject obj) {
        // A null object is ignored.
        if (obj == null) {
            return;
        }
        try {
            // The current time in milliseconds, as a string, is added to the caller's object and
            // then read back.
            obj.put("crashTime", System.currentTimeMillis() + "");
            String type = obj.optString("crashType", "");
            String crashTime = obj.optString("crashTime", "");
            String crashContent = obj.optString("error", "");
            String crashSource = obj.optString("crashSource", "");
            // The value of the "type" key is passed to fomatCrashInfo as its first argument, ahead
            // of crashType and crashTime.
            String error = obj.optString("type", "");
            JSONObject jsonObject = CrashHandler.getInstance(context).fomatCrashInfo(error, type, crashTime);
            jsonObject.put("crashSource", crashSource);
            // The three listed crash types have their "error" content and formatted info saved to
            // log files. Any other type, including an empty one, replaces the launch info stored
            // in preferences.
            if (!TextUtils.isEmpty(type) && (type.equals(CountlyInfo.WEB_JS) || type.equals(CountlyInfo.JSN_JS) || type.equals(CountlyInfo.NATIVE_CRASH))) {
                ToolUtil.saveLogFile(context, crashTime, crashContent);
                ToolUtil.saveLogFile2Internal(context, crashTime, jsonObject);
            } else {
                SharedPreferences ubas = context.getSharedPreferences("ubas",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = ubas.edit();
                editor.putString(CountlyInfo.APP_LAUNCHINFO, jsonObject.toString());//将app启动信息存至本地
                editor.apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 上传信息
     */
    public void uploadInfo() {
        // Delegates the upload of saved log files to HttpManager.
        HttpManager.getInstance(context).uploadLogFile();
    }

    /**
     * crash底层信息打包
     *
     * @param crashName
     * @param jsonObject
     */
    public List<StoreEntity> packageCrashBase(String crashName, JSONObject jsonObject) {

        // Holds at most one entity; it stays empty if building fails, for example when jsonObject
        // is null.
        List<StoreEntity> list = new ArrayList<>();
        try {
            // 构造Crash信息实体
            CrashBase crashBase = new CrashBase();
            crashBase.setAppVersion(CountlyInfo.version);
            crashBase.setBuildNo(CountlyInfo.buildNo);
            crashBase.setChannel(CountlyInfo.channel);
            // optLong gives 0 when the key is missing.
            crashBase.setCrashTime(jsonObject.optLong("crashTime"));
            // Loads the crash file text from the given path.
            crashBase.setCrashFile(ToolUtil.loadContentByPath(crashName));

            crashBase.setCrashType(jsonObject.optString("crashType"));
            crashBase.setFWVersion(jsonObject.optString("fwVersion"));
            crashBase.setStartTime(jsonObject.optLong("startTime"));
            Log.d("dfy", "startTime = " + jsonObject.optLong("startTime"));
            Log.d("dfy", "crashTime = " + jsonObject.optLong("crashTime"));
            crashBase.setComponent(CountlyInfo.components);
            crashBase.setSysInfo(CountlyInfo.sysInfo);
            crashBase.setUserID(jsonObject.optString("userId"));
            crashBase.setUserName(jsonObject.optString("userName"));
            crashBase.setSessionID(sessionId);
            // Keeps the JSON's user id and the current CountlyUser id as separate fields.
            crashBase.setBUserID(countlyUser.getUserId());
            crashBase.setType(jsonObject.optString("type"));
            crashBase.setCrashSource(jsonObject.optString("crashSource"));

            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            storeEntity.setEvent(crashBase.getEvent());
            storeEntity.setType(2);
            // countlyType 1 marks a crash entity, unlike the 0 used by the event entities.
            storeEntity.setCountlyType(1);
            storeEntity.setSession(sessionId);
            list.add(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Device wall-clock time in milliseconds; every entity timestamp in this class comes from
     * here.
     */
    private long getCalibrationTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void enableAutoCountly(List<AutoCountlyEventTypeEnum> autoCountlyEventTypeList) {
        AutoCountly.enable((Application) context.getApplicationContext(), this);
        this.autoCountly = true;
    }

    @Override
    public void enableAutoCountly() {
        // Same hook as the list overload, but autoCountly is left unchanged.
        AutoCountly.enable((Application) context.getApplicationContext(), this);
    }


    public void enableCountlyWebView(WebView webView) {
        // Delegates with no JSON options.
        enableCountlyWebView(webView, null);
    }

    public void enableCountlyWebView(WebView webview, JSONObject strJsonObject) {
        try {
            // Below API 17, nothing is registered and the call only logs.
            if (Build.VERSION.SDK_INT < 17) {
                DebugLog(TAG, "This feature is not supported in API level " + Build.VERSION.SDK_INT + ". Please upgrade the level to greater than 16 .");
                return;
            }
            if (webview != null) {
                WebSettings webSettings = webview.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Registers the bridge under the name "ubasjsbridge", which the injected bridge
                // script calls.
                webview.addJavascriptInterface(new UBASJSBridge(webview), "ubasjsbridge");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向 webView 注入 JS SDK
     *
     * @param webView
     */
    public void injectJsSdk2WebView(WebView webView) {

        // Stored before the null check; the posted Runnable reads this field.
        this.mWebView = webView;
        // Remote debugging of web contents is turned on only for API 19 and above, and only in
        // debug mode.
        if (Build.VERSION.SDK_INT >= 19 && CountlyInfo.isDebug) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }

        // Below API 17, injection stops after the field has already been stored.
        if (Build.VERSION.SDK_INT < 17) {
            DebugLog(TAG, "This feature is not supported in API level " + Build.VERSION.SDK_INT + ". Please upgrade the level to greater than 16 .");
            return;
        }
        if (mWebView != null) {

            StringBuilder builder = new StringBuilder();
            // The loader sets the session id, the device id and alltrack=false on a global object.
            // It then inserts an async script tag before the page's first script, carrying the app
            // key attribute, with a src built from JS_SDK_URL, JS_SDK_PARAM, consumerId and the
            // user id.
            builder.append("var Countly = Countly || {}; Countly.q = Countly.q || []; Countly.sessionId ='").append(sessionId)
                    .append("';Countly.device_id = '").append(CountlyInfo.deviceId).append("'; Countly.alltrack = false;").append("(function () {var cly = document.createElement('script');cly.type = 'text/javascript';cly.async = true;")
                    .append("cly.setAttribute('nc-appkey','").append(CountlyInfo.appKey).append("'); cly.src = '").append(CountlyServiceInfo.JS_SDK_URL)
                    .append(CountlyServiceInfo.JS_SDK_PARAM).append("&consumerId=").append(CountlyInfo.consumerId).append("&userId=")
                    .append(countlyUser != null ? countlyUser.getUserId() : "")
                    .append("';var s =  document.getElementsByTagName('script')[0];s.parentNode.insertBefore(cly, s)})();");
            jsStr = builder.toString();
            vconsoleStr = "(function () {var cly1 = document.createElement('script');cly1.type = 'text/javascript';cly1.setAttribute('nc-appkey','" + CountlyInfo.appKey + "'); cly1.src = 'https://cdn.bootcss.com/vConsole/3.2.0/vconsole.min.js'; cly1.onload = function(){  if (cly1.ready) {   return false; }  if (!cly1.readyState || cly1.readyState == 'loaded' || cly1.readyState == 'complete') {     cly1.ready = true;     var vConsole = new VConsole();     console.log('Hello  VConsole!');   } };var ss = document.getElementsByTagName('script')[0];ss.parentNode.insertBefore(cly1, ss);})();";
            // The bridge script installs window.UBASJSBridge once per page and returns early if it
            // already exists. Called with two arguments, it stores the second as a callback under
            // an id like "hsbcb_1". It then passes the page URL, that id (or "") and the JSON text
            // of the first argument to ubasjsbridge.sendEvent.
            ubasjsStr = "(function(){"
                    + "var url=window.location.href;"
                    + "if(window.UBASJSBridge){"
                    + "return}"
                    + "window.UBASJSBridge={sendEvent:sendEvent};"
                    + "var callbacks={};"
                    + "var uniqueId=1;"
                    + "function sendEvent(){"
                    + "var callbackId=\"\";"
                    + "var length=arguments.length;"
                    + "if(length==2){"
                    + "callbackId=\"hsbcb_\"+(uniqueId++);"
                    + "callbacks[callbackId]=arguments[1]}"
                    + "ubasjsbridge.sendEvent(url,callbackId,JSON.stringify(arguments[0]))}"
                    + "function callbackFromNative(callbackid,result){"
                    + "if(callbackid){"
                    + "var callback=callbacks[callbackid];"
                    + "if(!callback){"
                    + "return}"
                    + "callback(result)}}})();";

            // Posted to the WebView's thread. The bridge script runs before the loader.
            mWebView.post(new Runnable() {

                @Override
                public void run() {
                    // evaluateJavascript needs API 19; older versions run both scripts through
                    // javascript: URLs instead.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mWebView.evaluateJavascript(ubasjsStr, null);
                        mWebView.evaluateJavascript(jsStr, (ValueCallback) null);
                    } else {
                        mWebView.loadUrl("javascript:" + ubasjsStr);
                        mWebView.loadUrl("javascript:" + jsStr);
                    }
                }
            });

        } else {
            // Only logged; jsStr and ubasjsStr keep their earlier values.
            DebugLog(TAG, "WebView is null !");
        }
    }
}
