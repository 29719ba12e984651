package com.wellebex.stream;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;

/**
 * 把 stream.fetch 中的相对地址按当前页面地址（bundleUrl）补全为绝对地址
 */
public class DefaultUriAdapter {

    /**
     * 地址用途：网络请求
     */
    public static final String REQUEST = "request";

    /**
     * @param bundleUrl 当前页面地址
     * @param type      地址用途，如 {@link #REQUEST}
     * @param uri       页面给出的地址
     * @return 绝对地址；无页面地址、地址已是绝对地址或无法按页面地址解析时返回原地址
     */
    public static Uri rewrite(String bundleUrl, String type, Uri uri) {
        if (uri == null || TextUtils.isEmpty(bundleUrl) || !uri.isRelative()) {
            return uri;
        }
        try {
            URI base = new URI(bundleUrl);
            if (base.isOpaque()) {
                return uri;
            }
            return Uri.parse(base.resolve(uri.toString()).toString());
        } catch (Exception e) {
            return uri;
        }
    }
}
