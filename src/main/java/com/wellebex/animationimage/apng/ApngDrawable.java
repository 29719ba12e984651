package com.wellebex.animationimage.apng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.wellebex.gmubase.utils.LogUtils;

/**
 * APNG 图片（tab 图标）的 Drawable。
 * 工程中没有 APNG 帧解码器，这里用 BitmapFactory 解出 APNG 的默认图像（IDAT 中的图像，不支持 APNG 的
 * 解码器显示的就是它），不播放动画：{@link #getLastFrameDrawable()} 返回的也是默认图像。
 * 固有宽高为图像的像素尺寸。
 */
public class ApngDrawable extends Drawable {

    private static final String TAG = "ApngDrawable";

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private ApngDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static ApngDrawable fromFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            LogUtils.e(TAG, "decode apng fail: " + path);
        }
        return new ApngDrawable(bitmap);
    }

    /**
     * 动画播放次数。只解出了默认图像、没有可播放的帧，所以次数不起作用
     */
    public void setLoopLimit(int loopLimit) {
    }

    /**
     * 动画播放结束后停留的图像；解码失败时为 null
     */
    public Drawable getLastFrameDrawable() {
        if (mBitmap == null) {
            return null;
        }
        return new BitmapDrawable(mBitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap != null ? mBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap != null ? mBitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
