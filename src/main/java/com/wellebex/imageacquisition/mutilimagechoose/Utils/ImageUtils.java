package com.wellebex.imageacquisition.mutilimagechoose.Utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.imageacquisition.dao.ImageAcquisition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片工具：转换、读写、压缩、类型判断、裁剪、分享、图片信息
 */
public class ImageUtils {

    /**
     * {@link #getImageType(File)} 的返回值：文件不存在或无法识别
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PNG = 1;
    public static final int TYPE_JPEG = 2;
    public static final int TYPE_BMP = 3;
    public static final int TYPE_GIF = 4;
    public static final int TYPE_WEBP = 5;

    /**
     * 裁剪图片的requestCode
     */
    public static final int REQUEST_CODE_CROP = 3;

    public interface ImageInfoCallback {
        void onSuccess(JSONObject imageInfo);

        void onFailed(String errorCode, String errorMsg);
    }

    /**
     * @return 内容不是base64或不是图片时为null
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtils.e(LogUtils.LIGHT_TAG, "base64ToBitmap: " + e.getMessage());
            return null;
        }
    }

    public static Bitmap getBitmapByPath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static boolean isEmptyBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * 按文件头判断图片类型
     *
     * @return TYPE_NONE/TYPE_PNG/TYPE_JPEG/TYPE_BMP/TYPE_GIF/TYPE_WEBP
     */
    public static int getImageType(File file) {
        if (file == null || !file.exists()) {
            return TYPE_NONE;
        }
        byte[] head = readHead(file.getPath(), 12);
        if (head == null) {
            return TYPE_NONE;
        }
        if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return TYPE_PNG;
        }
        if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return TYPE_JPEG;
        }
        if (head[0] == 'B' && head[1] == 'M') {
            return TYPE_BMP;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return TYPE_GIF;
        }
        if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return TYPE_WEBP;
        }
        return TYPE_NONE;
    }

    public static boolean isGif(String path) {
        return path != null && getImageType(new File(path)) == TYPE_GIF;
    }

    private static byte[] readHead(String path, int length) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            byte[] head = new byte[length];
            int read = 0;
            while (read < length) {
                int n = is.read(head, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return read < 4 ? null : head;
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存图片
     *
     * @param recycle 保存后是否回收bitmap
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (isEmptyBitmap(src) || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        boolean ret = false;
        try {
            os = new FileOutputStream(file);
            ret = src.compress(format, quality, os);
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 缩放到指定宽高
     *
     * @param recycle 是否回收原图
     */
    public static Bitmap compressBySize(Bitmap src, int width, int height, boolean recycle) {
        if (isEmptyBitmap(src)) {
            return null;
        }
        Bitmap ret = Bitmap.createScaledBitmap(src, width, height, true);
        if (recycle && ret != src && !src.isRecycled()) {
            src.recycle();
        }
        return ret;
    }

    /**
     * 保存bitmap到应用files/pic目录，供长按保存、分享使用
     *
     * @param overwrite 文件已存在时是否覆盖
     */
    public static File saveBitMapToFile(Activity activity, String fileName, Bitmap bitmap, boolean overwrite) {
        File file = new File(new File(activity.getFilesDir(), "pic"), fileName);
        if (file.exists() && !overwrite) {
            return file;
        }
        return save(bitmap, file, Bitmap.CompressFormat.JPEG, 100, false) ? file : null;
    }

    public static boolean copyFile(String source, String target) {
        return GmuUtils.copyFile(source, target);
    }

    /**
     * 系统分享本地图片
     */
    public static void shareImage(Activity activity, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists()) {
            Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, ImageAcquisition.getFileProviderAuthority(activity), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 调用系统裁剪，结果以requestCode 3 返回给context
     *
     * @param outFile 裁剪结果文件（Android 11以上结果写入 {@link ImageAcquisition#android11Uri}）
     */
    public static void cropPhoto(Context context, Uri imageUri, File outFile, int aspectX, int aspectY, int maxWidth, int maxHeight) {
        ((Activity) context).startActivityForResult(getCropIntent(context, imageUri, outFile, aspectX, aspectY, maxWidth, maxHeight), REQUEST_CODE_CROP);
    }

    public static Intent getCropIntent(Context context, Uri imageUri, File outFile, int aspectX, int aspectY, int maxWidth, int maxHeight) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            if (maxWidth > 0 && maxHeight > 0) {
                // 在最大宽高内按比例输出
                float scale = Math.min(maxWidth / (float) aspectX, maxHeight / (float) aspectY);
                intent.putExtra("outputX", Math.max(1, (int) (aspectX * scale)));
                intent.putExtra("outputY", Math.max(1, (int) (aspectY * scale)));
            }
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Uri outUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Android 11 以上裁剪程序无法写入应用目录，输出到相册
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, outFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            outUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            ImageAcquisition.android11Uri = outUri;
        } else {
            outUri = Uri.fromFile(outFile);
            ImageAcquisition.android11Uri = null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        return intent;
    }

    /**
     * 获取图片宽高、类型、方向。src为LightResource、本地路径或http地址
     */
    public static void getImageInfo(final String src, final ImageInfoCallback callback) {
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject info = new JSONObject();
                String error = null;
                String errorCode = "10004";
                try {
                    String path;
                    if (src.startsWith("http")) {
                        File file = ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().getImageFile(HybridCore.getInstance().getContext(), src, null, null);
                        path = file == null ? null : file.getCanonicalPath();
                    } else if (LightResourcePathUtils.isLightResourcePath(src)) {
                        path = GmuUtils.getLightResourceFilePath(src);
                    } else if (src.startsWith("file://")) {
                        path = src.substring(7);
                    } else {
                        path = src;
                    }
                    if (path == null || !new File(path).exists()) {
                        errorCode = "10003";
                        error = "没有找到符合条件的数据:[src]图片不存在";
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        if (options.outWidth <= 0 || options.outHeight <= 0) {
                            error = "API内部错误:无法识别的图片";
                        } else {
                            info.put("width", options.outWidth);
                            info.put("height", options.outHeight);
                            info.put("path", src.startsWith("http") ? path : src);
                            String mimeType = options.outMimeType;
                            info.put("type", mimeType != null && mimeType.startsWith("image/") ? mimeType.substring(6) : "");
                            info.put("orientation", getOrientation(path));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(LogUtils.LIGHT_TAG, "getImageInfo failed: " + e.getMessage());
                    error = "API内部错误:" + e.getMessage();
                }
                final String finalError = error;
                final String finalErrorCode = errorCode;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFailed(finalErrorCode, finalError);
                        }
                    }
                });
            }
        });
    }

    private static String getOrientation(String path) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return "up-mirrored";
            case ExifInterface.ORIENTATION_ROTATE_180:
                return "down";
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return "down-mirrored";
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return "left-mirrored";
            case ExifInterface.ORIENTATION_ROTATE_90:
                return "right";
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return "right-mirrored";
            case ExifInterface.ORIENTATION_ROTATE_270:
                return "left";
            default:
                return "up";
        }
    }
}
