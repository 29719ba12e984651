package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * 校验当前应用签名证书的SHA1是否与指定值一致（防止二次打包）
 */
public class SignCheck {

    private static final String TAG = "SignCheck";

    private final Context context;
    private final String sha1;

    /**
     * @param sha1 期望的签名证书SHA1，格式如 "AB:CD:..."（冒号可省略，不区分大小写）
     */
    public SignCheck(Context context, String sha1) {
        this.context = context;
        this.sha1 = sha1;
    }

    /**
     * @return 应用的签名证书SHA1与期望值一致时返回true
     */
    public boolean check() {
        if (context == null || TextUtils.isEmpty(sha1)) {
            return false;
        }
        String expected = normalize(sha1);
        Signature[] signatures = getSignatures();
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature signature : signatures) {
            String actual = getCertificateSHA1(signature);
            if (actual != null && normalize(actual).equals(expected)) {
                return true;
            }
        }
        LogUtils.e(TAG, "signature sha1 mismatch");
        return false;
    }

    private Signature[] getSignatures() {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo == null) {
                    return null;
                }
                return info.signingInfo.getApkContentsSigners();
            }
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (Exception e) {
            LogUtils.e(TAG, "get signatures failed: " + e.getMessage());
        }
        return null;
    }

    private static String getCertificateSHA1(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            return DataConver.byte2HexFormatted(digest.digest(signature.toByteArray()));
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return null;
    }

    private static String normalize(String sha1) {
        return sha1.trim().replace(":", "").toUpperCase();
    }
}
