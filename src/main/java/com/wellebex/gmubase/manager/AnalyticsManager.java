/*
 * Chooses and starts one analytics backend at application start by reading module configs through
 * GmuManager and calling the chosen backend's classes by reflection, so this module compiles
 * without them. An "analyticsgrowingio" config with a "config" section wins; otherwise an
 * "analyticsumeng" one triggers only its preInit step. Reflection failures are logged or printed
 * and swallowed, leaving analytics uninitialized.
 */
package com.wellebex.gmubase.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据分析管理器
 */
@Deprecated
public class AnalyticsManager {
    /**
     * Used when the config has no trackerHost field.
     */
    private static final String DEFAULT_GIOTRACKHOST = "tracker.example";
    private static AnalyticsManager mInstance;

    /**
     * Created lazily under the class lock; because the method is synchronized, every call takes
     * the lock, not just the first.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
        }
        return mInstance;
    }

    /**
     * 初始化gio数据分析，或友盟数据分析
     */
    public void initAnaly(Application application) {
        JSONObject analyticsJsonGIO = getAnalyticsJSONByGmuName("analyticsgrowingio");
        JSONObject analyticsJsonUM = getAnalyticsJSONByGmuName("analyticsumeng");
        // Both lookups fall back to the shared "analytics" config, so if only that one exists and
        // has a "config" key, the first branch takes it and the second never runs.
        if (analyticsJsonGIO != null && analyticsJsonGIO.has("config")) {
            //存在的话，那么走gio数据采集
            initGIO(application, analyticsJsonGIO);
        } else if (analyticsJsonUM != null && analyticsJsonUM.has("config")) {
            //否则使用um数据采集
            preInitUM(application);
        }
    }

    /**
     * 获取采集数据的json
     */
    private JSONObject getAnalyticsJSONByGmuName(String gmuName) {
        // When the named module has no config, the generic one is used; the result can still be
        // null.
        JSONObject jsonObject = GmuManager.getInstance().loadGmuConfig(gmuName);
        if (jsonObject == null) {
            jsonObject = GmuManager.getInstance().loadGmuConfig("analytics");
        }
        return jsonObject;
    }

    private void preInitUM(Application application) {
        try {
            // Looked up by name so there is no compile-time dependency; preInit is static, so it
            // is invoked with a null receiver.
            Class gmuExInitByReflect = Class.forName("com.wellebex.analyticsumgmu.umeng.service.UMengInformationCollectionImpl");
            Method method = gmuExInitByReflect.getMethod("preInit", Application.class);
            method.invoke(null, application);
        } catch (NoSuchMethodException e) {
            LogUtils.e("initUMAnaly preInit", ": " + "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.e("initUMAnaly preInit", ": " + "IllegalAccessException");
        } catch (InvocationTargetException e) {
            // The cause is the exception thrown inside preInit; it is printed before the generic
            // log line.
            Throwable throwable = e.getCause();
            throwable.printStackTrace();
            LogUtils.e("initUMAnaly preInit", ": " + "InvocationTargetException");
        } catch (ClassNotFoundException e) {
            // The class is not on the classpath; only a stack trace is printed.
            e.printStackTrace();
        }
    }

    private void initGIO(Application application, JSONObject analyticsJSON) {
        try {
            // getJSONObject throws when "config" is not an object, which the outer catch handles;
            // the optString calls default any missing fields.
            JSONObject jsonObject = analyticsJSON.getJSONObject("config");
            String accountId = jsonObject.optString("accountId_Android", "");
            String dataSourceId = jsonObject.optString("dataSourceId_Android", "");
            String trackerHost = jsonObject.optString("trackerHost", DEFAULT_GIOTRACKHOST);
            String appStore = jsonObject.optString("appStore", "");
            String urlScheme = jsonObject.optString("urlScheme_Android", "");
            // Without an account id the backend is not started; the other fields may be empty.
            if (TextUtils.isEmpty(accountId)) {
                return;
            }
            try {
                Class gmuExInitByReflect = Class.forName("com.wellebex.analyticsgrowingiogmu.GrowIOInformationCollectionImpl");
                Method getInstance = gmuExInitByReflect.getMethod("getInstance");

                // getInstance is static, so it is invoked with a null receiver; init is then
                // called on the object it returns.
                Object objInstance = getInstance.invoke(null);
                Method method = gmuExInitByReflect.getMethod("init", Application.class, String.class, Map.class);
                HashMap map = new HashMap();
                map.put("accountId_Android", accountId);
                map.put("dataSourceId_Android", dataSourceId);
                map.put("trackerHost", trackerHost);
                // Stored as a boxed Boolean in the raw map, unlike the String values.
                map.put("isDebug", isDebugMode(application));
                map.put("appStore", appStore);
                // The urlScheme_Android field is passed under the key urlScheme.
                map.put("urlScheme", urlScheme);
                method.invoke(objInstance, application, "", map);
            } catch (NoSuchMethodException e) {
                LogUtils.e("initGIOAnaly", ": " + "NoSuchMethodException");
            } catch (IllegalAccessException e) {
                LogUtils.e("initGIOAnaly", ": " + "IllegalAccessException");
            } catch (InvocationTargetException e) {
                Throwable throwable = e.getCause();
                throwable.printStackTrace();
                LogUtils.e("analytics", "Throwable"+throwable.toString());
                LogUtils.e("initGIOAnaly", ": " + "InvocationTargetException");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * gio可以使用这样的方式判断是不是debug模式
     */
    private boolean isDebugMode(Context context) {
        if (context == null) {
            return false;
        }
        // FLAG_DEBUGGABLE mirrors android:debuggable in the manifest, which is set for debug
        // builds.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
