package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片加载参数，由 {@link com.wellebex.gmubase.Interface.IHsImgLoaderAdapter} 的实现读取
 */
public class HsImageStrategy {
    /**
     * 占位图：资源 id（Integer）、Drawable，或缩略图 url（String）
     */
    public Object placeHolder;
    /**
     * 加载失败时显示的图：资源 id（Integer）或 Drawable
     */
    public Object error;

    private boolean skipMemoryCache = false;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private HsImageResourceType resourceType = HsImageResourceType.DRAWABLE;
    private ScaleStrategy scaleStrategy = ScaleStrategy.NONE;
    private HsImageQuality quality;
    /**
     * 加载目标类型：1 ImageView，2 不绑定控件只回调结果，3 任意 View，4 只下载文件
     */
    private int targetType = 1;
    private boolean override = false;
    private int overrideWidth;
    private int overrideHeight;
    private HsImageListener imageListener;
    /**
     * 下载进度监听
     */
    private Object progressListener;

    public void setPlaceHolder(Object placeHolder) {
        this.placeHolder = placeHolder;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public void setSkipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public void setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
    }

    public HsImageResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(HsImageResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public ScaleStrategy getScaleStrategy() {
        return scaleStrategy;
    }

    public void setScaleStrategy(ScaleStrategy scaleStrategy) {
        this.scaleStrategy = scaleStrategy;
    }

    public HsImageQuality getQuality() {
        return quality;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /**
     * 指定加载尺寸
     */
    public void setOverride(int width, int height) {
        this.override = true;
        this.overrideWidth = width;
        this.overrideHeight = height;
    }

    public boolean isOverride() {
        return override;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public HsImageListener getImageListener() {
        return imageListener;
    }

    public void setImageListener(HsImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setProgressListener(Object progressListener) {
        this.progressListener = progressListener;
    }
}
