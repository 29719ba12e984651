/*
 * Holds a parsed URL and opens an HttpURLConnection set up from optional arguments, each applied
 * only when it is given, with every failure turned into a null result. assembleUserAgent builds a
 * default User-Agent from the device model, OS version, device id and screen size, and caches it
 * in a static field for all instances.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.GMUServiceHelper;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class URLWrapper {
    /**
     * Stays null when the string could not be parsed; openConnection then returns null.
     */
    public URL url;
    private static String sDefaultUA;

    public URLWrapper(String urlString) {
        try {
            // A malformed string, such as one with no scheme, is only logged, so construction
            // never fails.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public URL getURL(){
        return url;
    }

    /**
     * 获取连接
     * @param method
     * @param connectTimeOut
     * @param readTimeOut
     * @param httpHeaders
     * @param userAgent
     * @param isUseDefaultUserAgent
     * @param isUseCaches
     * @param isDoOutput 是否接收POST参数。POST方式调用接口，需要设定为true
     * @param isDoInput
     * @return
     */
    public HttpURLConnection openConnection(String method, Integer connectTimeOut, Integer readTimeOut,
                                            Map<String, String> httpHeaders, String userAgent, boolean isUseDefaultUserAgent, Boolean isUseCaches,
                                            Boolean isDoOutput, Boolean isDoInput) {
        // Any exception, such as IOException from openConnection or ProtocolException from an
        // unknown method, is logged and yields null, so callers check the result for null.
        try {
            HttpURLConnection conn = null;
            if (url != null) {
                // openConnection does not connect yet; the settings below work because they are
                // applied before any connect.
                conn = (HttpURLConnection) url.openConnection();
                //设定方法
                if (!TextUtils.isEmpty(method)) {
                    conn.setRequestMethod(method);
                }
                //设定连接超时
                if (connectTimeOut != null) {
                    conn.setConnectTimeout(connectTimeOut);
                }
                //设定获取信息超时的时间
                if (readTimeOut != null) {
                    conn.setReadTimeout(readTimeOut);
                }

                //设定消息头
                if (httpHeaders != null && httpHeaders.size() > 0) {
                    for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                        // setRequestProperty replaces earlier values, so a "User-Agent" given in
                        // httpHeaders is overwritten below when userAgent is set or
                        // isUseDefaultUserAgent is true.
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                //设定UA
                if (!TextUtils.isEmpty(userAgent)) {
                    // An explicit userAgent takes priority over the default flag. With neither,
                    // the connection keeps its own default agent.
                    conn.setRequestProperty("User-Agent", userAgent);
                } else if (isUseDefaultUserAgent) {
                    conn.setRequestProperty("User-Agent", assembleUserAgent());
                }

                //设定是否使用缓存
                if (isUseCaches != null) {
                    // Null flags leave the HttpURLConnection defaults in place.
                    conn.setUseCaches(isUseCaches);
                }

                //设定是否接收POST参数
                if (isDoOutput != null) {
                    conn.setDoOutput(isDoOutput);
                }
                //设定是否读取输入流
                if (isDoInput != null) {
                    conn.setDoInput(isDoInput);
                }
            }
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 组装默认的UA
     * @return
     */
    public static String assembleUserAgent() {
        // Built once and then reused, so later changes such as a new screen size are not
        // reflected.
        if (TextUtils.isEmpty(sDefaultUA)) {
            StringBuffer UA = new StringBuffer();
            //设备型号
            UA.append("dev/");
            UA.append(Build.MODEL);
            //系统类型
            UA.append(" sys/android");
            //系统版本
            UA.append(" sysv/");
            UA.append(Build.VERSION.RELEASE);
            //固件版本
            UA.append(" fwv/1.0.0");
            //设备唯一识别码did
            try {
                UA.append(" did/");
                // If the id lookup throws, " did/" has already been appended and stays with
                // nothing after it.
                UA.append(GMUServiceHelper.getInstance().getDeviceUUID());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //分辨率
            try {
                // " rt/" is appended only after the metrics are read, so a failure here leaves out
                // the whole resolution part.
                WindowManager wm = (WindowManager) HybridCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                UA.append(" rt/");
                // Gives, for example, " rt/1080*1920".
                UA.append(metrics.widthPixels);
                UA.append("*");
                UA.append(metrics.heightPixels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //app标识
            UA.append(" (LightOS/Web)");
            // Result shape: "dev/<model> sys/android sysv/<release> fwv/1.0.0 did/<id>
            // rt/<width>*<height> (LightOS/Web)".
            sDefaultUA = UA.toString();
        }
        return sDefaultUA;
    }
}
