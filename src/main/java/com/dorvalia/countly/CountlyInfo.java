/*
 * Gathers device and app details into static fields when the single instance is first built, then
 * composes them into two comma-separated strings, STATIC_EVENT_INFO and STATIC_CRASH_INFO, and
 * saves part of them to SharedPreferences. getInstance builds the instance from the first context
 * it gets and ignores the contexts of later calls. appKey, secretCode, channel and sdkVersion are
 * not set in this class, and composePublicInfo does nothing while appKey is empty.
 */
package com.dorvalia.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CountlyInfo {

    public static final String TAG = "NetworksCountly";
    public static final String CLIENT = "CLIENT";
    public static final String PAGE = "PAGE";
    public static final String INCIDENT = "INCIDENT";
    public static final String RUNTIME = "RUNTIME";
    public static final String USERINFO = "USERINFO";
    public static final  String OPEN_PAGE = "0";
    public static final String CLOSE_PAGE = "1";
    public static final String MALE = "m";
    public static final String FEMALE = "f";
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_CRASH = 1;

    private Context mContext;

    private static CountlyInfo mInstance;

    /**
     * Thirteen event field names; the sixteen names in CRASH_LIST below are exactly the field
     * names of CrashBase.
     */
    public static final String[] EVENT_LIST = {"time", "type", "eventId", "duration", "sourcedomain", "ipaddr", "userId", "gender", "age", "username", "other", "mode", "sessionId"};

    public static final String[] CRASH_LIST = {"AppVersion", "BuildNo", "SysInfo", "FWVersion", "CrashTime", "CrashType",
            "Component", "Channel", "UserID", "UserName", "StartTime", "CrashFile", "SessionID", "BUserID", "Type", "CrashSource"};

    public static String STATIC_EVENT_INFO = "";
    public static String STATIC_CRASH_INFO = "";

    protected static String appKey = "";
    /**
     * Stays "0x0" unless an instance is built from a non-null context.
     */
    protected static String resolution = "0x0";
    protected static String secretCode = "";
    protected static String version = "0.0.0";
    protected static String location = "";
    protected static String netOpr = "";
    protected static String deviceId = "";
    protected static String channel = "";
    protected static long deviation = 0;
    protected static boolean isDebug = false;   // 是否是debug模式
    protected static String appId = "";
    protected static String appName = "";
    protected static String platform = "";
    protected static String model = "";
    protected static String imei = "";          // 设备imei
    protected static String cpu = "";           // 设备硬件abi
    protected static String sysInfo = "";       // 系统相关信息
    protected static String sdkVersion = "";    // SDK相关信息
    protected static String networks = "WHOLE_NETWORK";
    protected static int timeInterval = 30;     // 时间间隔
    protected static String brand = "";         // 从设备信息得来
    protected static String consumerId="";
    protected static boolean allTrack = false;
    protected static long startTime = 0;        // App 启动时间
    protected static String components = "";    // 组件信息
    protected static int buildNo = 0;
    protected static String fwversion = "0.0.0";// 固件版本号
    protected static String WEB_JS = "WEB_JS";
    protected static String JSN_JS = "JSN_JS";
    protected static String NATIVE_CRASH = "NATIVE_CRASH";
    protected static String APP_LAUNCHINFO = "app_launchInfo";//启动事件



    private CountlyInfo(Context context) {
        // A null context leaves every static field at its default, yet getInstance still stores
        // this instance, so a later call with a real context does not rebuild it.
        if (context == null) {
            return;
        }
        // Kept for staticInfoPersistence; the device id read next has every "-" removed, e.g.
        // "ab-12" becomes "ab12".
        mContext = context;
        // 设备信息
        deviceId = ToolUtil.getDeviceId(context).replace("-", "");
        // Width by height in pixels, e.g. "1080x2340".
        resolution = context.getResources().getDisplayMetrics().widthPixels +
                "x" + context.getResources().getDisplayMetrics().heightPixels;

        // 应用信息
        appId = context.getPackageName();

        // 获取app版本 和 app名称，失败则保留默认值
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(appId, 0);
            version = info.versionName;
            appName = info.applicationInfo.loadLabel(pm).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        platform = "android";
        model = Build.MODEL;
        imei = ToolUtil.getIMEI(context);
        // The version code comes from ToolUtil as a string and is parsed here as a decimal int.
        buildNo = Integer.parseInt(ToolUtil.getVersionCode(context));
        components = ToolUtil.getComponentsJSArray(context).toString();

        // collect all supported ABIs, comma separated
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            String[] abis = Build.SUPPORTED_ABIS;
            if(abis!=null){
                for(int i=0;i<abis.length;i++){
                    // cpu starts empty and is appended to, e.g. ABIs {"arm64-v8a", "armeabi-v7a"}
                    // give "arm64-v8a,armeabi-v7a" with no comma after the last entry; appending
                    // relies on the constructor running only once, which getInstance ensures.
                    cpu += abis[i];
                    if(i!=abis.length - 1){
                        cpu+=",";
                    }
                }
            }

        }else {
            // Before Lollipop only the single primary ABI is recorded.
            cpu = Build.CPU_ABI;
        }


        sysInfo = Build.VERSION.RELEASE;
        brand = Build.BRAND;
        // 记录app启动的时间
        startTime = System.currentTimeMillis();
    }

    protected static CountlyInfo getInstance(Context context) {
        // Built lazily; the context of the first call fixes the device data.
        if (mInstance == null) {
            mInstance = new CountlyInfo(context);
        }
        return mInstance;
    }


    /**
     * compose the public string of event info and crash info etc.
     */
    protected void composePublicInfo() {
        // Until appKey is set nothing is composed or saved, so both static info strings stay
        // empty.
        if (TextUtils.isEmpty(appKey)) {
            return;
        }

        // A non-empty UDID from NetworksCountly's map replaces the static deviceId, both in these
        // strings and in what is saved; a missing, empty or null value keeps the device id.
        if (NetworksCountly.getMap().containsKey("UDID")){
            String udid=NetworksCountly.getMap().get("UDID");
            deviceId=(TextUtils.isEmpty(udid)? deviceId :udid);
        }

        // "value=B," then eleven wrapped fields, each one, the last included, followed by a comma.
        StringBuilder event = new StringBuilder();
        event
                .append("value=B,")
                .append(ToolUtil.stringWrapper(appKey)).append(",")
                .append(ToolUtil.stringWrapper(platform)).append(",")
                .append(ToolUtil.stringWrapper(secretCode)).append(",")
                .append(ToolUtil.stringWrapper(sdkVersion)).append(",")
                .append(ToolUtil.stringWrapper(version)).append(",")
                .append(ToolUtil.stringWrapper(channel)).append(",")
                .append(ToolUtil.stringWrapper(deviceId)).append(",")
                .append(ToolUtil.stringWrapper(brand)).append(",")
                .append(ToolUtil.stringWrapper(resolution)).append(",")
                .append(ToolUtil.stringWrapper(model)).append(",")
                .append(ToolUtil.stringWrapper(sysInfo)).append(",");
        STATIC_EVENT_INFO = event.toString();

        // build static crash info string
        StringBuilder crash = new StringBuilder();
        // "value=C," then nine wrapped fields in an order different from the event string, each
        // again followed by a comma.
        crash.append("value=C,")
                .append(ToolUtil.stringWrapper(appId)).append(",")
                .append(ToolUtil.stringWrapper(appName)).append(",")
                .append(ToolUtil.stringWrapper(platform)).append(",")
                .append(ToolUtil.stringWrapper(model)).append(",")
                .append(ToolUtil.stringWrapper(deviceId)).append(",")
                .append(ToolUtil.stringWrapper(imei)).append(",")
                .append(ToolUtil.stringWrapper(cpu)).append(",")
                .append(ToolUtil.stringWrapper(appKey)).append(",")
                .append(ToolUtil.stringWrapper(sdkVersion)).append(",");
        STATIC_CRASH_INFO = crash.toString();

        // save the base info for later use
        staticInfoPersistence(mContext);
    }

    /**
     * Returns the given map as it is, or a new HashMap with initial capacity 11 when it is null;
     * nothing is put into it here.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected Map setSysProperties(Map map){
        try{
            if(map == null){
                map = new HashMap(11);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return map ;
    }


    /**
     * persist the app base info
     */
    private void staticInfoPersistence(Context context) {
        // With a null context, as left by a constructor that got null, nothing is saved.
        if (context == null)
            return;

        // Private preferences file "networks-countly"; readers must use the keys written below,
        // e.g. model is stored under "devicetype" and sysInfo under "opersystem".
        SharedPreferences sharedPreferences = context.getSharedPreferences("networks-countly",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("appKey", appKey);
        // In debug mode "*" is stored in place of the secretCode value.
        if (isDebug)
            editor.putString("secretCode", "*");
        else
            editor.putString("secretCode", secretCode);
        editor.putString("networks", networks);
        editor.putInt("timeInterval", timeInterval);
        editor.putBoolean("isDebug", isDebug);
        editor.putString("platform", "android");
        editor.putString("sdkversion", sdkVersion);
        editor.putString("version", version);
        editor.putString("channel", channel);
        editor.putString("deviceId", deviceId);
        editor.putString("brand", brand);
        editor.putString("resolution", resolution);
        editor.putString("devicetype", model);
        editor.putString("opersystem", sysInfo);
        editor.putString("consumerId",consumerId);

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();

    }
}
