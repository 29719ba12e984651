package com.wellebex.gmubase.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.wellebex.gmubase.manager.HybridCore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 系统截屏监听：监听媒体库图片变化，识别新增的截屏图片后通知已注册的监听
 */
public class ScreenShotListenManager {

    private static final String TAG = "ScreenShotListenManager";

    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
    };

    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    /** 只处理最近这段时间（秒）内加入媒体库的图片 */
    private static final long MAX_DELAY_SECONDS = 10;

    private static ScreenShotListenManager mInstance;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final List<OnScreenShotListener> mListeners = new ArrayList<>();
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    private String mLastShotPath;

    private ScreenShotListenManager() {
    }

    public static synchronized ScreenShotListenManager getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenShotListenManager();
        }
        return mInstance;
    }

    /**
     * 注册截屏监听，并开始监听
     */
    public synchronized void registerScreeShotListening(OnScreenShotListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        startListen();
    }

    /**
     * 注销截屏监听，无监听时停止监听
     */
    public synchronized void unRegisterScreenShotListening(OnScreenShotListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            stopListen();
        }
    }

    /**
     * 开始监听媒体库（存在截屏监听时）
     */
    public synchronized void startListen() {
        if (mListeners.isEmpty() || mExternalObserver != null) {
            return;
        }
        ContentResolver resolver = getContentResolver();
        if (resolver == null) {
            return;
        }
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler);
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    /**
     * 停止监听媒体库
     */
    public synchronized void stopListen() {
        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            if (mInternalObserver != null) {
                resolver.unregisterContentObserver(mInternalObserver);
            }
            if (mExternalObserver != null) {
                resolver.unregisterContentObserver(mExternalObserver);
            }
        }
        mInternalObserver = null;
        mExternalObserver = null;
    }

    private static ContentResolver getContentResolver() {
        Context context = HybridCore.getInstance() == null ? null : HybridCore.getInstance().getContext();
        return context == null ? null : context.getContentResolver();
    }

    private void handleMediaContentChange(Uri contentUri) {
        ContentResolver resolver = getContentResolver();
        if (resolver == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(contentUri, MEDIA_PROJECTIONS, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            if (path == null) {
                path = name;
            }
            if (isScreenShot(path, dateAdded) && !path.equals(mLastShotPath)) {
                mLastShotPath = path;
                notifyScreenShot(path, ContentUris.withAppendedId(contentUri, id));
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "query screenshot fail: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isScreenShot(String path, long dateAdded) {
        if (path == null) {
            return false;
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - dateAdded) > MAX_DELAY_SECONDS) {
            return false;
        }
        String lowerPath = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private void notifyScreenShot(String path, final Uri imageUri) {
        List<OnScreenShotListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        final List<OnScreenShotListener> dataListeners = new ArrayList<>();
        for (OnScreenShotListener listener : listeners) {
            if (listener.onShotImagePath(path)) {
                dataListeners.add(listener);
            }
        }
        if (dataListeners.isEmpty()) {
            return;
        }
        // 截屏图片可能尚未写完，在子线程读取并编码
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imageData = readImageBase64(imageUri);
                for (OnScreenShotListener listener : dataListeners) {
                    listener.onShotImageData(imageData);
                }
            }
        }, TAG).start();
    }

    private static String readImageBase64(Uri imageUri) {
        ContentResolver resolver = getContentResolver();
        if (resolver == null) {
            return "";
        }
        for (int i = 0; i < 5; i++) {
            InputStream is = null;
            try {
                is = resolver.openInputStream(imageUri);
                Bitmap bitmap = is == null ? null : BitmapFactory.decodeStream(is);
                if (bitmap != null) {
                    return ImageTool.bitmapToBase64(bitmap);
                }
            } catch (IOException | RuntimeException e) {
                LogUtils.w(TAG, "read screenshot fail: " + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                break;
            }
        }
        return "";
    }

    private class MediaContentObserver extends ContentObserver {

        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }

    /**
     * 截屏监听
     */
    public interface OnScreenShotListener {

        /**
         * 检测到截屏
         *
         * @param imagePath 截屏图片路径
         * @return true 需要截屏图片数据（随后回调 {@link #onShotImageData(String)}）
         */
        boolean onShotImagePath(String imagePath);

        /**
         * 截屏图片数据（base64）
         */
        void onShotImageData(String imageData);
    }

    /**
     * 默认截屏监听：需要图片数据，按需重写
     */
    public abstract static class DefaultOnScreenShotListener implements OnScreenShotListener {

        @Override
        public boolean onShotImagePath(String imagePath) {
            return true;
        }

        @Override
        public void onShotImageData(String imageData) {
        }
    }
}
