/*
 * Singleton that links license setup to optional companion classes reached by reflection. The
 * constructor tries to read a flow-gateway flag and a notice path from a bean class, keeping
 * built-in defaults if that fails. init runs the setup once and reset runs it again. Setup loads
 * the license, then calls getInstance on a request helper and an update manager, so they are
 * created when present and skipped with a log line when absent. requestLightNotice builds a JSON
 * body from the license and device data and passes it to the helper's request method reflectively.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class GMUServiceHelper {
    private static GMUServiceHelper mInstance;
    private boolean hasInit = false;
    public String mUUID = "";
    /**
     * Both defaults are kept only when the reflective lookups in the constructor fail.
     */
    private String SERVER_FLAG_FLOW_GW = "flowgw";
    private String API_NOTICE_JSON = "/notice/notice.json";

    private GMUServiceHelper() {
        try {
            Class<?> helpercls = Class.forName("com.wellebex.servicegmu.LightServiceBean");
            // invoke(null) calls a static method. If the first call succeeds and the second fails,
            // the first value stays and the notice path keeps its default.
            SERVER_FLAG_FLOW_GW = (String) helpercls.getMethod("getServerFlagFlowGw").invoke(null);
            API_NOTICE_JSON = (String) helpercls.getMethod("getApiNoticeJson").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static GMUServiceHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GMUServiceHelper();
        }
        return mInstance;
    }

    public void init(String licensePath) {
        // The flag is set even when setup steps fail, because doInit catches its own errors; a
        // later init with another path is ignored, so use reset.
        if (!hasInit) {
            doInit(licensePath);
        }
        hasInit = true;
    }

    /**
     * Reloads the license, but cached gateway values still win inside GMULicenseManager.init.
     */
    public void reset(String licensePath) {
        doInit(licensePath);
    }

    private void doInit(String licensePath) {
        GMULicenseManager.getInstance().init(licensePath);
        try {
            Class helpercls = Class.forName("com.wellebex.servicegmu.LightRequestHelper");
            // Class.forName throws for a missing class rather than returning null, so an absent
            // class reaches the catch and is only logged.
            if (helpercls != null) {
                Method methodRequest = helpercls.getMethod("getInstance");
                methodRequest.invoke(null);
            }
        } catch (Exception e) {
            LogUtils.d(getClass().getName(), e.getMessage());
        }

        try {
            Class updateManagercls = Class.forName("com.wellebex.miniapp.network.LMAUpdateManager");
            if (updateManagercls != null) {
                Method methodRequest = updateManagercls.getMethod("getInstance");
                methodRequest.invoke(null);
            }
        } catch (Exception e) {
            LogUtils.d(getClass().getName(), e.getMessage());
        }
    }

    public void setDeviceUUID(String uuid) {
        mUUID = uuid;
    }

    /**
     * A UUID set here wins; otherwise the result is null on the privacy page, else AppConfig's
     * value.
     */
    public String getDeviceUUID() {
        if (!TextUtils.isEmpty(mUUID)) {
            return mUUID;
        }
        return AppConfig.isPrivacyPage() ? null: AppConfig.getDeviceUUID();
    }

    public void requestLightNotice(final Callback callback) {
        try {
            Class helpercls = Class.forName("com.wellebex.servicegmu.LightRequestHelper");
            if (helpercls != null) {
                String lightId = GMULicenseManager.getInstance().getLightId();
                JSONObject requestData = new JSONObject();
                requestData.put("light_appid", lightId);
                requestData.put("platform", "android");
                requestData.put("appVersion", AppConfig.getServiceAppVersion());
                // When getDeviceUUID returns null, org.json's put removes the key, so the body is
                // sent without udid.
                requestData.put("udid", getDeviceUUID());

                // Adapts the helper's callback to the caller's; with a null callback the result is
                // dropped.
                IGMUServiceCallback cb = new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };
                Method methodRequest = helpercls.getMethod("getInstance");
                Object helper = methodRequest.invoke(null);

                // The lookup needs this exact parameter list; the Map argument is passed as null.
                methodRequest = helpercls.getMethod("request", new Class[]{String.class, String.class, Map.class, JSONObject.class, IGMUServiceCallback.class});
                methodRequest.invoke(helper, SERVER_FLAG_FLOW_GW, API_NOTICE_JSON, null, requestData, cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the notice result as the helper delivers it.
     */
    public interface Callback {
        public void onResult(JSONObject jsonObject);
    }
}
