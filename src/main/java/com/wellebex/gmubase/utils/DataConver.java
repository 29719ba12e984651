package com.wellebex.gmubase.utils;

/**
 * 数据格式转换
 */
public class DataConver {

    /**
     * 字节数组转为大写、以冒号分隔的十六进制串，如 "FF:D8:FF"
     */
    public static String byte2HexFormatted(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff).toUpperCase();
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
}
