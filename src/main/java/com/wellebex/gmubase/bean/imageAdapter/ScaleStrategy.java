package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片缩放方式
 */
public enum ScaleStrategy {
    /**
     * 不做缩放变换（默认）
     */
    NONE,
    CENTER_CROP,
    FIT_CENTER
}
