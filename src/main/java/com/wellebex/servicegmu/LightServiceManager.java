package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.servicegmu.bean.DownLoadBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台标准下载接口：按业务网关签名后下载文件到指定路径，支持断点续传
 */
public class LightServiceManager {
    private static final String TAG = "LightServiceManager";
    private static final int TIMEOUT = 30000;

    private static LightServiceManager mInstance;

    private LightServiceManager() {
    }

    public static synchronized LightServiceManager getInstance() {
        if (mInstance == null) {
            mInstance = new LightServiceManager();
        }
        return mInstance;
    }

    public void downloadPlatformPackage(String serverType, DownLoadBean downLoadBean, String savePath, JSONObject params,
                                        IGMUServiceCallback callback) {
        downloadPlatformPackage(serverType, downLoadBean, savePath, params, false, callback);
    }

    /**
     * 下载文件，结果在子线程回调：
     * 成功 {err_no:0, info:{fileId, contentCRC32}, httpStatusCode}；失败 {err_no:-1, err_info, httpStatusCode}
     *
     * @param serverType   网关标识（如 deploygw），下载地址为相对路径时拼在该网关地址后，并用于签名
     * @param downLoadBean 下载地址与 download_flag
     * @param savePath     保存路径；文件已存在时从其末尾续传
     * @param params       附加的查询参数
     * @param hasLoginPage 是否为登录页发起的重要请求
     */
    public void downloadPlatformPackage(final String serverType, final DownLoadBean downLoadBean, final String savePath,
                                        final JSONObject params, boolean hasLoginPage, final IGMUServiceCallback callback) {
        HSThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                JSONObject result = download(serverType, downLoadBean, savePath, params);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, hasLoginPage);
    }

    private JSONObject download(String serverType, DownLoadBean downLoadBean, String savePath, JSONObject params) {
        int statusCode = -1;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            String realUrl = downLoadBean == null ? null : downLoadBean.getRealUrl();
            if (TextUtils.isEmpty(realUrl) || TextUtils.isEmpty(savePath)) {
                throw new IOException("download url or save path is empty");
            }
            LightRequestHelper helper = LightRequestHelper.getInstance();
            URL url = GmuUtils.isHttpPath(realUrl) ? new URL(realUrl) : helper.getGSVUrl(serverType, realUrl);

            JSONObject query = params == null ? new JSONObject() : new JSONObject(params.toString());
            if (!TextUtils.isEmpty(downLoadBean.getDownLoadFlag())) {
                query.put("download_flag", downLoadBean.getDownLoadFlag());
            }
            StringBuilder urlStr = new StringBuilder(url.toString());
            Iterator<String> keys = query.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                urlStr.append(urlStr.indexOf("?") < 0 ? "?" : "&").append(key).append("=").append(query.optString(key));
            }
            String signedUrl = helper.getSignatureUrl("GET", urlStr.toString(), serverType, query);
            if (TextUtils.isEmpty(signedUrl)) {
                throw new IOException("sign url failed: " + urlStr);
            }

            File saveFile = new File(savePath);
            File parent = saveFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long downloaded = saveFile.isFile() ? saveFile.length() : 0;

            LogUtils.d(TAG, "download " + signedUrl + " -> " + savePath + (downloaded > 0 ? " from " + downloaded : ""));
            conn = (HttpURLConnection) new URL(signedUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("User-Agent", helper.getDefaultUA());
            if (downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http " + statusCode);
            }
            in = conn.getInputStream();
            // 206 续传追加，200 为完整内容，重新写入
            out = new FileOutputStream(saveFile, statusCode == HttpURLConnection.HTTP_PARTIAL);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();

            JSONObject info = new JSONObject();
            info.put("fileId", headerOf(conn, "fileId"));
            info.put("contentCRC32", headerOf(conn, "contentCRC32"));
            JSONObject result = new JSONObject();
            result.put("err_no", 0);
            result.put("info", info);
            result.put("httpStatusCode", statusCode);
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "download failed: " + e.getMessage());
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", -1);
                result.put("err_info", e.getMessage());
                result.put("httpStatusCode", statusCode);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return result;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String headerOf(HttpURLConnection conn, String name) {
        String value = conn.getHeaderField(name);
        return value == null ? "" : value;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
