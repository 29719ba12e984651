package com.wellebex.imageacquisition.mutilimagechoose.view.transfer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大、放大后拖动的ImageView。图片按设置的ScaleType（FIT_CENTER）放置，用户的缩放拖动叠加在其上。
 */
public class TransferImage extends ImageView {

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean gestureEnable = true;
    private float minScale = 1f;
    private float maxScale = 3f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public TransferImage(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || getSuppScale() <= 1f) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                boolean atEdge = checkBounds() && Math.abs(distanceX) > Math.abs(distanceY);
                requestParentDisallowIntercept(!atEdge);
                applyMatrix();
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
                if (isPhotoNotChanged()) {
                    float target = Math.max(1f, maxScale);
                    suppMatrix.postScale(target, target, e.getX(), e.getY());
                    checkBounds();
                    applyMatrix();
                } else {
                    reset();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getSuppScale();
                float target = Math.max(minScale, Math.min(maxScale, current * detector.getScaleFactor()));
                float factor = target / current;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                applyMatrix();
                return true;
            }
        });
    }

    void setGestureEnable(boolean gestureEnable) {
        this.gestureEnable = gestureEnable;
    }

    void setMinScale(float minScale) {
        if (minScale > 0) {
            this.minScale = minScale;
        }
    }

    void setMaxScale(float maxScale) {
        if (maxScale > 0) {
            this.maxScale = maxScale;
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
            return;
        }
        this.scaleType = scaleType;
        updateBaseMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /**
     * 用户是否未缩放、拖动过图片
     */
    public boolean isPhotoNotChanged() {
        return suppMatrix.isIdentity();
    }

    /**
     * 还原到初始位置
     */
    public void reset() {
        suppMatrix.reset();
        applyMatrix();
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        // 父类构造时尚未初始化
        if (drawable == null || baseMatrix == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        Matrix.ScaleToFit fit;
        switch (scaleType) {
            case FIT_START:
                fit = Matrix.ScaleToFit.START;
                break;
            case FIT_END:
                fit = Matrix.ScaleToFit.END;
                break;
            case FIT_XY:
                fit = Matrix.ScaleToFit.FILL;
                break;
            default:
                fit = Matrix.ScaleToFit.CENTER;
                break;
        }
        baseMatrix.setRectToRect(src, dst, fit);
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private float getSuppScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 放大时不露出边缘，小于视图时居中
     *
     * @return 横向是否被边缘限制
     */
    private boolean checkBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return true;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        float width = getWidth();
        float height = getHeight();
        float dx;
        float dy;
        if (displayRect.width() <= width) {
            dx = (width - displayRect.width()) / 2 - displayRect.left;
        } else if (displayRect.left > 0) {
            dx = -displayRect.left;
        } else if (displayRect.right < width) {
            dx = width - displayRect.right;
        } else {
            dx = 0;
        }
        if (displayRect.height() <= height) {
            dy = (height - displayRect.height()) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < height) {
            dy = height - displayRect.bottom;
        } else {
            dy = 0;
        }
        suppMatrix.postTranslate(dx, dy);
        return dx != 0 || displayRect.width() <= width;
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 未缩放时交给父View处理拖拽关闭和翻页
            requestParentDisallowIntercept(!isPhotoNotChanged());
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            requestParentDisallowIntercept(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getSuppScale() < 1f) {
            reset();
        }
        return true;
    }
}
