package com.wellebex.gmubase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要（32位小写十六进制）
 */
public class MD5Utils {

    private static MD5Utils mInstance;

    private MD5Utils() {
    }

    public static synchronized MD5Utils getInstance() {
        if (mInstance == null) {
            mInstance = new MD5Utils();
        }
        return mInstance;
    }

    /**
     * 字符串(UTF-8)的MD5
     */
    public String getStringMD5(String str) throws IOException {
        if (str == null) {
            return "";
        }
        return EncodingUtil.toHex(newDigest().digest(str.getBytes("UTF-8")));
    }

    /**
     * 文件内容的MD5，用于离线包/小程序包及其中文件的完整性校验；读取失败返回""
     */
    public String getProtectFileMD5String(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = newDigest();
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return EncodingUtil.toHex(digest.digest());
        } catch (IOException e) {
            LogUtils.e("MD5Utils", "md5 of " + file.getPath() + " failed: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
