package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;

import com.wellebex.gmubase.manager.HybridCore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备、应用信息相关的基础工具
 */
public class BaseTool {

    private static final String TAG = "BaseTool";

    /**
     * 是否存在虚拟导航栏（由窗口尺寸变化或checkNavigationBarShow更新）
     */
    private static boolean sHasNavigationBar = false;

    /**
     * 是否为平板（屏幕尺寸为large及以上）
     */
    public static boolean isPad(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 当前apk是否为可调试(debug)包
     */
    public static boolean isApkDebugable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 读取AndroidManifest中application的meta-data
     *
     * @param key  meta-data名
     * @param type 值类型："string"、"int"/"integer"、"boolean"、"float"，其他按原值toString
     * @return 值的字符串形式，不存在时返回null
     */
    public static String getApplicationMetaData(Context context, String key, String type) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            if ("string".equalsIgnoreCase(type)) {
                Object value = metaData.get(key);
                return value == null ? null : value.toString();
            } else if ("int".equalsIgnoreCase(type) || "integer".equalsIgnoreCase(type)) {
                return String.valueOf(metaData.getInt(key));
            } else if ("boolean".equalsIgnoreCase(type)) {
                return String.valueOf(metaData.getBoolean(key));
            } else if ("float".equalsIgnoreCase(type)) {
                return String.valueOf(metaData.getFloat(key));
            } else {
                Object value = metaData.get(key);
                return value == null ? null : value.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getApplicationMetaData " + key + " failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * 应用版本名(versionName)
     */
    public static String getAppVersionNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用版本号(versionCode)
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return String.valueOf(info.getLongVersionCode());
        }
        return String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return GmuUtils.getCurrentTime();
    }

    /**
     * 请求签名用时间戳：UTC时间，ISO8601格式 yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static String getTimeStamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * 系统虚拟导航栏高度(px)
     */
    public static int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    private static int getSystemDimension(String name) {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private static Resources getResources() {
        HybridCore core = HybridCore.getInstance();
        if (core != null && core.getContext() != null) {
            return core.getContext().getResources();
        }
        return Resources.getSystem();
    }

    public static void setHasNavigationBar(boolean hasNavigationBar) {
        sHasNavigationBar = hasNavigationBar;
    }

    /**
     * 检查当前是否显示了虚拟导航栏：屏幕真实尺寸大于窗口可用尺寸即有导航栏
     */
    public static boolean checkNavigationBarShow(Activity activity) {
        if (activity == null || activity.getWindowManager() == null) {
            return sHasNavigationBar;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        boolean show = realSize.y != size.y || realSize.x != size.x;
        setHasNavigationBar(show);
        return show;
    }

    /**
     * 比较两个点分版本号
     *
     * @return 1: version1较大；-1: version2较大；0: 相同
     */
    public static int compareVersion(String version1, String version2) {
        if (TextUtils.equals(version1, version2)) {
            return 0;
        }
        if (version1 == null) {
            return -1;
        }
        if (version2 == null) {
            return 1;
        }
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            String p1 = i < parts1.length ? parts1[i].trim() : "0";
            String p2 = i < parts2.length ? parts2[i].trim() : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(p1), Long.parseLong(p2));
            } catch (NumberFormatException e) {
                result = p1.compareTo(p2);
            }
            if (result != 0) {
                return result > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 设备是否已root：检查常见位置是否存在su
     */
    public static boolean isDeviceRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
                "/su/bin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前电量百分比，获取失败返回-1
     */
    public static int getBattery() {
        HybridCore core = HybridCore.getInstance();
        Context context = core == null ? null : core.getContext();
        if (context == null) {
            return -1;
        }
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            if (level > 0) {
                return level;
            }
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                return level * 100 / scale;
            }
        }
        return -1;
    }

    /**
     * 是否正在充电(含已充满仍连接电源)
     */
    public static boolean isCharging(Context context) {
        if (context == null) {
            return false;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * 将JSON取出的值转为Integer，无法转换时返回null
     */
    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Double number = JSONUtil.toDouble(value);
        return number == null ? null : number.intValue();
    }
}
