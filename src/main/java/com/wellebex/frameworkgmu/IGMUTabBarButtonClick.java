package com.wellebex.frameworkgmu;

/**
 * 主页 Tabbar 按钮点击回调，通过 {@link GMUActivity#setTabBarClickListener(String, IGMUTabBarButtonClick)}
 * 按页面 id 注册，切换到该页面所在的 tab 时回调
 */
public interface IGMUTabBarButtonClick {

    /**
     * @param index 被点击的 tab 下标
     */
    void onTabBarClick(int index);
}
