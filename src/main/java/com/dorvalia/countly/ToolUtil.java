package com.dorvalia.countly;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备信息、上报字段编码和崩溃日志文件
 */
public class ToolUtil {

    private static final String TAG = "ToolUtil";
    private static final String UBAS_DIR = "ubas";
    private static final String LOG_DIR = "crashlog";
    private static final String INFO_DIR = "crashinfo";

    /**
     * 设备标识：首次生成的 UUID，保存在 SharedPreferences "ubas" 中
     */
    public static String getDeviceId(Context context) {
        SharedPreferences ubas = context.getSharedPreferences("ubas", Context.MODE_PRIVATE);
        String deviceId = ubas.getString("deviceUUID", "");
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            ubas.edit().putString("deviceUUID", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * IMEI，无权限或系统不给时为空串
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            NetworksCountly.DebugLog(TAG, "getIMEI: " + e);
            return "";
        }
    }

    /**
     * @return 应用 versionCode，取不到时为 "0"
     */
    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * @return 应用内置的 GMU 组件名（assets/gmu 下的 *.gmu 文件）
     */
    public static JSONArray getComponentsJSArray(Context context) {
        JSONArray components = new JSONArray();
        try {
            String[] names = context.getAssets().list("gmu");
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(".gmu")) {
                        components.put(name.substring(0, name.length() - ".gmu".length()));
                    }
                }
            }
        } catch (IOException e) {
            NetworksCountly.DebugLog(TAG, "getComponentsJSArray: " + e);
        }
        return components;
    }

    /**
     * 上报字段编码：URL 编码，使字段中的逗号和 & 不破坏 "value=..." 的逗号分隔格式
     */
    public static String stringWrapper(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 保存崩溃内容（堆栈等），文件名为崩溃时间
     */
    public static void saveLogFile(Context context, String time, String content) {
        writeFile(getLogFile(context, time), content == null ? "" : content);
    }

    /**
     * 保存崩溃记录（fomatCrashInfo 的结果），文件名为崩溃时间
     */
    public static void saveLogFile2Internal(Context context, String time, JSONObject info) {
        writeFile(new File(getInfoDir(context), time + ".json"), info.toString());
    }

    /**
     * @return 文件内容，路径为空或文件不存在时为空串
     */
    public static String loadContentByPath(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            NetworksCountly.DebugLog(TAG, "loadContentByPath: " + e);
            return "";
        } finally {
            close(in);
        }
    }

    static File getLogFile(Context context, String time) {
        return new File(new File(new File(context.getFilesDir(), UBAS_DIR), LOG_DIR), time + ".log");
    }

    static File getInfoDir(Context context) {
        return new File(new File(context.getFilesDir(), UBAS_DIR), INFO_DIR);
    }

    private static void writeFile(File file, String content) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            NetworksCountly.DebugLog(TAG, "writeFile: " + e);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
