package com.wellebex.gmubase.utils;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IInterceptListener;
import com.wellebex.gmubase.manager.HSThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 远程资源获取与本地离线文件的兜底恢复（从fallback地址重新下载）
 */
public class ResourceReCoverUtil {

    private static final String TAG = "ResourceReCoverUtil";
    private static final int TIMEOUT = 10000;

    /**
     * GET请求远程资源
     *
     * @return 响应流(HTTP 200)，失败返回null
     */
    public static InputStream getRemoteUrlResource(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return conn.getInputStream();
            }
            LogUtils.e(TAG, "request " + url + " failed, http code " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            LogUtils.e(TAG, "request " + url + " failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * 从downloadUrl下载文件并覆盖本地fullPath
     *
     * @return 恢复成功返回fullPath，失败返回""
     */
    public static String reCoverFileSync(String downloadUrl, String fullPath) {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fullPath)) {
            return "";
        }
        InputStream in = getRemoteUrlResource(downloadUrl);
        if (in == null) {
            return "";
        }
        File target = new File(fullPath);
        File temp = new File(fullPath + ".recover");
        try {
            byte[] data = GmuUtils.readStreamByte(in);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            if (target.exists() && !target.delete()) {
                temp.delete();
                return "";
            }
            if (temp.renameTo(target)) {
                return fullPath;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "recover " + fullPath + " failed: " + e.getMessage());
        }
        temp.delete();
        return "";
    }

    /**
     * 异步恢复，完成后回调listener.onComplete(0, 恢复后的路径或"")
     */
    public static void reCoverFileAsync(final String downloadUrl, final String fullPath, final IInterceptListener listener) {
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = reCoverFileSync(downloadUrl, fullPath);
                if (listener != null) {
                    listener.onComplete(0, result);
                }
            }
        });
    }
}
