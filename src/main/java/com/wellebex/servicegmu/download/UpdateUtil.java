package com.wellebex.servicegmu.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.update.IUpdateStartCallBack;

import java.io.File;

/**
 * 应用升级：用系统下载服务下载apk，下载过程中回调进度，完成后打开安装界面
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /** 进度查询间隔 */
    private static final long PROGRESS_INTERVAL = 500;
    /** GmuApkFileProvider 在 AndroidManifest 中声明的 authority 为 包名 + 此后缀 */
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".gmuapkfileprovider";

    private static UpdateUtil mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UpdateUtil() {
    }

    public static synchronized UpdateUtil getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateUtil();
        }
        return mInstance;
    }

    /**
     * @param url      apk下载地址
     * @param fileName 保存的文件名
     * @param callBack 进度(0~1)与失败回调，可为null
     */
    public void download(Activity activity, String url, String fileName, IUpdateStartCallBack callBack) {
        final Context context = activity.getApplicationContext();
        try {
            // 系统下载服务只能写入外部存储，保存到应用的外部存储目录 Download/
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                throw new IllegalStateException("外部存储不可用");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File apkFile = new File(dir, fileName);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(apkFile));
            request.setMimeType(APK_MIME_TYPE);
            request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long downloadId = DownloadUtils.getInstance().getDownloadManager(context).enqueue(request);
            UpdateHelper.saveLocalDownloadId(context, downloadId);
            LogUtils.d(TAG, "开始下载apk: " + url + " -> " + apkFile.getPath() + ", id=" + downloadId);
            watchProgress(context, downloadId, apkFile, callBack);
        } catch (Exception e) {
            LogUtils.e(TAG, "下载apk失败: " + e.getMessage());
            if (callBack != null) {
                callBack.updateFail("10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * 定时查询下载状态：进行中回调进度，成功后安装，失败回调错误；任务被移除（终止升级）时停止查询
     */
    private void watchProgress(final Context context, final long downloadId, final File apkFile, final IUpdateStartCallBack callBack) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadManager downloadManager = DownloadUtils.getInstance().getDownloadManager(context);
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor == null) {
                    return;
                }
                try {
                    if (!cursor.moveToFirst()) {
                        LogUtils.d(TAG, "下载任务已移除, id=" + downloadId);
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        if (callBack != null) {
                            callBack.updateProgress(1f);
                        }
                        installApk(context, apkFile);
                        return;
                    }
                    if (status == DownloadManager.STATUS_FAILED) {
                        int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                        LogUtils.e(TAG, "下载apk失败, reason=" + reason);
                        if (callBack != null) {
                            callBack.updateFail("10004", "API内部错误:下载失败(" + reason + ")");
                        }
                        return;
                    }
                    long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (callBack != null && total > 0) {
                        callBack.updateProgress((float) soFar / total);
                    }
                } finally {
                    cursor.close();
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }, PROGRESS_INTERVAL);
    }

    private void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "打开安装界面失败: " + e.getMessage());
        }
    }
}
