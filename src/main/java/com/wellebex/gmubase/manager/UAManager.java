/*
 * Builds user-agent strings that identify the app's light runtime. getDefaultLightUA makes a
 * suffix with device model, Android version, an optional device id, a fixed framework version and
 * screen size, ending in LightOS/web. getLightUA either puts a page title inside an existing
 * LightOS marker, or appends that suffix, the title and the stored custom text to a plain UA. The
 * custom text lives in shared preferences under one key.
 */
package com.wellebex.gmubase.manager;

import android.os.Build;
import android.text.TextUtils;

import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

/**
 * ua管理
 */

public class UAManager {

    /**
     * 默认的eco-ua
     */
    public static String getDefaultLightUA() {
        // Each segment starts with a space so the result can be appended directly to another UA,
        // e.g. " dev/<model> sys/android sysv/<release> fwv/1.0.0 rt/1080*2400 LightOS/web" when
        // no device id is set.
        StringBuffer light_user_agent = new StringBuffer("");
        light_user_agent.append(" dev/").append(Build.MODEL);
        light_user_agent.append(" sys/android").append(" sysv/").append(Build.VERSION.RELEASE);
        if (!TextUtils.isEmpty(GMUServiceHelper.getInstance().getDeviceUUID())) {
            light_user_agent.append(" did/").append(GMUServiceHelper.getInstance().getDeviceUUID());
        }
        // rt is width*height in pixels from the core context's display metrics.
        light_user_agent.append(" fwv/").append("1.0.0").append(" rt/").append(HybridCore.getInstance().getContext().getResources().getDisplayMetrics().widthPixels).append("*").append(HybridCore.getInstance().getContext().getResources().getDisplayMetrics().heightPixels).append(" LightOS/web");
        return light_user_agent.toString();
    }

    /**
     * 添加eco-ua
     */
    public static String getLightUA(String UA, String browserTitle) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(UA)) {
            return UA;
        }
        String light_user_agent;
        try {
            String customUA = getCustomUA();

            // A UA that already carries a LightOS marker is not extended again; only the title
            // inside the marker changes.
            if (UA.contains("LightOS/web") || UA.contains("LightOS/native")) {//如果是hybrid内部主动请求的web或者native页面，只需要将browserTitle拼进去就可以了

                if (UA.contains("LightOS/web(")) {
                    // Cuts from LightOS/web( through the first closing parenthesis after it. For
                    // example, "abc LightOS/web(Old) xyz" with title New becomes "abc
                    // LightOS/web(New) xyz". With an empty title it becomes "abc  xyz", which
                    // drops the marker as well.
                    String light_web_segment = UA.substring(UA.indexOf("LightOS/web("), UA.indexOf(")", UA.indexOf("LightOS/web(")) + 1);
                    if (TextUtils.isEmpty(browserTitle)) {//如果为空，标题中括号内也不显示
                        return UA.replace(light_web_segment, "");
                    } else {
                        return UA.replace(light_web_segment, "LightOS/web(" + browserTitle + ")");
                    }
                } else if (UA.contains("LightOS/native(")) {
                    String light_native_segment = UA.substring(UA.indexOf("LightOS/native("), UA.indexOf(")", UA.indexOf("LightOS/native(")) + 1);
                    if (TextUtils.isEmpty(browserTitle)) {//如果为空，标题中括号内也不显示
                        return UA.replace(light_native_segment, "");
                    } else {
                        return UA.replace(light_native_segment, "LightOS/native(" + browserTitle + ")");
                    }
                } else if (UA.contains("LightOS/web")) {
                    // Marker without parentheses: the title is inserted right after it in new
                    // parentheses.
                    return UA.replace("LightOS/web", "LightOS/web(" + browserTitle + ")");
                } else if (UA.contains("LightOS/native")) {
                    return UA.replace("LightOS/native", "LightOS/native(" + browserTitle + ")");
                } else {
                    return UA;
                }
            } else {
                //else。加上标准的eco的ua
                light_user_agent = getDefaultLightUA();

                if (TextUtils.isEmpty(browserTitle)) {
                    light_user_agent = UA + light_user_agent + " " + customUA;
                } else {
                    light_user_agent = UA + light_user_agent + "(" + browserTitle + ")" + " " + customUA;
                }
            }
            return light_user_agent;
        } catch (Exception e) {
            e.printStackTrace();
            return UA;
        }
    }

    /**
     * Stores the text that getLightUA appends. getLightUA reads the preference on every call
     * rather than caching it, so a change applies to the next call.
     */
    public static void setCustomUA(String customUA) {
        SharedPreferencesManager.setPreferenceValue("light_custom_user_agent", customUA);
    }

    public static String getCustomUA() {
        String customUA = SharedPreferencesManager.getStringPreferenceSaveValue("light_custom_user_agent");
        return customUA;
    }


}
