/*
 * Paints a Background's image into a view's canvas, offset by the view's scroll so it stays
 * aligned with the visible area. drawBackground is what the Gmu views call from onDraw. It clips
 * to rounded corners when any radius is positive, can rescale the image to a percentage size given
 * in bgSize, and then tiles it by the repeat mode. drawBackground2 is a simpler variant with no
 * clipping or sizing. Both hold no state: each call allocates its own Paint and any scratch
 * bitmap, and exceptions are caught so drawing stops early instead of propagating.
 */
package org.apache.weex.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import java.text.NumberFormat;

public class DrawUtil {
    private static final String TAG = "DrawUtil";

    /**
     * Tiles the image from the scroll origin, with counts rounded to the nearest whole number, not
     * up. A 250 px view over a 100 px image gives Math.round(2.5) = 3 tiles, but a 240 px view
     * gives 2, leaving 40 px bare. The repeat string is compared exactly against the Background
     * constants, and any exception is swallowed silently.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static void drawBackground2(View view, Background background, Canvas canvas) {
        if (background == null) {
            return;
        }
        Paint paint = new Paint();

        paint.setDither(true);
        // The canvas in onDraw is already translated by minus the scroll, so adding
        // scrollX/scrollY pins the image to the visible area instead of letting it scroll with the
        // content.
        int scrollX = view.getScrollX();
        int scrollY = view.getScrollY();

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        try {

            if (background.getImage() != null) {
                int imageWidth = background.getImage().getWidth();
                int imageHeight = background.getImage().getHeight();

                int repeatX, repeatY;
                repeatX = Math.round((float) viewWidth / imageWidth);
                repeatY = Math.round((float) viewHeight / imageHeight);

                // An image larger than the view would round to 0 tiles; forcing at least 1 still
                // draws one copy.
                if (repeatX < 1) {
                    repeatX = 1;
                }
                if (repeatY < 1) {
                    repeatY = 1;
                }

                if (background.getRepeatString().equals(Background.NO_REPEAT)) {
                    canvas.drawBitmap(background.getImage(), 0 + scrollX, 0 + scrollY, paint);
                } else if (background.getRepeatString().equals(Background.REPEAT_X)) {
                    for (int i = 0; i < repeatX; i++) {
                        canvas.drawBitmap(background.getImage(), 0 + scrollX + imageWidth * i, 0 + scrollY, paint);
                    }
                } else if (background.getRepeatString().equals(Background.REPEAT_Y)) {
                    for (int i = 0; i < repeatY; i++) {
                        canvas.drawBitmap(background.getImage(), 0 + scrollX, 0 + scrollY + imageHeight * i, paint);
                    }
                } else if (background.getRepeatString().equals(Background.REPEAT)) {
                    //先绘制到一张大图上再绘制
                    Bitmap bitmap = Bitmap.createBitmap(background.getImage().getWidth(), viewHeight, Bitmap.Config.ARGB_8888);
                    // Repeat first builds one column strip, the image's width by the view's
                    // height, and stacks repeatY copies into it. It then draws that strip repeatX
                    // times across, so the outer canvas takes repeatX draws instead of repeatX ×
                    // repeatY.
                    Canvas canvas2 = new Canvas(bitmap);
                    int height = background.getImage().getHeight();
                    for (int i = 0; i < repeatY; i++) {
                        canvas2.drawBitmap(background.getImage(), 0, i * height, paint);
                    }
                    for (int i = 0; i < repeatX; i++) {
                        canvas.drawBitmap(bitmap, 0 + scrollX + imageWidth * i, 0 + scrollY, paint);
                    }
                    // The strip is scratch memory created on every call; recycling it frees its
                    // pixels once it has been drawn.
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null background or null image draws nothing. Otherwise tile counts are rounded up so the
     * tiles always cover the view: a 230 px view over a 100 px image gives 2.3, which rounds to 2
     * and is raised to 3.
     */
    public static void drawBackground(View view, Background background, Canvas canvas) {

        if (background == null) {
            return;
        }

        // Radii default to eight zeros. A supplied array replaces them, and any positive entry
        // turns on rounded clipping; Path.addRoundRect reads the values as x/y pairs per corner,
        // so the array should hold eight values.
        float[] radius = new float[8];
        boolean drawRound2 = false;
        if (background.getBordarRadius() != null) {
            radius = background.getBordarRadius();
            for (float aRadius : radius) {
                if (aRadius > 0) {
                    drawRound2 = true;
                }
            }
        }

        float scrollX = view.getScrollX();
        float scrollY = view.getScrollY();
        float viewWidth = view.getMeasuredWidth();
        float viewHeight = view.getMeasuredHeight();

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // These run on every draw, before the image check. Even a background with no image
        // switches the view to a hardware layer and installs a draw filter that adds anti-aliasing
        // and bitmap filtering to every paint on this canvas.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        float right = scrollX + viewWidth;
        float bottom = scrollY + viewHeight;

        if (background.getImage() == null) return;

        try {
            int bitMapWidth = background.getImage().getWidth();
            int bitmpaHeight = background.getImage().getHeight();

            //倍数参数
            float repeatX = viewWidth / (float) bitMapWidth;
            float repeatY = viewHeight / (float) bitmpaHeight;

            float roundRepeatX = Math.round(repeatX);
            float roundRepeatY = Math.round(repeatY);

            // Raising by one when the rounded value falls short of the exact ratio makes this a
            // ceiling. The floor of 1 covers a zero-size view.
            roundRepeatX = (roundRepeatX < repeatX) ? roundRepeatX + 1 : roundRepeatX;
            roundRepeatY = (roundRepeatY < repeatY) ? roundRepeatY + 1 : roundRepeatY;
            if (roundRepeatX < 1) {
                roundRepeatX = 1f;
            }
            if (roundRepeatY < 1) {
                roundRepeatY = 1f;
            }

            Path path = null;
            if (drawRound2) {
                //按圆角裁剪
                path = new Path();
                // The clip rectangle is the visible area in scrolled coordinates, matching where
                // the tiles are drawn. It is not restored, so anything drawn afterwards on this
                // canvas in the same pass, such as GmuEditText's text, is clipped too.
                RectF rectF = new RectF(scrollX, scrollY, right, bottom);
                path.addRoundRect(rectF, radius, Path.Direction.CW);
                canvas.clipPath(path);
            }
            String bgSize = background.getBgSize();
            String repeatString = background.getRepeatString();

            // A missing repeat mode means repeat on both axes. An unknown non-empty value matches
            // none of the branches below and draws nothing.
            if (TextUtils.isEmpty(repeatString)) {
                repeatString = Background.REPEAT;
            }

            // Size is honoured only when the trimmed spec has exactly two tokens separated by a
            // single space, such as "50% 25%". A double space or a single token skips straight to
            // drawing at the image's own size.
            if (!TextUtils.isEmpty(bgSize) && bgSize != null && bgSize.trim().contains(" ") && !bgSize.trim().contains("  ")) {
                String[] sizeString = bgSize.trim().split(" ");
                if (sizeString.length == 2) {
                    float rePeadX;
                    float rePeadY;
                    Double formatX = 0.0d;
                    Double formatY = 0.0d;
                    //百分比解析
                    try {
                        String widthSpec = sizeString[0];
                        String heightSpec = sizeString[1];

                        // In the default locale the percent format parses "50%" to 0.5, so each
                        // factor is a fraction of the view's size. A spec it cannot parse throws,
                        // is caught below, and falls back to the image's own size.
                        NumberFormat nf = NumberFormat.getPercentInstance();
                        String formatXString = nf.parse(widthSpec) + "";
                        String formatYString = nf.parse(heightSpec) + "";
                        formatX = Double.valueOf(formatXString);
                        formatY = Double.valueOf(formatYString);

                        //如果为负数，则认为该spec有问题
                        if (formatX >= 0 && formatY >= 0) {
                            // A zero factor ends the call without drawing, after the clip has
                            // already been applied. Negative factors skip this block and fall back
                            // to the image's own size.
                            if (formatX == 0 || formatY == 0) {
                                return;
                            }
                            // Tile size in pixels: a 200x100 view with "50% 50%" gives 100x50, so
                            // repeatX = 2 and repeatY = 2, and two columns by two rows fill the
                            // view.
                            bitMapWidth = (int) (viewWidth * formatX);
                            bitmpaHeight = (int) (viewHeight * formatY);

                            //为了使用Bitmap将大小转换为浮点型计算
                            float fBitmapWidth = (float) bitMapWidth;
                            float fBitmapHeight = (float) bitmpaHeight;

                            repeatX = viewWidth / fBitmapWidth;
                            repeatY = viewHeight / fBitmapHeight;

                            roundRepeatX = Math.round(repeatX);
                            roundRepeatY = Math.round(repeatY);

                            roundRepeatX = (roundRepeatX < repeatX) ? roundRepeatX + 1 : roundRepeatX;
                            roundRepeatY = (roundRepeatY < repeatY) ? roundRepeatY + 1 : roundRepeatY;

                            if (roundRepeatX < 1) {
                                roundRepeatX = 1f;
                            }
                            if (roundRepeatY < 1) {
                                roundRepeatY = 1f;
                            }

                            //用Bitmap重新绘制一张大图
                            Rect src = new Rect();
                            src.left = 0;
                            src.top = 0;
                            src.right = background.getImage().getWidth();
                            src.bottom = background.getImage().getHeight();
                            // The image is scaled once into a tile of the target size. RGB_565 has
                            // no alpha channel and the tile is filled white first, so transparent
                            // parts of the image show as white.
                            Bitmap bitmap = Bitmap.createBitmap(bitMapWidth, bitmpaHeight,
                                    Bitmap.Config.RGB_565);
                            Canvas canvas2 = new Canvas(bitmap);
                            canvas2.drawColor(Color.WHITE);
                            RectF srcRect = new RectF(0, 0, fBitmapWidth, fBitmapHeight);
                            canvas2.drawBitmap(background.getImage(), src, srcRect, mPaint);

                            // These checks are separate ifs, but the mode values all differ, so at
                            // most one of them draws.
                            boolean isrepeat = Background.REPEAT.equals(repeatString);
                            if (isrepeat) {
                                for (int xx = 0; xx < roundRepeatX; xx++) {
                                    for (int yy = 0; yy < roundRepeatY; yy++) {
                                        rePeadX = xx * bitMapWidth + scrollX;
                                        rePeadY = yy * bitmpaHeight + scrollY;
                                        canvas.drawBitmap(bitmap, rePeadX, rePeadY, mPaint);
                                    }
                                }
                            }

                            boolean isrepeat_x = Background.REPEAT_X.equals(repeatString);
                            if (isrepeat_x) {
                                for (int xx = 0; xx < roundRepeatX; xx++) {
                                    rePeadX = xx * bitMapWidth + scrollX;
                                    rePeadY = 0 + scrollY;
                                    canvas.drawBitmap(bitmap, rePeadX, rePeadY, mPaint);
                                }
                            }

                            boolean isrepeat_y = Background.REPEAT_Y.equals(repeatString);
                            if (isrepeat_y) {
                                for (int yy = 0; yy < roundRepeatY; yy++) {
                                    rePeadX = 0 + scrollX;
                                    rePeadY = yy * bitmpaHeight + scrollY;
                                    canvas.drawBitmap(bitmap, rePeadX, rePeadY, mPaint);
                                }
                            }

                            boolean isnrepeat = Background.NO_REPEAT.equals(repeatString);
                            if (isnrepeat) {
                                rePeadX = 0 + scrollX;
                                rePeadY = 0 + scrollY;
                                canvas.drawBitmap(bitmap, rePeadX, rePeadY, mPaint);
                            }

                            // Returning here keeps the unscaled tiling below from drawing over the
                            // scaled tiles.
                            return;
                        }

                    } catch (Exception e) {
                        // 失败时按原图绘制
                    }
                }
            }

            // Unscaled path, also reached when size parsing fails: tiles use the image's own size
            // and the rounded-up counts computed earlier.
            boolean isrepeat = Background.REPEAT.equals(repeatString);
            if (isrepeat) {
                for (int xx = 0; xx < roundRepeatX; xx++) {
                    for (int yy = 0; yy < roundRepeatY; yy++) {
                        canvas.drawBitmap(background.getImage(), xx * bitMapWidth + scrollX, yy * bitmpaHeight + scrollY, mPaint);
                    }
                }
            }

            boolean isrepeat_x = Background.REPEAT_X.equals(repeatString);
            if (isrepeat_x) {
                for (int xx = 0; xx < roundRepeatX; xx++) {
                    canvas.drawBitmap(background.getImage(), xx * bitMapWidth + scrollX, 0 + scrollY, mPaint);
                }
            }

            boolean isrepeat_y = Background.REPEAT_Y.equals(repeatString);
            if (isrepeat_y) {
                for (int yy = 0; yy < roundRepeatY; yy++) {
                    canvas.drawBitmap(background.getImage(), 0 + scrollX, yy * bitmpaHeight + scrollY, mPaint);
                }
            }

            boolean isnrepeat = Background.NO_REPEAT.equals(repeatString);
            if (isnrepeat) {
                canvas.drawBitmap(background.getImage(), 0 + scrollX, 0 + scrollY, mPaint);
            }
        } catch (Exception e) {
            // Tiles drawn before a failure stay on the canvas. The stack trace is printed, and the
            // caller's onDraw carries on normally.
            e.printStackTrace();
        }
    }
}
