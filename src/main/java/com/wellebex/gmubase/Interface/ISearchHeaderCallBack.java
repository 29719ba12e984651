package com.wellebex.gmubase.Interface;

/**
 * 自定义搜索导航栏回调
 */
public interface ISearchHeaderCallBack {
    String searchOnClick(String text);
}
