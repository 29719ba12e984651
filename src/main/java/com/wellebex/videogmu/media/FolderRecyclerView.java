/*
 * Clips a RecyclerView to a rounded rectangle covering its full size on API 21 and later; older
 * versions draw it unclipped. The outline is set from dispatchDraw, so it takes effect after the
 * children have drawn, and it reads the current width and height whenever Android asks for the
 * outline.
 */
package com.wellebex.videogmu.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.gmubase.utils.GmuUtils;

public class FolderRecyclerView extends RecyclerView {

    public FolderRecyclerView(Context context) {
        this(context, null);
    }

    public FolderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FolderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets this ViewGroup run its own drawing pass instead of being skipped as having
            // nothing to draw.
            setWillNotDraw(false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Used as the radius for all four corners; GmuUtils.dip2px is given 12.
                    int leftMargin = GmuUtils.dip2px(getContext(), 12);
                    outline.setRoundRect(0, 0, getWidth(), getHeight(), leftMargin);
                }
            });
        }
    }

}
