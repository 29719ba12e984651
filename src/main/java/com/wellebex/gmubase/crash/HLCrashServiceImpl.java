/*
 * Forwards crash-reporting setup and user data to the NetworksCountly class, reaching it only
 * through reflection, so this code builds and runs whether or not that class is present. Each
 * public method looks the class up by name, resolves getInstance or a static method, and invokes
 * it. Reflective failures surface as exceptions, which are caught and logged at info level rather
 * than passed to the caller. The channel field is shared: setUserInfo stores a sanitized channel
 * that a later initServiceWithAppkey passes on, and both callers clean it through getRealChannel.
 */
package com.wellebex.gmubase.crash;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Service for send crash info to server.
 */
public class HLCrashServiceImpl implements HLCrashServiceInterface {

    /**
     * Last sanitized channel; it stays null until setUserInfo or initServiceWithAppkey assigns it,
     * and getRealChannel maps that null to "default".
     */
    private String channel;

    @Override
    public void initServiceWithAppkey(Context context, String appKey, String serviceUrl) {
        Class networksCountlyClass = null;
        Object instance = null;
        try {
            networksCountlyClass = Class.forName("com.dorvalia.countly.NetworksCountly");
            Method getInstanceMethod = networksCountlyClass.getMethod("getInstance");
            instance = getInstanceMethod.invoke(null);
            Class sendingStrategyEnumClass = Class.forName("com.dorvalia.countly.NetworksCountly$SendingStrategyEnum");
            // Enum.valueOf on the raw class yields the WHOLE_NETWORK constant; an unknown name
            // throws IllegalArgumentException, which the catch below absorbs.
            Enum whole_network = Enum.valueOf(sendingStrategyEnumClass, "WHOLE_NETWORK");
            Method initCountlyMethod = networksCountlyClass.getMethod("init", Context.class, String.class, sendingStrategyEnumClass, int.class, String.class, boolean.class, String.class, String.class, String.class);
            // Uses whatever channel setUserInfo stored before this call; with no earlier
            // setUserInfo the field is null and becomes "default".
            channel = getRealChannel(channel);
            // The arguments must match the nine-parameter signature resolved above in order and
            // type; Method.invoke unboxes the literal 30 to fit int.class and true to fit
            // boolean.class.
            initCountlyMethod.invoke(instance, context, appKey, whole_network, 30, channel, true, "Light", serviceUrl, "");
        } catch (Exception e) {
            LogUtils.i("HLCrashServiceImpl", "initServiceWithAppkey get or update NetworksCountly instance fail, maybe not integrated");
        }

    }

    @Override
    public void resetServiceWithAppkey(Context context, String appKey, String serviceUrl) {
        Object instance = null;
        Method getInstanceMethod = null;
        Method collectInfoMethod = null;
        Class networksCountlyClass;
        try {
            // Payload handed to collectInfo: a start event whose three crash fields are empty
            // strings.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "start");
            jsonObject.put("crashType", "");
            jsonObject.put("crashSource", "");
            jsonObject.put("crashTime", "");

            networksCountlyClass = Class.forName("com.dorvalia.countly.NetworksCountly");
            getInstanceMethod = networksCountlyClass.getMethod("getInstance");
            instance = getInstanceMethod.invoke(null);
            // The server URL and then the app key are applied to the instance before collectInfo
            // and uploadInfo run.
            Method applayServerUrlMethod = networksCountlyClass.getMethod("applayServerUrl", String.class);
            applayServerUrlMethod.invoke(instance, serviceUrl);
            Method applayAppKeyMethod = networksCountlyClass.getMethod("applayAppKey", String.class);
            applayAppKeyMethod.invoke(instance, appKey);
            // 用户数据同步
            collectInfoMethod = networksCountlyClass.getMethod("collectInfo", JSONObject.class);
            collectInfoMethod.invoke(instance, jsonObject);
            Method uploadInfo = networksCountlyClass.getMethod("uploadInfo");
            // Runs after collectInfo, so the start payload has already been passed to the instance
            // when uploadInfo is invoked.
            uploadInfo.invoke(instance);
        } catch (Exception e) {
            LogUtils.i("HLCrashServiceImpl", "resetServiceWithAppkey get or update NetworksCountly instance fail, maybe not integrated");
        }
    }

    @Override
    public void setUserInfo(CrashUserInfo userInfo) {
        // A null userInfo leaves both the channel field and the remote map unchanged.
        if (userInfo == null)
            return;
        // Getter results go in as they are; HashMap accepts null values, so an absent field
        // becomes a null entry rather than a missing key.
        HashMap<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("FWVersion", userInfo.getFWVersion());
        infoMap.put("UDID", userInfo.getUDID());
        infoMap.put("UserName", userInfo.getUserName());
        infoMap.put("UserID", userInfo.getUserId());
        infoMap.put("Tag", userInfo.getTag());
        channel = userInfo.getChannel();
        // Sanitizing here also updates the field, so a following initServiceWithAppkey reuses this
        // value.
        channel = getRealChannel(channel);
        infoMap.put("channel", channel);
        try {
            Class<?> networksCountlyClass = Class.forName("com.dorvalia.countly.NetworksCountly");
            final Method setMapMethod = networksCountlyClass.getMethod("setMap", HashMap.class);
            // The null receiver means setMap is called as a static method, unlike init and
            // collectInfo, which go through the getInstance object.
            setMapMethod.invoke(null, infoMap);
        } catch (Exception e) {
            LogUtils.i("HLCrashServiceImpl", "setUserInfo get or update NetworksCountly instance fail, maybe not integrated");
        }
    }

    @Override
    public void reportException(Exception ex) {
    }

    @Override
    public void reportError(Error err) {
    }

    @Override
    public void setCustomValue(String key, String value) {
    }

    /**
     * Returns either "default" or a channel of at most 50 characters made only of CJK ideographs
     * (U+4E00–U+9FA5, U+F900–U+FA2D), ASCII letters, digits, '_', '.', '@' and '-'. Null or empty
     * gives "default", "huawei_01" comes back unchanged, and "app store" fails on the space and
     * gives "default".
     */
    private String getRealChannel(String channel) {
        if (TextUtils.isEmpty(channel))
            return "default";
        // Truncation happens before matching, so a 60-character value whose only bad character is
        // at position 55 is cut to 50 valid characters and passes.
        if (channel.length() > 50)
            channel = channel.substring(0, 50);
        // With matches() and the ^…+$ anchors, the whole string must consist of allowed
        // characters; one bad character anywhere rejects it.
        Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D_.@a-zA-Z0-9-]+$");
        Matcher matcher = pattern.matcher(channel);
        if (!matcher.matches())
            return "default";
        return channel;
    }
}
