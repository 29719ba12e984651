package com.wellebex.imageacquisition.mutilimagechoose.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 居中显示的圆形加载进度：外圈圆环，内部为进度（扇形或圆弧）
 */
public class CircleProgressView extends View {

    /**
     * 圆弧进度
     */
    public static final int STYLE_ARC = 0;
    /**
     * 扇形填充进度
     */
    public static final int STYLE_FILL_IN_ARC = 2;

    private static final int RADIUS_DP = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int innerPadding;
    private int outerColor = Color.WHITE;
    private int outerSize = 1;
    private int progressStyle = STYLE_ARC;
    private int progress;

    public CircleProgressView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param innerPadding 外圈与进度之间的间距，dp
     */
    public void setInnerPadding(int innerPadding) {
        this.innerPadding = innerPadding;
        postInvalidate();
    }

    public void setOuterColor(int outerColor) {
        this.outerColor = outerColor;
        postInvalidate();
    }

    /**
     * @param outerSize 外圈线宽，dp
     */
    public void setOuterSize(int outerSize) {
        this.outerSize = outerSize;
        postInvalidate();
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
        postInvalidate();
    }

    /**
     * 可在任意线程调用
     *
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(RADIUS_DP * density, Math.min(cx, cy));
        float stroke = outerSize * density;

        paint.setColor(outerColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius - stroke / 2, paint);

        float sweep = 360f * progress / 100;
        if (progressStyle == STYLE_FILL_IN_ARC) {
            float inner = radius - stroke - innerPadding * density;
            rect.set(cx - inner, cy - inner, cx + inner, cy + inner);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rect, -90, sweep, true, paint);
        } else {
            float r = radius - stroke / 2;
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setStrokeWidth(stroke * 2);
            canvas.drawArc(rect, -90, sweep, false, paint);
        }
    }
}
