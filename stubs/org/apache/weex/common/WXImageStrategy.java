/*
 * Stand-in for Apache Weex's WXImageStrategy (as this customised Weex has it): the placeholder of an <image> and
 * the listener the engine sets to hear when the image has loaded or failed.
 */
package org.apache.weex.common;

import android.widget.ImageView;

public class WXImageStrategy {

    public String placeHolder;

    private ImageListener imageListener;

    public ImageListener getImageListener() {
        return imageListener;
    }

    public interface ImageListener {
        void onImageFinish(ImageView view, boolean result, Object model);
    }
}
