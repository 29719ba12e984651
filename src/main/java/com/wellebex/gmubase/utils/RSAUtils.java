package com.wellebex.gmubase.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具：用公钥解密服务端私钥加密(签名)的数据
 */
public class RSAUtils {

    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    /**
     * @param data      密文
     * @param publicKey PEM格式(X.509 SubjectPublicKeyInfo)公钥文本，或其Base64内容
     * @return 解密后的文本(UTF-8)
     */
    public static String decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        RSAPublicKey key = getPublicKey(publicKey);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key);
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            int len = Math.min(blockSize, data.length - offset);
            out.write(cipher.doFinal(data, offset, len));
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static RSAPublicKey getPublicKey(String pem) throws Exception {
        StringBuilder base64 = new StringBuilder();
        for (String line : pem.split("\\r?\\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("-----")) {
                continue;
            }
            base64.append(line);
        }
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Utils.decode(base64.toString()));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
    }
}
