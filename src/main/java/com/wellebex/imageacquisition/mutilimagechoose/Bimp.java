/*
 * Holds one static list of selected images for the whole app, and a single listener told about
 * adds and removes made through add() and remove(). It also has a helper that decodes an image
 * file and caps its short side at 1080 pixels. All state is static, so every caller shares the
 * same list and listener. Changing the list directly instead of through these methods skips the
 * listener.
 */
package com.wellebex.imageacquisition.mutilimagechoose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bimp {

    /**
     * CopyOnWriteArrayList lets readers iterate while other code adds or removes entries without a
     * ConcurrentModificationException.
     */
    public static CopyOnWriteArrayList<ImageBean> tempSelectBitmap = new CopyOnWriteArrayList<>();   //选择的图片的临时列表
    public static int max = 0;

    /**
     * Only one listener is kept; registering another replaces the previous one.
     */
    private static OnBimpItemChangeListener changeListener;

    public interface OnBimpItemChangeListener {
        void onItemAdd(ImageBean bean);

        void onItemRemove(int position, ImageBean bean);
    }

    public static CopyOnWriteArrayList<ImageBean> getTempSelectBitmap() {
        return tempSelectBitmap;
    }

    /**
     * Replaces the shared list without any callback. Code still holding the old list reference
     * keeps seeing the old contents.
     */
    public static void setTempSelectBitmap(CopyOnWriteArrayList<ImageBean> tempSelectBitmap) {
        Bimp.tempSelectBitmap = tempSelectBitmap;
    }

    public static void registerChangeListener(OnBimpItemChangeListener changeListener) {
        Bimp.changeListener = changeListener;
    }

    public static void unregisterChangeListener() {
        changeListener = null;
    }

    public static void add(ImageBean bean) {
        tempSelectBitmap.add(bean);
        if (changeListener != null) {
            // Called after the add, so the listener sees the item already in the list.
            changeListener.onItemAdd(bean);
        }
    }

    public static void remove(int position) {
        // An out-of-range index throws here, before the listener is reached.
        ImageBean bean = tempSelectBitmap.remove(position);
        if (changeListener != null) {
            changeListener.onItemRemove(position, bean);
        }
    }

    public static void remove(ImageBean bean) {
        // The index is taken before removing because afterwards the bean is gone. With duplicates,
        // both indexOf and remove act on the first occurrence.
        int position = tempSelectBitmap.indexOf(bean);
        boolean remove = tempSelectBitmap.remove(bean);
        // No callback when the bean was absent: indexOf gave -1 and remove returned false.
        if (changeListener != null && remove) {
            changeListener.onItemRemove(position, bean);
        }
    }


    /**
     * Decodes the file at path and, when its shorter side exceeds 1080 pixels, scales it so that
     * side is 1080 with the aspect ratio kept. Returns null for a null path or when decoding
     * yields no bitmap.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        if (path == null) {
            return null;
        }
        BufferedInputStream in = new BufferedInputStream(
                new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so this
        // decode returns null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();

        int i = 0;
        while (true) {
            // Exits at the first shift i where both dimensions shifted right by i are at most
            // 1000. Right shifts drive any positive size toward 0, so the loop always ends. The
            // full decode below still uses inSampleSize 1.
            if ((options.outWidth >> i <= 1000)
                    && (options.outHeight >> i <= 1000)) {
                in = new BufferedInputStream(
                        new FileInputStream(new File(path)));
                try {
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // RGB_565 stores 2 bytes per pixel instead of the default 4, halving the
                    // memory needed for the retry.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    try {
                        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(new File(path))), null, options);
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        bitmap = null;
                    }
                }
                if (null != bitmap) {
                    try {
                        // Wide or square images taller than 1080 are scaled to height 1080:
                        // 4000x3000 becomes 1440x1080. Tall images wider than 1080 get width 1080:
                        // 3000x4000 becomes 1080x1440. Integer division truncates the other side.
                        if (options.outWidth >= options.outHeight && options.outHeight > 1080) {
                            // 宽图片
                            bitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth * 1080 / options.outHeight, 1080, false);
                        } else if (options.outWidth <= options.outHeight && options.outWidth > 1080) {
                            // 长图片
                            bitmap = Bitmap.createScaledBitmap(bitmap, 1080, options.outHeight * 1080 / options.outWidth, false);
                        }
                    } catch (OutOfMemoryError e) {
                        // If scaling runs out of memory, the file is decoded again as RGB_565 and
                        // the same scaling is retried. A second failure returns whatever bitmap
                        // was last assigned.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        try {
                            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(new File(path))), null, options);
                            if (options.outWidth >= options.outHeight && options.outHeight > 1080) {
                                // 宽图片
                                bitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth * 1080 / options.outHeight, 1080, false);
                            } else if (options.outWidth <= options.outHeight && options.outWidth > 1080) {
                                // 长图片
                                bitmap = Bitmap.createScaledBitmap(bitmap, 1080, options.outHeight * 1080 / options.outWidth, false);
                            }
                        } catch (OutOfMemoryError err) {
                            err.printStackTrace();
                        }

                    }

                }
                return bitmap;
            }
            i += 1;
        }
    }

}
