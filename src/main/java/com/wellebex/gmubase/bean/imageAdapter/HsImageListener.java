package com.wellebex.gmubase.bean.imageAdapter;

import android.widget.ImageView;

import java.util.Map;

/**
 * 图片加载过程回调，按需覆写
 */
public class HsImageListener {

    /**
     * 开始加载
     *
     * @param model     加载的资源（url、文件、字节数组等）
     * @param imageView 目标控件，加载到非 ImageView 目标时为 null
     * @param extra     附加信息
     */
    public void onLoadStarted(Object model, ImageView imageView, Map extra) {
    }

    /**
     * 加载失败
     *
     * @param resource  失败时的占位资源（如 error drawable），可为 null
     * @param model     加载的资源
     * @param imageView 目标控件，加载到非 ImageView 目标时为 null
     * @param extra     附加信息
     */
    public void onLoadFailed(Object resource, Object model, ImageView imageView, Map extra) {
    }

    /**
     * 加载完成
     *
     * @param resource  加载得到的资源（Drawable、Bitmap、File 等）
     * @param model     加载的资源
     * @param imageView 目标控件，加载到非 ImageView 目标时为 null
     * @param extra     附加信息
     */
    public void onResourceReady(Object resource, Object model, ImageView imageView, Map extra) {
    }
}
