package com.wellebex.videogmu.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.videogmu.listener.ISaveResultListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频保存到系统相册（DCIM/Camera）：Android Q 起写入 MediaStore，之前复制到公共目录后通知媒体库扫描。
 * 结果 status 0 为成功
 */
public class VideoSaveManager {

    private static final String TAG = "VideoSaveManager";
    private static volatile VideoSaveManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VideoSaveManager() {
    }

    public static VideoSaveManager getInstance() {
        if (instance == null) {
            synchronized (VideoSaveManager.class) {
                if (instance == null) {
                    instance = new VideoSaveManager();
                }
            }
        }
        return instance;
    }

    public void saveVideoToGallery(final Context context, final String filePath, final ISaveResultListener listener) {
        if (context == null) {
            notifyResult(listener, -1, "no active page");
            return;
        }
        final Context appContext = context.getApplicationContext();
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File source = new File(filePath);
                if (!source.isFile()) {
                    notifyResult(listener, -1, "file doesn't exist");
                    return;
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(source).toString()).toLowerCase();
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType == null || !mimeType.startsWith("video/")) {
                    mimeType = "video/mp4";
                    if (extension.isEmpty()) {
                        extension = "mp4";
                    }
                }
                String fileName = "VID_" + System.currentTimeMillis() + "." + extension;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveWithMediaStore(appContext, source, fileName, mimeType);
                    } else {
                        saveToPublicDirectory(appContext, source, fileName, mimeType);
                    }
                    notifyResult(listener, 0, "ok");
                } catch (IOException e) {
                    LogUtils.e(TAG, "save video failed: " + e.getMessage());
                    notifyResult(listener, -1, e.getMessage());
                }
            }
        });
    }

    private void saveWithMediaStore(Context context, File source, String fileName, String mimeType) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        if (uri == null) {
            throw new IOException("can't create media store entry");
        }
        OutputStream out = null;
        try {
            out = resolver.openOutputStream(uri);
            if (out == null) {
                throw new IOException("can't open media store entry");
            }
            copy(source, out);
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        ContentValues done = new ContentValues();
        done.put(MediaStore.Video.Media.IS_PENDING, 0);
        resolver.update(uri, done, null, null);
    }

    private void saveToPublicDirectory(Context context, File source, String fileName, String mimeType) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        File target = new File(dir, fileName);
        OutputStream out = new FileOutputStream(target);
        try {
            copy(source, out);
        } finally {
            out.close();
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    private static void copy(File source, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    private void notifyResult(final ISaveResultListener listener, final int status, final String msg) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(status, msg);
            }
        });
    }
}
