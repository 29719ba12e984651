/*
 * Marker subclass of LinearLayout with no added behaviour; GMUBaseLayout uses this type to find
 * its own content view among its children when measuring.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 基础内容视图，用于与用户视图区分。
 */
final class GmuBaseLinearLayout extends LinearLayout{
    public GmuBaseLinearLayout(Context context) {
        super(context);
    }

    public GmuBaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GmuBaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
