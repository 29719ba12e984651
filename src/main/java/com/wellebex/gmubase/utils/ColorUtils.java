package com.wellebex.gmubase.utils;

import java.util.Locale;

/**
 * 颜色工具
 */
public class ColorUtils {

    /**
     * 颜色值转为 #RRGGBB 格式的字符串
     */
    public static String ToHexEncoding(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }
}
