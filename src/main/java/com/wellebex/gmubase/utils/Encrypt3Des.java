package com.wellebex.gmubase.utils;

import android.text.TextUtils;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密，密文为Base64。
 * 未传入密钥时使用应用设置的默认密钥 sEncryptKey1 + sEncryptKey2（两段各8字节时按K1,K2,K1组成双倍长度密钥）。
 */
public class Encrypt3Des {

    public static String sEncryptKey1;
    public static String sEncryptKey2;

    public static String encrypt(String value, String key) throws Exception {
        if (value == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(
                new DESedeKeySpec(getKeyBytes(key))));
        return Base64Utils.encode(cipher.doFinal(value.getBytes("UTF-8")));
    }

    public static String decrypt(String value, String key) throws Exception {
        if (value == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(
                new DESedeKeySpec(getKeyBytes(key))));
        return new String(cipher.doFinal(Base64Utils.decode(value)), "UTF-8");
    }

    private static byte[] getKeyBytes(String key) throws Exception {
        if (TextUtils.isEmpty(key)) {
            key = (sEncryptKey1 == null ? "" : sEncryptKey1) + (sEncryptKey2 == null ? "" : sEncryptKey2);
        }
        byte[] bytes = key.getBytes("UTF-8");
        if (bytes.length == 16) {
            // 双倍长度密钥 K1,K2 -> K1,K2,K1
            byte[] full = new byte[24];
            System.arraycopy(bytes, 0, full, 0, 16);
            System.arraycopy(bytes, 0, full, 16, 8);
            return full;
        }
        if (bytes.length < 24) {
            throw new InvalidKeyException("3DES key must be 16 or at least 24 bytes");
        }
        return bytes;
    }
}
