/*
 * A FrameLayout that paints a Background image, with optional rounded-corner clipping, through
 * DrawUtil.drawBackground on each draw pass. setDrawable stores the background and invalidates so
 * the change shows.
 */
package org.apache.weex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * support border radius and background-repeat
 */

public class GmuFrameLayout extends FrameLayout {
    private Background background;

    public GmuFrameLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing the flag makes onDraw run so the background
        // is drawn.
        setWillNotDraw(false);
    }

    public GmuFrameLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        setWillNotDraw(false);
    }

    public GmuFrameLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        setWillNotDraw(false);
    }

    public GmuFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting after super.onDraw still leaves the background behind the children, which the
        // framework draws afterwards in dispatchDraw.
        super.onDraw(canvas);
        DrawUtil.drawBackground(this,background,canvas);
    }

    public void setDrawable(Background background){
        this.background = background;
        invalidate();

    }
}
