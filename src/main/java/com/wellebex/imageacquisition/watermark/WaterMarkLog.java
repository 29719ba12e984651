/*
 * Stamps a picture watermark onto an image and saves the result. generateWaterMark decodes the
 * source and copies it onto a new ARGB canvas. It then loads the watermark bitmap from a local
 * resource, from a URL through the app's image loader, or from a base64 string, and draws it
 * tiled, centred or at one position according to the inherited settings. The finished bitmap goes
 * to saveImageToSandBox. When a callback is given, each failure instead calls fail with code
 * 10004.
 */
package com.wellebex.imageacquisition.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;

import java.io.File;

public class WaterMarkLog extends BaseWaterMark {


    public WaterMarkLog() {
    }

    @Override
    public void generateWaterMark(final String path, IWaterMarkCallBack iWaterMarkCallBack) {
        // An undecodable or missing file gives null, which leads to the final else branch.
        Bitmap source = BitmapFactory.decodeFile(GmuUtils.getLightResourceFilePath(path));
        if (source != null) {
            try {
                int width = source.getWidth();
                int height = source.getHeight();

                // Drawing onto a new mutable ARGB_8888 copy leaves the decoded source unchanged.
                Bitmap newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(source, 0, 0, null);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha((int) (alpha * 255));
                paint.setDither(true);
                paint.setFilterBitmap(true);

                Bitmap tmp = null;
                // The prefix of image selects the loader. Any other prefix leaves tmp null and
                // ends in the failure branch further down.
                if (image.startsWith("LightResource://")) {
                    String filePath = GmuUtils.getLightResourceFilePath(image);
                    File file = new File(filePath);
                    if (file.exists()) {
                        tmp = BitmapFactory.decodeFile(filePath);
                    } else {
                        if (null != iWaterMarkCallBack) {
                            iWaterMarkCallBack.fail("10004", "API内部错误:资源文件加载失败");
                        }
                        return;
                    }
                } else if (image.startsWith("http")) {
                    try {
                        tmp = BitmapFactory.decodeFile(ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().getImageFile(HybridCore.getInstance().getContext(), image, null, null).getCanonicalPath());
                    } catch (Exception e) {
                        if (null != iWaterMarkCallBack) {
                            iWaterMarkCallBack.fail("10004", "API内部错误:资源文件加载失败");
                        }
                        return;
                    }
                } else if (image.startsWith("base64://")) {
                    try {
                        // Every occurrence of the prefix text is removed before decoding.
                        tmp = ImageUtils.base64ToBitmap(image.replace("base64://",""));
                    } catch (Exception e) {
                        if (null != iWaterMarkCallBack) {
                            iWaterMarkCallBack.fail("10004", "API内部错误:资源文件加载失败");
                        }
                        return;
                    }
                }
                if (tmp != null) {
                    // These are the unrotated sizes, used only by the background and
                    // single-placement branches.
                    int tmpWidth = tmp.getWidth();
                    int tmpHeight = tmp.getHeight();
                    int padding = 40;
                    int blank = 80, interstice = 120;
                    if (fillType == FILLTYPE_TILED) {
                        Matrix matrix = new Matrix();
                        // Rotation is about the bitmap's centre. createBitmap with the matrix
                        // returns a new bitmap sized to the rotated bounds, so tmp.getWidth()
                        // below is the rotated width.
                        matrix.setRotate(fillAngle, tmp.getWidth() / 2, tmp.getHeight() / 2);
                        tmp.setHasAlpha(true);
                        tmp = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                        // every other row starts shifted left by one image width
                        for (int dy = padding/2, y = 0; dy <= height; dy += tmp.getHeight() + interstice, y++) {
                            // Rows start at y 20 and step by the rotated height plus 120, and
                            // copies in a row step by the rotated width plus 80. With a rotated
                            // width of 100, row 0 draws at x 20, 200, 380 and row 1 at -80, 100,
                            // 280, until x reaches the image width.
                            float dx = padding / 2 - y % 2 * tmp.getWidth();
                            while (dx < width) {
                                canvas.drawBitmap(tmp, dx, dy, paint);
                                dx += tmp.getWidth() + blank;
                            }
                        }
                    } else if(fillType == FILLTYPE_BACKGROUND) {
                        // Centred using integer division. A 200x100 logo on a 1000x800 image lands
                        // at (400, 350), and direction is ignored here.
                        canvas.drawBitmap(tmp, (width - tmpWidth) / 2, (height - tmpHeight) / 2, paint);
                    } else {
                        // Positions sit 40 px in from the edges. On a 1000x800 image with a
                        // 200x100 logo, RIGHT_DOWN gives (760, 660). Unknown direction values fall
                        // to the centre.
                        double x = 0,y = 0;
                        switch (direction) {
                            case DIRECTION_LEFT_UP:
                                x = padding;
                                y = padding;
                                break;
                            case DIRECTION_RIGHT_UP:
                                x = width - padding - tmpWidth;
                                y = padding;
                                break;
                            case DIRECTION_LEFT_DOWN:
                                x = padding;
                                y = height - padding - tmpHeight;
                                break;
                            case DIRECTION_RIGHT_DOWN:
                                x = width - padding - tmpWidth;
                                y = height - padding - tmpHeight;
                                break;
                            case DIRECTION_MIDDLE:
                            default:
                                x = width / 2 - tmpWidth / 2;
                                y = height / 2 - tmpHeight / 2;
                                break;
                        }
                        canvas.drawBitmap(tmp, (int) x, (int) y, paint);
                    }
                } else {
                    if (null != iWaterMarkCallBack) {
                        iWaterMarkCallBack.fail("10004", "API内部错误:资源文件加载失败");
                    }
                    return;
                }
                // The timestamp prefix makes the MD5 file name differ from earlier calls on the
                // same path, as long as they ran in a different millisecond.
                saveImageToSandBox(newBitmap, System.currentTimeMillis() + path, iWaterMarkCallBack);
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
