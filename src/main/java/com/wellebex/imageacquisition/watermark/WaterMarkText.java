/*
 * Draws a text watermark onto an image and saves it. generateWaterMark checks that the source file
 * exists, decodes it onto a new ARGB canvas and sets up a paint from the inherited colour, alpha
 * and size. It then either repeats the text across the image at fillAngle or draws it once at the
 * chosen direction. Output goes through saveImageToSandBox. Missing files, undecodable images and
 * exceptions such as a bad colour string each report code 10004 through fail.
 */
package com.wellebex.imageacquisition.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.File;

public class WaterMarkText extends BaseWaterMark {

    @Override
    public void generateWaterMark(final String path, IWaterMarkCallBack iWaterMarkCallBack) {
        final String srcPath = GmuUtils.getLightResourceFilePath(path);
        File file = new File(srcPath);
        if (file.exists()) {
            try {
                Bitmap source = BitmapFactory.decodeFile(srcPath);
                if (source != null) {
                    int width = source.getWidth();
                    int height = source.getHeight();
                    Bitmap newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawBitmap(source, 0, 0, null);
                    canvas.save();
                    HybridCore.getInstance().getContext();
                    //添加文字
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // Color.parseColor throws on a string it does not recognise, and the outer
                    // catch turns that into a fail callback.
                    textPaint.setColor(Color.parseColor(textColor));
                    // Setting alpha after the colour replaces any alpha given in the colour
                    // string.
                    textPaint.setAlpha((int) (alpha * 255));
                    textPaint.setTextSize(textSize);
                    textPaint.setDither(true);
                    textPaint.setFilterBitmap(true);
                    Rect bounds = new Rect();
                    // bounds is the tight pixel box of the text, used for row spacing and for
                    // right and bottom offsets.
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    if (fillType == FILLTYPE_TILED) {
                        canvas.save();
                        float length = textPaint.measureText(text);
                        int padding = 30;
                        //文字之间的间隙，也就是空白的宽度
                        int blank = 80, interstice = 120;
                        // Rows begin at y 30 and step by the text height plus 120. Odd rows start
                        // one text length left of 30, so for text 100 px long, rows start at x 30
                        // and then -70, with copies 180 px apart.
                        for (int dy = padding, index = 0; dy <= height; dy += bounds.height() + interstice, index++) {
                            float startX = padding - index % 2 * length;
                            while (startX < width) {
                                // Each copy follows a straight path as long as the text, at
                                // fillAngle degrees, which tilts the text. At 0 the path is
                                // horizontal.
                                Path mPath = new Path();
                                mPath.moveTo(startX, dy);
                                mPath.lineTo((float) (startX + length * Math.cos(fillAngle * Math.PI / 180)),
                                        (float) (dy + length * Math.sin(fillAngle * Math.PI / 180)));
                                canvas.drawTextOnPath(text, mPath, 0, 0, textPaint);
                                startX += length + blank;
                            }
                        }
                        canvas.restore();
                    } else {
                        // FILLTYPE_BACKGROUND has no branch of its own here, so it follows
                        // direction like single placement.
                        double startX = 0, startY = 0;
                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
                        // offY is the font box's centre measured from the baseline. With top -20
                        // and bottom 5 it is 12.5 - 20 = -7.5, so LEFT_UP gets a baseline of 47.5,
                        // which puts the box's centre at y 40.
                        float offY = fontTotalHeight / 2 + fontMetrics.top;
                        int padding = 40;
                        switch (direction) {
                            case DIRECTION_LEFT_UP:
                                startX = padding;
                                startY = padding - offY;
                                break;
                            case DIRECTION_RIGHT_UP:
                                // Uses the measured text width so the text ends about 40 px from
                                // the right edge.
                                startX = width - padding - bounds.width();
                                startY = padding - offY;
                                break;
                            case DIRECTION_LEFT_DOWN:
                                startX = padding;
                                startY = height - padding - bounds.height() - offY;
                                break;
                            case DIRECTION_RIGHT_DOWN:
                                startX = width - padding - bounds.width();
                                startY = height - padding - bounds.height() - offY;
                                break;
                            case DIRECTION_MIDDLE:
                            default:
                                startX = width / 2 - bounds.width() / 2;
                                // Centres the font box vertically and converts its top to a
                                // baseline. With height 800, ascent -17 and descent 4, this gives
                                // (800 - 21) / 2 + 17 = 406.5.
                                startY = (height - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent();
                                break;
                        }
                        canvas.drawText(text, (int) startX, (int) startY, textPaint);
                    }
                    // Uses the same timestamp-prefixed naming as the picture watermark.
                    saveImageToSandBox(newBitmap, System.currentTimeMillis() + path, iWaterMarkCallBack);
                } else if (null != iWaterMarkCallBack){
                    iWaterMarkCallBack.fail("10004", "API内部错误:资源文件加载失败");
                }
            } catch (Exception e) {
                if (null != iWaterMarkCallBack) {
                    iWaterMarkCallBack.fail("10004", "API内部错误:" + e.getMessage());
                }
            }
        } else {
            if (null != iWaterMarkCallBack) {
                iWaterMarkCallBack.fail("10004", "API内部错误:资源文件加载失败");
            }
        }
    }
}
