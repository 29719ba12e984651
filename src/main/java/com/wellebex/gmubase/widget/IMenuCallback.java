package com.wellebex.gmubase.widget;

/**
 * 菜单回调
 */
public interface IMenuCallback {

    /**
     * 隐藏菜单
     */
    void hide();
}
