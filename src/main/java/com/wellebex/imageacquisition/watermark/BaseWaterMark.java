/*
 * Holds the shared settings for picture and text watermarks and writes a finished bitmap to disk.
 * Callers set fields through chained setters and then call generateWaterMark, which subclasses
 * override to draw onto a copy of the source image and pass the result to saveImageToSandBox. That
 * method stores the bitmap as a JPEG under an MD5-based name and reports the outcome through the
 * callback.
 */
package com.wellebex.imageacquisition.watermark;

import android.graphics.Bitmap;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BaseWaterMark {
    public static final int FILLTYPE_NOTILED = 0;
    public static final int FILLTYPE_TILED = 1;
    public static final int FILLTYPE_BACKGROUND = 2;

    public static final int DIRECTION_MIDDLE = 0;
    public static final int DIRECTION_LEFT_UP = 1;
    public static final int DIRECTION_RIGHT_UP = 2;
    public static final int DIRECTION_LEFT_DOWN = 3;
    public static final int DIRECTION_RIGHT_DOWN = 4;

    /**
     * fillType picks tiled, centred background or single placement, and direction applies to
     * single placement. fillAngle is in degrees. alpha runs from 0 to 1 and is scaled by 255 when
     * drawing, so 0.5 gives 127.
     */
    protected int fillType = FILLTYPE_NOTILED;
    protected int fillAngle = 0;
    protected int direction = DIRECTION_MIDDLE;
    protected float alpha = 1.0f;

    /**
     * The text fields are read only by WaterMarkText, and textColor must be a string that
     * Color.parseColor accepts.
     */
    protected String text = "";
    protected int textSize = 18;
    protected String textColor = "#ffffff";

    protected String image;

    public BaseWaterMark setFillType(int fillType) {
        this.fillType = fillType;
        return this;
    }

    public BaseWaterMark setFillAngle(int fillAngle) {
        this.fillAngle = fillAngle;
        return this;
    }

    public BaseWaterMark setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public BaseWaterMark setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public BaseWaterMark setText(String text) {
        this.text = text;
        return this;
    }

    public BaseWaterMark setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public BaseWaterMark setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public BaseWaterMark setImage(String image) {
        this.image = image;
        return this;
    }

    /**
     * Does nothing here, so the callback is never called unless a subclass overrides this method.
     */
    public void generateWaterMark(final String path, IWaterMarkCallBack iWaterMarkCallBack) {
    }

    /**
     * 水印过后保存到沙盒目录
     */
    protected void saveImageToSandBox(Bitmap result, String path, IWaterMarkCallBack iWaterMarkCallBack) {
        try {
            File appDir = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonFile/");
            // The same path always gives the same name.
            String fileName = GmuUtils.md5(path) + ".image";
            File currentFile = new File(appDir, fileName);
            // An older file with that name is deleted so the new output replaces it.
            if (currentFile.exists()) {
                currentFile.delete();
            }
            currentFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(currentFile);
            // Quality 100; JPEG keeps no alpha channel, so transparency in the result is not
            // stored.
            result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (null != iWaterMarkCallBack) {
                iWaterMarkCallBack.success("LightResource://" + fileName);
            }
        } catch (Exception e) {
            if (null != iWaterMarkCallBack) {
                iWaterMarkCallBack.fail("10004", "API内部错误:" + e.getMessage());
            }
        }
    }
}
