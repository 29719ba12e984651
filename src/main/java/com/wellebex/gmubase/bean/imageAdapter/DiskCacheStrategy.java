package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片磁盘缓存策略，由图片加载适配器映射到具体图片库的缓存策略
 */
public enum DiskCacheStrategy {
    /**
     * 缓存原始数据和转换后的图片
     */
    ALL,
    /**
     * 只缓存原始数据
     */
    DATA,
    /**
     * 不缓存
     */
    NONE,
    /**
     * 只缓存转换后的图片
     */
    RESOURCE,
    /**
     * 由图片库按数据来源自行决定
     */
    AUTOMATIC
}
