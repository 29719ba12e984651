package com.wellebex.gmubase.utils;

import android.util.Base64;

/**
 * Base64编解码（无换行）
 */
public class Base64Coder {

    public static char[] encode(byte[] data) {
        if (data == null) {
            return new char[0];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String base64) {
        if (base64 == null) {
            return new byte[0];
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
