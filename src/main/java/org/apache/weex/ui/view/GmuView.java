/*
 * A plain View whose only content is a Background image, painted by DrawUtil.drawBackground with
 * optional rounded clipping and repeat modes. setDrawable swaps the background and invalidates the
 * view to trigger a repaint.
 */
package org.apache.weex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * support border radius and background-repeat
 */

public class GmuView extends View {
    private Background background;


    public GmuView(Context context) {
        super(context);
        // Clearing the will-not-draw flag makes sure onDraw is called so the background is
        // painted.
        setWillNotDraw(false);
    }

    public GmuView(Context context, AttributeSet attrs){
        super(context,attrs);
        setWillNotDraw(false);
    }

    public GmuView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        setWillNotDraw(false);
    }

    public GmuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null background makes this call return at once, leaving the view empty.
        DrawUtil.drawBackground(this,background,canvas);
    }

    public void setDrawable(Background background){
        this.background = background;
        invalidate();
    }
}
