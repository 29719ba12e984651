package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * {@link SubsamplingScaleImageView} 的图片来源：一个Bitmap，或一个可分块解码的uri
 */
public final class ImageSource {

    private final Uri uri;
    private final Bitmap bitmap;

    private ImageSource(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    /**
     * @param uri 带scheme的uri（file://、content://），或本地文件路径
     */
    public static ImageSource uri(String uri) {
        if (!uri.contains("://")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            uri = "file:///" + uri;
        }
        return new ImageSource(Uri.parse(uri), null);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap);
    }

    Uri getUri() {
        return uri;
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
