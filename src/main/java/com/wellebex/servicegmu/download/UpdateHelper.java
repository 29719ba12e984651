package com.wellebex.servicegmu.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录当前应用升级下载任务的id
 */
public class UpdateHelper {

    private static final String PREFERENCES_NAME = "hlsc_app_update";
    private static final String KEY_DOWNLOAD_ID = "download_id";

    /**
     * @return 最近一次升级下载任务的id，没有时返回-1
     */
    public static long getLocalDownloadId(Context context) {
        return getPreferences(context).getLong(KEY_DOWNLOAD_ID, -1L);
    }

    static void saveLocalDownloadId(Context context, long downloadId) {
        getPreferences(context).edit().putLong(KEY_DOWNLOAD_ID, downloadId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
