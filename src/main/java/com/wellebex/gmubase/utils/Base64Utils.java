package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Base64编解码，含文件与Base64串的互转
 */
public class Base64Utils {

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 文件内容转Base64串
     */
    public static String encodeFile(String filePath) throws Exception {
        return encode(GmuUtils.readStreamByte(new FileInputStream(filePath)));
    }

    /**
     * Base64串解码后写入文件（覆盖）
     */
    public static void decodeToFile(String filePath, String base64) throws Exception {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(decode(base64));
            out.flush();
        } finally {
            out.close();
        }
    }
}
