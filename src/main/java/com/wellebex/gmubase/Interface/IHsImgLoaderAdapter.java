package com.wellebex.gmubase.Interface;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载适配器
 */
public interface IHsImgLoaderAdapter {
    void setImage(Object context, Object resource, ImageView img);

    void setImage(Object context, Object resource, ImageView img, HsImageStrategy imageStrategy);

    void setImage(Object context, Object resource, ImageView img, HsImageStrategy imageStrategy, float[] btorders);

    void setImageIntoTarget(Object context, Object resource, Object target);

    void setImageIntoTarget(Object context, Object resource, Object target, HsImageStrategy imageStrategy);

    void setImageIntoTarget(Object context, Object resource, Object target, HsImageStrategy imageStrategy, float[] btorders);

    boolean isGifDrawable(Object resource);

    Bitmap getFirstFrame(Object resource);

    File getImageFile(Object context, Object resource, Object target, HsImageStrategy imageStrategy) throws ExecutionException, InterruptedException;
}
