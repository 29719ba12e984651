/*
 * An EditText that paints a Background image behind its text by calling DrawUtil.drawBackground
 * before the normal text drawing. setDrawable stores the background and requests a redraw, and a
 * null background adds nothing.
 */
package org.apache.weex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * support background image
 */

public class GmuEditText extends EditText {
    private Background background;

    public GmuEditText(Context context) {
        super(context);
        // Clearing the will-not-draw flag makes sure onDraw runs so the background gets painted.
        setWillNotDraw(false);
    }

    public GmuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public GmuEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public GmuEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing first puts the image underneath the text.
        DrawUtil.drawBackground(this,background,canvas);
        super.onDraw(canvas);
    }

    public void setDrawable(Background background){
        this.background = background;
        invalidate();
    }

}
