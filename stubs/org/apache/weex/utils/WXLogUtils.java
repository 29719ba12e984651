/*
 * Stand-in for Apache Weex's WXLogUtils: logging through android.util.Log.
 */
package org.apache.weex.utils;

import android.util.Log;

public class WXLogUtils {

    private static final String WEEX_TAG = "weex";

    public static void d(String msg) {
        d(WEEX_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
