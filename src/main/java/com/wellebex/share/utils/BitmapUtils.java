/*
 * Bitmap helpers: take a screenshot through ImageTool, save a bitmap as PNG, fit a bitmap inside a
 * box keeping its aspect ratio, scale to exact sizes, and encode to PNG bytes. The size-limited
 * getZoomImage loops, measuring with bitmapToByteArray and shrinking with the width-and-height
 * overload. The image helpers return null for a null or recycled bitmap instead of throwing.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.wellebex.gmubase.utils.ImageTool;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();


    /**
     * 获得屏幕截图
     * @param activity     当前Activity
     * @return        返回屏幕截图Bitmap对象
     */
    public static Bitmap getScreenShot(Activity activity) {
        return ImageTool.getScreenShot(activity);
    }

    /**
     * 保存截屏到一个文件
     * @param bmp        待保存的截屏Bitmap对象
     * @param filePath        文件路径
     * @return                    true保存成功, false保存失败
     */
    public static boolean saveBitmapToFile(Bitmap bmp, String filePath) {
        // PNG is lossless, so the quality value 100 is ignored. Any exception, including a null
        // bitmap, gives false.
        try {
            FileOutputStream file = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, file);
            file.flush();
            file.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 按原长宽比缩放到指定区域内
    public static Bitmap getThumbBitmap(Bitmap bitmap, int viewWidth, int viewHeight, boolean needRecycled) {

        if (bitmap == null) {                  
            return null;              
        }                  

        if (bitmap.isRecycled()) {                  
            return null;            
        }

        if (viewWidth <= 0 || viewHeight <= 0) {                  
            return null;             
        }

        int finalWidth  = viewWidth;                  
        int finalHeight = viewHeight;

        int originWidth  = bitmap.getWidth();                  
        int originHeight = bitmap.getHeight();

        // 保持长宽比，尽量缩放到区域内，结果可能不足区域长和宽之一
        if ((double) originWidth / viewWidth > (double) originHeight / viewHeight) {
            //按照区域长
            finalWidth = viewWidth;
            finalHeight = (int)(originHeight * 1.0 * finalWidth / originWidth);
        } else {
            //按照区域宽
            finalHeight = viewHeight;
            finalWidth = (int)(originWidth * 1.0 * finalHeight / originHeight);
        }

        // The identity check stops the source from being recycled when it is itself the returned
        // bitmap.
        Bitmap finalBmp = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);

        if (needRecycled && finalBmp != bitmap) {                  
            bitmap.recycle();                  
        }

        return finalBmp;
    }

    /**  
     * 压缩bitmap直到PNG大小不超过maxkb
     * @param bitmap  
     * @param maxkb  
     * @return  
     */  
    public static Bitmap getZoomImage(Bitmap bitmap, double maxkb) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        // Sizes are whole KB by integer division, so 150000 bytes counts as 146.
        int kb = bitmapToByteArray(bitmap, false).length/1024;
        while (kb > maxkb) {//大于需要缩小的kb
            // Dividing each side by sqrt(kb/maxkb) divides the pixel count by that ratio. For
            // example, 400 KB against a 100 KB limit halves each side. The loop repeats because
            // the encoded size does not follow the pixel count exactly.
            double i = kb / maxkb;
            bitmap = getZoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
                bitmap.getHeight() / Math.sqrt(i));
            kb = bitmapToByteArray(bitmap, false).length/1024;
        }

        return bitmap;
    }

    /**  
     * 按照指定大小缩放图片  
     * @param bitmap  
     * @param width  
     * @param height  
     * @return  
     */  
    public static Bitmap getZoomImage(Bitmap bitmap, double width, double height) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        if (width <= 0 || height <= 0) {
            return null;
        }

        //图片原始的宽度和高度  
        float sourceWidth = bitmap.getWidth();
        float sourceHeight = bitmap.getHeight();

        //计算要创建的图片的宽和高  
        float scaleWidth = (float)width / sourceWidth;
        float scaleHeight =(float)height / sourceHeight;

        //生成图片  
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, (int)sourceWidth, (int)sourceHeight,
            matrix, true);

        return result;
    }

    /**  
     * bitmap转为PNG字节数组
     * @param bitmap  
     * @return  
     */  
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is done only after compress has written every byte to the stream, so
        // toByteArray still has the data.
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
