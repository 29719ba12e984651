package com.wellebex.imageacquisition.mutilimagechoose.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;

import java.io.IOException;

/**
 * 相册中的一张图片。
 * originalUri：相册中原图的uri，作为图片的标识（裁剪后也不变）；
 * path：要返回的图片uri（裁剪后为裁剪图的uri）；
 * thumbnailPath：显示用的地址（裁剪后为裁剪图的file uri）。
 */
public class ImageBean {

    private String originalUri;
    private String path;
    public String thumbnailPath;

    public ImageBean(String uri) {
        this.originalUri = uri;
        this.path = uri;
        this.thumbnailPath = uri;
    }

    public String getOriginalUri() {
        return originalUri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public Uri getThumbnailUri() {
        return thumbnailPath == null ? null : Uri.parse(thumbnailPath);
    }

    /**
     * 按最大1080的短边读取要返回的图片
     */
    public Bitmap getBitmap() {
        try {
            return Bimp.revitionImageSize(getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(path)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ImageBean deepCopy() {
        ImageBean copy = new ImageBean(originalUri);
        copy.path = path;
        copy.thumbnailPath = thumbnailPath;
        return copy;
    }

    /**
     * content/file uri 转本地文件路径
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageBean)) {
            return false;
        }
        return TextUtils.equals(originalUri, ((ImageBean) o).originalUri);
    }

    @Override
    public int hashCode() {
        return originalUri == null ? 0 : originalUri.hashCode();
    }
}
