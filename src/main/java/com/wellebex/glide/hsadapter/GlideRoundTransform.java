/*
 * Redraws a Glide bitmap with rounded corners by painting it through a clamped BitmapShader onto a
 * new ARGB_4444 bitmap of the same size. The corners come from the float array: one radius for all
 * four corners, or four separate radii. transform hands the work to rotateCrop and ignores the
 * requested output width and height. The same array feeds the disk cache key, equals and hashCode,
 * so two transforms with equal radii share cached results.
 */
package com.wellebex.glide.hsadapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Glide 裁剪指定弧度
 */

public class GlideRoundTransform extends BitmapTransformation {
    private float[] btorders;

    /**
     * @param btorders 下标0为统一圆角半径（大于0时使用），否则按 下标1左上，2左下，3右上，4右下
     */
    public GlideRoundTransform(float[] btorders) {
        this.btorders = btorders;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return rotateCrop(pool, toTransform);
    }

    private Bitmap rotateCrop(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The result keeps the source's width and height, and ARGB_4444 keeps an alpha channel so
        // the cut-away corners stay transparent; a new bitmap is created only when the pool hands
        // back null.
        Bitmap final_one = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        if (final_one == null) {
            final_one = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(final_one);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP on both axes is safe here because the shape never extends past the bitmap, so the
        // shader only ever samples real pixels.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setDither(true);
        // Index 0 is always read; when it is 0 or negative, indices 1 to 4 are also read, so the
        // array then needs at least five elements or an ArrayIndexOutOfBoundsException is thrown.
        if (btorders[0] > 0) {
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, btorders[0], btorders[0], paint);
        } else {
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            Path rectPath = new Path();
            // addRoundRect takes x/y radius pairs in the order top-left, top-right, bottom-right,
            // bottom-left, which is why indices 1, 3, 4, 2 are used; for example {0, 8, 8, 0, 0}
            // rounds only the two left corners by 8.
            rectPath.addRoundRect(rectF, new float[]{btorders[1], btorders[1], btorders[3], btorders[3], btorders[4], btorders[4], btorders[2], btorders[2]}, Path.Direction.CCW);
            canvas.drawPath(rectPath, paint);
        }

        return final_one;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Class name plus Arrays.toString makes the key depend on every radius, so {10} and {0,
        // 10, 10, 10, 10} get different cache entries even though they look alike.
        messageDigest.update(getClass().getName().getBytes());
        messageDigest.update(Arrays.toString(btorders).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideRoundTransform)) {
            return false;
        }
        return Arrays.equals(btorders, ((GlideRoundTransform) o).btorders);
    }

    @Override
    public int hashCode() {
        // Combines the class name hash with the array contents, which keeps hashCode consistent
        // with the array-based equals above.
        return getClass().getName().hashCode() * 31 + Arrays.hashCode(btorders);
    }
}
