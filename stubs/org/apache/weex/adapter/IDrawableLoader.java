/*
 * Stand-in for Apache Weex's IDrawableLoader: loads a URL as a Drawable (backgrounds etc.) into a target.
 */
package org.apache.weex.adapter;

import android.graphics.drawable.Drawable;

public interface IDrawableLoader {

    interface DrawableTarget {
        void setDrawable(Drawable drawable, boolean resetBounds);
    }

    void setDrawable(String url, DrawableTarget drawableTarget, DrawableStrategy drawableStrategy);
}
