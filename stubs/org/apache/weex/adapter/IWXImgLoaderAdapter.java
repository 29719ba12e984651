/*
 * Stand-in for Apache Weex's IWXImgLoaderAdapter (as this customised Weex has it, with a border-radius variant):
 * loads an <image> URL into an ImageView.
 */
package org.apache.weex.adapter;

import android.widget.ImageView;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {

    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);

    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy, float[] borderRadius);
}
