package com.wellebex.gmubase.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密与HMAC签名
 */
public class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    /**
     * LIGHT_LICENSE的AES密钥由平台随授权文件下发，配置在AndroidManifest的application meta-data中
     */
    private static final String LICENSE_KEY_META_DATA = "LIGHT_LICENSE_KEY";

    /**
     * 解密平台下发的LIGHT_LICENSE授权文件。
     * 文件内容为Base64的AES/CBC/PKCS5Padding密文；密钥取自meta-data LIGHT_LICENSE_KEY，
     * IV为包名SHA-256十六进制串的前16位（授权与应用包名绑定）。
     *
     * @param path 沙盒中的授权文件路径，或assets中的文件名
     * @return 授权JSON文本；无法解密时返回null
     */
    public static String decryptAES(String path, Context context) throws Exception {
        if (context == null || TextUtils.isEmpty(path)) {
            LogUtils.e(TAG, "license path or context is empty");
            return null;
        }
        String content;
        File file = new File(path);
        if (file.isFile()) {
            content = GmuUtils.getString(path);
        } else {
            content = GmuUtils.readFileFromAssets(context, path);
        }
        if (TextUtils.isEmpty(content)) {
            LogUtils.e(TAG, "license file not found or empty: " + path);
            return null;
        }
        String key = BaseTool.getApplicationMetaData(context, LICENSE_KEY_META_DATA, "string");
        if (TextUtils.isEmpty(key)) {
            LogUtils.e(TAG, "meta-data " + LICENSE_KEY_META_DATA + " is not configured");
            return null;
        }
        String iv = AppConfig.sha(context.getPackageName()).substring(0, 16);
        return decryptAES(content.trim(), key, iv);
    }

    /**
     * AES/CBC/PKCS5Padding 解密
     *
     * @param content Base64密文
     * @param key     密钥字符串(UTF-8字节，16/24/32字节)
     * @param iv      16字节IV字符串
     * @return 明文(UTF-8)
     */
    public static String decryptAES(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return new String(cipher.doFinal(Base64Utils.decode(content)), "UTF-8");
    }

    /**
     * AES/ECB/PKCS5Padding 解密（如服务端下发的token）
     *
     * @param content Base64密文
     * @param key     16位密钥
     * @return 明文；解密失败返回""
     */
    public static String decrypt(String content, String key) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64Utils.decode(content)), "UTF-8");
        } catch (Exception e) {
            LogUtils.e(TAG, "decrypt failed: " + e.getMessage());
        }
        return "";
    }

    /**
     * HMAC-SHA1签名，结果为小写十六进制串
     */
    public static String hmacSHA1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return EncodingUtil.toHex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException("hmacSHA1 failed", e);
        }
    }
}
