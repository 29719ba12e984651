package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络/本地/base64 图片的读取、转换和保存
 */
public class ImageTool {

    private static final String TAG = "ImageTool";
    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * 下载网络图片（不可在主线程调用）
     */
    public static Bitmap getImageFromUrl(String url) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "getImageFromUrl " + url + " response code " + connection.getResponseCode());
                return null;
            }
            is = connection.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "getImageFromUrl " + url + " fail: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * bitmap 转 base64 字符串（PNG）
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * base64 字符串转 bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (base64Data == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "base64ToBitmap fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * 读取 gmu 图标目录下的图标：先找沙盒 gmu/gmu_icon，再找 assets 中的 gmu/gmu_icon，无扩展名时按 png 处理
     */
    public static Bitmap getImageFromGmuIconFolder(Context context, String iconName) {
        if (context == null || iconName == null || iconName.length() == 0) {
            return null;
        }
        String fileName = iconName.contains(".") ? iconName : iconName + ".png";
        File sandBoxFile = new File(GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + fileName);
        InputStream is = null;
        try {
            if (sandBoxFile.exists()) {
                is = new FileInputStream(sandBoxFile);
            } else {
                is = context.getAssets().open(GmuUtils.constructAssetName("gmu/gmu_icon") + "/" + fileName);
            }
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogUtils.e(TAG, "getImageFromGmuIconFolder " + iconName + " fail: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * 读取沙盒 data/splash 目录下的引导页图片，按屏幕尺寸采样
     */
    public static Bitmap getPreSplashImageFromDirPlus(Context context, String fileName) {
        String path = GmuUtils.getSandBoxPathNoSlash() + "/data/splash/" + fileName;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= dm.widthPixels
                && options.outHeight / (inSampleSize * 2) >= dm.heightPixels) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 获取当前 Activity 界面截图
     */
    public static Bitmap getScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 下载网络图片保存到 dir/fileName（不可在主线程调用）
     *
     * @return 保存后的文件路径，失败时为 null
     */
    public static String saveImageToStorage(String url, String dir, String fileName) {
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            LogUtils.e(TAG, "saveImageToStorage mkdirs fail: " + dir);
            return null;
        }
        File file = new File(dirFile, fileName);
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "saveImageToStorage " + url + " response code " + connection.getResponseCode());
                return null;
            }
            is = connection.getInputStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "saveImageToStorage " + url + " fail: " + e.getMessage());
            file.delete();
            return null;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
