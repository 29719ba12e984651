/*
 * Stand-in for Apache Weex's WXViewUtils: the screen width in pixels.
 */
package org.apache.weex.utils;

import android.content.Context;

import org.apache.weex.WXEnvironment;

public class WXViewUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen width, read through the Application the SDK was initialised with. */
    public static int getScreenWidth() {
        return getScreenWidth(WXEnvironment.getApplication());
    }
}
