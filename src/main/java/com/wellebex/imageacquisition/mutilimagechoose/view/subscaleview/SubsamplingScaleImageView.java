package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.decoder.ImageDecoder;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.decoder.ImageRegionDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 可缩放、拖动的大图View。uri来源按当前缩放的采样率分块解码（只解码可见的块），Bitmap来源直接绘制。
 * 单击、长按转给View的OnClickListener/OnLongClickListener，双击放大/还原。
 */
public class SubsamplingScaleImageView extends View {

    private static final String TAG = "SubsamplingScaleImageView";

    private final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object decoderLock = new Object();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final float[] srcArray = new float[8];
    private final float[] dstArray = new float[8];

    /**
     * 整图：Bitmap来源，或无法分块解码时整张解码的结果
     */
    private Bitmap bitmap;
    private boolean bitmapFromSource;
    private ImageRegionDecoder decoder;
    private int rawWidth;
    private int rawHeight;
    private int orientation;
    private int generation;

    private float scale;
    private float minScale;
    private float maxScale = 2f;
    private final PointF vTranslate = new PointF();
    private Float pendingScale;
    private PointF pendingCenter;
    private boolean ready;

    private int fullSampleSize;
    private Map<Integer, List<Tile>> tileMap;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private static class Tile {
        Rect sRect;
        int sampleSize;
        Bitmap bitmap;
        boolean loading;
    }

    public SubsamplingScaleImageView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!ready || scaleDetector.isInProgress()) {
                    return false;
                }
                float expectedX = vTranslate.x - distanceX;
                vTranslate.x = expectedX;
                vTranslate.y -= distanceY;
                fitToBounds();
                // 横向拖到边缘时交给父View（ViewPager）翻页
                boolean atEdge = Math.abs(vTranslate.x - expectedX) > 0.5f && Math.abs(distanceX) > Math.abs(distanceY);
                requestParentDisallowIntercept(!atEdge);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!ready) {
                    return false;
                }
                float doubleTapScale = Math.min(getMaxScale(), minScale * 2);
                if (scale < doubleTapScale * 0.9f) {
                    zoomAt(doubleTapScale, e.getX(), e.getY());
                } else {
                    scale = minScale;
                    fitToBounds();
                }
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!ready) {
                    return false;
                }
                zoomAt(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setImage(ImageSource imageSource) {
        setImage(imageSource, null);
    }

    public void setImage(ImageSource imageSource, ImageViewState state) {
        reset();
        if (state != null) {
            orientation = normalizeOrientation(state.getOrientation());
            pendingScale = state.getScale();
            pendingCenter = state.getCenter();
        }
        if (imageSource.getBitmap() != null) {
            bitmap = imageSource.getBitmap();
            bitmapFromSource = true;
            rawWidth = bitmap.getWidth();
            rawHeight = bitmap.getHeight();
            invalidate();
            return;
        }
        final Uri uri = imageSource.getUri();
        final Context context = getContext().getApplicationContext() != null ? getContext().getApplicationContext() : getContext();
        final int gen = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ImageRegionDecoder regionDecoder = new SkiaImageRegionDecoder();
                Point dimensions = null;
                Bitmap full = null;
                try {
                    dimensions = regionDecoder.init(context, uri);
                } catch (Exception e) {
                    // 不支持分块解码的格式，整张解码
                    regionDecoder = null;
                    try {
                        full = new SkiaImageDecoder().decode(context, uri);
                    } catch (Exception e1) {
                        LogUtils.e(TAG, "decode " + uri + " failed: " + e1.getMessage());
                    }
                }
                final ImageRegionDecoder finalDecoder = regionDecoder;
                final Point finalDimensions = dimensions;
                final Bitmap finalFull = full;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            if (finalDecoder != null) {
                                finalDecoder.recycle();
                            }
                            return;
                        }
                        if (finalDecoder != null && finalDimensions != null) {
                            decoder = finalDecoder;
                            rawWidth = finalDimensions.x;
                            rawHeight = finalDimensions.y;
                        } else if (finalFull != null) {
                            bitmap = finalFull;
                            rawWidth = finalFull.getWidth();
                            rawHeight = finalFull.getHeight();
                        }
                        invalidate();
                    }
                });
            }
        });
    }

    /**
     * @param scale   缩放（屏幕像素/图片像素）
     * @param sCenter 显示在视图中心的图片坐标
     */
    public void setScaleAndCenter(float scale, PointF sCenter) {
        if (ready) {
            applyScaleAndCenter(scale, sCenter);
            invalidate();
        } else {
            pendingScale = scale;
            pendingCenter = sCenter;
        }
    }

    public float getScale() {
        return scale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    private float getMaxScale() {
        return Math.max(maxScale, minScale);
    }

    private void reset() {
        generation++;
        ready = false;
        scale = 0;
        pendingScale = null;
        pendingCenter = null;
        orientation = 0;
        rawWidth = 0;
        rawHeight = 0;
        recycleTiles();
        tileMap = null;
        if (bitmap != null && !bitmapFromSource) {
            bitmap.recycle();
        }
        bitmap = null;
        bitmapFromSource = false;
        final ImageRegionDecoder old = decoder;
        decoder = null;
        if (old != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (decoderLock) {
                        old.recycle();
                    }
                }
            });
        }
    }

    private static int normalizeOrientation(int orientation) {
        return orientation == 90 || orientation == 180 || orientation == 270 ? orientation : 0;
    }

    private int sWidth() {
        return orientation == 90 || orientation == 270 ? rawHeight : rawWidth;
    }

    private int sHeight() {
        return orientation == 90 || orientation == 270 ? rawWidth : rawHeight;
    }

    private void applyScaleAndCenter(float newScale, PointF sCenter) {
        scale = Math.max(minScale, Math.min(getMaxScale(), newScale));
        vTranslate.x = getWidth() / 2f - sCenter.x * scale;
        vTranslate.y = getHeight() / 2f - sCenter.y * scale;
        fitToBounds();
    }

    private void zoomAt(float newScale, float focusX, float focusY) {
        newScale = Math.max(minScale, Math.min(getMaxScale(), newScale));
        vTranslate.x = focusX - (focusX - vTranslate.x) * newScale / scale;
        vTranslate.y = focusY - (focusY - vTranslate.y) * newScale / scale;
        scale = newScale;
        fitToBounds();
    }

    /**
     * 图片小于视图时居中，大于视图时不露出边缘
     */
    private void fitToBounds() {
        float width = sWidth() * scale;
        float height = sHeight() * scale;
        vTranslate.x = width <= getWidth() ? (getWidth() - width) / 2 : Math.max(getWidth() - width, Math.min(0, vTranslate.x));
        vTranslate.y = height <= getHeight() ? (getHeight() - height) / 2 : Math.max(getHeight() - height, Math.min(0, vTranslate.y));
    }

    private void checkReady() {
        if (ready || rawWidth <= 0 || rawHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        minScale = Math.min(getWidth() / (float) sWidth(), getHeight() / (float) sHeight());
        if (pendingScale != null && pendingCenter != null) {
            applyScaleAndCenter(pendingScale, pendingCenter);
        } else {
            scale = minScale;
            fitToBounds();
        }
        pendingScale = null;
        pendingCenter = null;
        ready = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready && w > 0 && h > 0) {
            PointF center = new PointF((oldw / 2f - vTranslate.x) / scale, (oldh / 2f - vTranslate.y) / scale);
            minScale = Math.min(w / (float) sWidth(), h / (float) sHeight());
            applyScaleAndCenter(scale, center);
            recycleTiles();
            tileMap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        checkReady();
        if (!ready) {
            return;
        }
        if (bitmap != null) {
            drawRaw(canvas, bitmap, new Rect(0, 0, rawWidth, rawHeight));
            return;
        }
        if (decoder == null) {
            return;
        }
        if (tileMap == null) {
            initTiles();
        }
        int sampleSize = Math.min(fullSampleSize, calculateSampleSize(scale));
        Rect visible = visibleRawRect();
        for (Map.Entry<Integer, List<Tile>> entry : tileMap.entrySet()) {
            int level = entry.getKey();
            for (Tile tile : entry.getValue()) {
                boolean needed = level == fullSampleSize || (level == sampleSize && Rect.intersects(tile.sRect, visible));
                if (!needed) {
                    if (tile.bitmap != null) {
                        tile.bitmap.recycle();
                        tile.bitmap = null;
                    }
                } else if (tile.bitmap == null && !tile.loading) {
                    loadTile(tile);
                }
            }
        }
        // 先画整图的低分辨率层，再画当前采样率的可见块
        for (Tile tile : tileMap.get(fullSampleSize)) {
            if (tile.bitmap != null) {
                drawRaw(canvas, tile.bitmap, tile.sRect);
            }
        }
        if (sampleSize != fullSampleSize) {
            for (Tile tile : tileMap.get(sampleSize)) {
                if (tile.bitmap != null) {
                    drawRaw(canvas, tile.bitmap, tile.sRect);
                }
            }
        }
    }

    private static int calculateSampleSize(float scale) {
        int sampleSize = 1;
        if (scale <= 0) {
            return sampleSize;
        }
        while (sampleSize * 2 <= 1 / scale) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private void initTiles() {
        tileMap = new LinkedHashMap<>();
        fullSampleSize = calculateSampleSize(minScale);
        for (int sampleSize = fullSampleSize; sampleSize >= 1; sampleSize /= 2) {
            int xTiles = 1;
            int yTiles = 1;
            if (sampleSize != fullSampleSize) {
                xTiles = Math.max(1, (int) Math.ceil(rawWidth / (float) sampleSize / getWidth()));
                yTiles = Math.max(1, (int) Math.ceil(rawHeight / (float) sampleSize / getHeight()));
            }
            List<Tile> tiles = new ArrayList<>(xTiles * yTiles);
            int tileWidth = (int) Math.ceil(rawWidth / (float) xTiles);
            int tileHeight = (int) Math.ceil(rawHeight / (float) yTiles);
            for (int x = 0; x < xTiles; x++) {
                for (int y = 0; y < yTiles; y++) {
                    Tile tile = new Tile();
                    tile.sampleSize = sampleSize;
                    tile.sRect = new Rect(x * tileWidth, y * tileHeight,
                            Math.min(rawWidth, (x + 1) * tileWidth), Math.min(rawHeight, (y + 1) * tileHeight));
                    tiles.add(tile);
                }
            }
            tileMap.put(sampleSize, tiles);
        }
    }

    private void recycleTiles() {
        if (tileMap == null) {
            return;
        }
        for (List<Tile> tiles : tileMap.values()) {
            for (Tile tile : tiles) {
                if (tile.bitmap != null) {
                    tile.bitmap.recycle();
                    tile.bitmap = null;
                }
            }
        }
    }

    private void loadTile(final Tile tile) {
        tile.loading = true;
        final int gen = generation;
        final ImageRegionDecoder regionDecoder = decoder;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    synchronized (decoderLock) {
                        if (regionDecoder.isReady()) {
                            result = regionDecoder.decodeRegion(tile.sRect, tile.sampleSize);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "decode tile failed: " + e.getMessage());
                }
                final Bitmap finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tile.loading = false;
                        if (gen != generation || tileMap == null) {
                            if (finalResult != null) {
                                finalResult.recycle();
                            }
                            return;
                        }
                        tile.bitmap = finalResult;
                        invalidate();
                    }
                });
            }
        });
    }

    /**
     * 文件坐标 -> 视图坐标（含旋转）
     */
    private void rawToView(float x, float y, float[] out, int offset) {
        float sx;
        float sy;
        switch (orientation) {
            case 90:
                sx = rawHeight - y;
                sy = x;
                break;
            case 180:
                sx = rawWidth - x;
                sy = rawHeight - y;
                break;
            case 270:
                sx = y;
                sy = rawWidth - x;
                break;
            default:
                sx = x;
                sy = y;
                break;
        }
        out[offset] = sx * scale + vTranslate.x;
        out[offset + 1] = sy * scale + vTranslate.y;
    }

    /**
     * 视图中可见区域对应的文件坐标
     */
    private Rect visibleRawRect() {
        float left = -vTranslate.x / scale;
        float top = -vTranslate.y / scale;
        float right = (getWidth() - vTranslate.x) / scale;
        float bottom = (getHeight() - vTranslate.y) / scale;
        float[] xs = new float[2];
        float[] ys = new float[2];
        float[][] corners = {{left, top}, {right, bottom}};
        for (int i = 0; i < 2; i++) {
            float ox = corners[i][0];
            float oy = corners[i][1];
            switch (orientation) {
                case 90:
                    xs[i] = oy;
                    ys[i] = rawHeight - ox;
                    break;
                case 180:
                    xs[i] = rawWidth - ox;
                    ys[i] = rawHeight - oy;
                    break;
                case 270:
                    xs[i] = rawWidth - oy;
                    ys[i] = ox;
                    break;
                default:
                    xs[i] = ox;
                    ys[i] = oy;
                    break;
            }
        }
        return new Rect((int) Math.min(xs[0], xs[1]), (int) Math.min(ys[0], ys[1]),
                (int) Math.ceil(Math.max(xs[0], xs[1])), (int) Math.ceil(Math.max(ys[0], ys[1])));
    }

    private void drawRaw(Canvas canvas, Bitmap tileBitmap, Rect sRect) {
        float w = tileBitmap.getWidth();
        float h = tileBitmap.getHeight();
        srcArray[0] = 0;
        srcArray[1] = 0;
        srcArray[2] = w;
        srcArray[3] = 0;
        srcArray[4] = w;
        srcArray[5] = h;
        srcArray[6] = 0;
        srcArray[7] = h;
        rawToView(sRect.left, sRect.top, dstArray, 0);
        rawToView(sRect.right, sRect.top, dstArray, 2);
        rawToView(sRect.right, sRect.bottom, dstArray, 4);
        rawToView(sRect.left, sRect.bottom, dstArray, 6);
        matrix.setPolyToPoly(srcArray, 0, dstArray, 0, 4);
        canvas.drawBitmap(tileBitmap, matrix, bitmapPaint);
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 放大后拖动由自己处理，未放大时允许父View翻页
            requestParentDisallowIntercept(ready && scale > minScale * 1.01f);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            requestParentDisallowIntercept(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleTiles();
    }

    /**
     * BitmapRegionDecoder 分块解码
     */
    private static class SkiaImageRegionDecoder implements ImageRegionDecoder {
        private BitmapRegionDecoder regionDecoder;

        @Override
        public Point init(Context context, Uri uri) throws Exception {
            InputStream inputStream = openStream(context, uri);
            try {
                regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            } finally {
                inputStream.close();
            }
            if (regionDecoder == null) {
                throw new IllegalStateException("region decoder unavailable for " + uri);
            }
            return new Point(regionDecoder.getWidth(), regionDecoder.getHeight());
        }

        @Override
        public Bitmap decodeRegion(Rect sRect, int sampleSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return regionDecoder.decodeRegion(sRect, options);
        }

        @Override
        public boolean isReady() {
            return regionDecoder != null && !regionDecoder.isRecycled();
        }

        @Override
        public void recycle() {
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
        }
    }

    /**
     * BitmapFactory 整张解码
     */
    private static class SkiaImageDecoder implements ImageDecoder {
        @Override
        public Bitmap decode(Context context, Uri uri) throws Exception {
            InputStream inputStream = openStream(context, uri);
            try {
                Bitmap result = BitmapFactory.decodeStream(inputStream);
                if (result == null) {
                    throw new IllegalStateException("can not decode " + uri);
                }
                return result;
            } finally {
                inputStream.close();
            }
        }
    }

    private static InputStream openStream(Context context, Uri uri) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        InputStream inputStream = resolver.openInputStream(uri);
        if (inputStream == null) {
            throw new IllegalStateException("can not open " + uri);
        }
        return inputStream;
    }
}
