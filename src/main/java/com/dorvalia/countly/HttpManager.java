package com.dorvalia.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报本地保存的崩溃记录（CrashHandler / collectInfo 写下的文件）和启动信息，成功（HTTP 200）后删除
 */
public class HttpManager {

    private static final String TAG = "HttpManager";
    private static HttpManager instance;

    private Context context;

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public void uploadLogFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private synchronized void upload() throws Exception {
        if (context == null || TextUtils.isEmpty(CountlyServiceInfo.URL)) {
            return;
        }
        // 崩溃记录
        File[] infoFiles = ToolUtil.getInfoDir(context).listFiles();
        if (infoFiles != null) {
            for (File infoFile : infoFiles) {
                String name = infoFile.getName();
                if (!name.endsWith(".json")) {
                    continue;
                }
                String time = name.substring(0, name.length() - ".json".length());
                File logFile = ToolUtil.getLogFile(context, time);
                JSONObject info;
                try {
                    info = new JSONObject(ToolUtil.loadContentByPath(infoFile.getPath()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    infoFile.delete();
                    logFile.delete();
                    continue;
                }
                if (post(NetworksCountly.getInstance().packageCrashBase(logFile.getPath(), info))) {
                    infoFile.delete();
                    logFile.delete();
                }
            }
        }
        // 启动信息
        SharedPreferences ubas = context.getSharedPreferences("ubas", Context.MODE_PRIVATE);
        String launchInfo = ubas.getString(CountlyInfo.APP_LAUNCHINFO, "");
        if (!TextUtils.isEmpty(launchInfo)
                && post(NetworksCountly.getInstance().packageCrashBase("", new JSONObject(launchInfo)))) {
            ubas.edit().remove(CountlyInfo.APP_LAUNCHINFO).apply();
        }
    }

    /**
     * @return 全部请求体都得到 HTTP 200
     */
    private boolean post(List<StoreEntity> list) throws IOException {
        String[] bodies = DataUtil.getInstance().toEventsV2(list);
        if (bodies == null || bodies.length == 0) {
            return false;
        }
        for (String body : bodies) {
            HttpURLConnection conn = (HttpURLConnection) new URL(CountlyServiceInfo.URL).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                int code = conn.getResponseCode();
                NetworksCountly.DebugLog(TAG, "upload crash info: " + code);
                if (code != 200) {
                    return false;
                }
            } finally {
                conn.disconnect();
            }
        }
        return true;
    }
}
