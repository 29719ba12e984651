package com.wellebex.share.widget;

/**
 * <功能描述> 分享结果回调
 */

public interface IShareCallBack {

    void shareSuccess();

    void shareFailed();
}
