package com.wellebex.servicegmu.download;

import android.app.DownloadManager;
import android.content.Context;

/**
 * 系统下载服务
 */
public class DownloadUtils {

    private static DownloadUtils mInstance;

    private DownloadUtils() {
    }

    public static synchronized DownloadUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadUtils();
        }
        return mInstance;
    }

    public DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
