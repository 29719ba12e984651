package com.wellebex.gmubase.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 根据文件路径/url 的扩展名获取 MIME 类型
 */
public class MIMEHelper {

    private static MIMEHelper mInstance;

    /**
     * 离线包常见 web 资源类型（系统 MimeTypeMap 在部分版本缺少这些类型）
     */
    private final Map<String, String> mMimeTypes = new HashMap<>();

    private MIMEHelper() {
        mMimeTypes.put("html", "text/html");
        mMimeTypes.put("htm", "text/html");
        mMimeTypes.put("js", "application/javascript");
        mMimeTypes.put("mjs", "application/javascript");
        mMimeTypes.put("css", "text/css");
        mMimeTypes.put("json", "application/json");
        mMimeTypes.put("map", "application/json");
        mMimeTypes.put("txt", "text/plain");
        mMimeTypes.put("xml", "text/xml");
        mMimeTypes.put("png", "image/png");
        mMimeTypes.put("jpg", "image/jpeg");
        mMimeTypes.put("jpeg", "image/jpeg");
        mMimeTypes.put("gif", "image/gif");
        mMimeTypes.put("webp", "image/webp");
        mMimeTypes.put("svg", "image/svg+xml");
        mMimeTypes.put("ico", "image/x-icon");
        mMimeTypes.put("woff", "font/woff");
        mMimeTypes.put("woff2", "font/woff2");
        mMimeTypes.put("ttf", "font/ttf");
        mMimeTypes.put("otf", "font/otf");
        mMimeTypes.put("eot", "application/vnd.ms-fontobject");
        mMimeTypes.put("mp3", "audio/mpeg");
        mMimeTypes.put("mp4", "video/mp4");
        mMimeTypes.put("wasm", "application/wasm");
    }

    public static synchronized MIMEHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MIMEHelper();
        }
        return mInstance;
    }

    /**
     * @return MIME 类型，无法识别时为 null
     */
    public String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String cleanPath = path;
        int index = cleanPath.indexOf('#');
        if (index >= 0) {
            cleanPath = cleanPath.substring(0, index);
        }
        index = cleanPath.indexOf('?');
        if (index >= 0) {
            cleanPath = cleanPath.substring(0, index);
        }
        int slash = cleanPath.lastIndexOf('/');
        int dot = cleanPath.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == cleanPath.length() - 1) {
            return null;
        }
        String extension = cleanPath.substring(dot + 1).toLowerCase(Locale.US);
        String mimeType = mMimeTypes.get(extension);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }
}
