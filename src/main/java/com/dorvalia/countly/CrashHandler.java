package com.dorvalia.countly;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未捕获异常处理：把崩溃堆栈和崩溃记录写入本地文件，下次启动由 HttpManager 上报，然后交还系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String TYPE_CRASH = "crash";

    private static CrashHandler instance;

    private Context context;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String crashTime = System.currentTimeMillis() + "";
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            JSONObject info = fomatCrashInfo(TYPE_CRASH, CountlyInfo.NATIVE_CRASH, crashTime);
            info.put("crashSource", thread.getName());
            ToolUtil.saveLogFile(context, crashTime, writer.toString());
            ToolUtil.saveLogFile2Internal(context, crashTime, info);
            NetworksCountly.DebugLog(TAG, "crash saved: " + info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 崩溃/启动记录（NetworksCountly.packageCrashBase 读取的字段）
     *
     * @param error     记录类型，如 "start"、"crash"
     * @param type      崩溃类型，如 CountlyInfo.NATIVE_CRASH
     * @param crashTime 时间（毫秒）
     */
    public JSONObject fomatCrashInfo(String error, String type, String crashTime) {
        JSONObject info = new JSONObject();
        try {
            HashMap<String, String> userMap = NetworksCountly.getMap();
            info.put("type", error);
            info.put("crashType", type);
            info.put("crashTime", crashTime);
            info.put("startTime", context.getSharedPreferences("ubas", Context.MODE_PRIVATE).getString("startTime", ""));
            info.put("fwVersion", userMap.get("FWVersion"));
            info.put("userId", userMap.get("UserID"));
            info.put("userName", userMap.get("UserName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
