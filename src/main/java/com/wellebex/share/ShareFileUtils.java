package com.wellebex.share;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * <功能描述> 分享文件时把本地文件转换为可授权给其他应用的Uri
 */

public class ShareFileUtils {
    private static final String TAG = ShareFileUtils.class.getSimpleName();

    /**
     * 获取文件的Uri，android 7.0及以上通过FileProvider（与gmubase FileTool共用 ".filegmu.provider"）
     *
     * @param context 上下文
     * @param file    要分享的文件
     * @return 文件Uri，文件不在FileProvider配置的目录内时返回null
     */
    public static Uri getFileUri(Context context, File file) {
        int appTargetSDK = context.getApplicationInfo().targetSdkVersion;
        if (appTargetSDK < Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".filegmu.provider", file);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getFileUri failed: " + e.getMessage());
            return null;
        }
    }
}
