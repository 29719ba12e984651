package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片资源的加载类型
 */
public enum HsImageResourceType {
    /**
     * 由图片库按资源自行决定（默认）
     */
    DRAWABLE,
    /**
     * 按动图加载
     */
    GIF,
    /**
     * 按位图加载
     */
    BITMAP
}
