/*
 * Reports a push channel operation's outcome: an id on success, or a code and message on failure.
 */
package com.wellebex.gmubase.Interface;

/**
 * 推送服务通道回调
 */
public interface HLPushChannelStatusCallBack {
    void onSuccess(String push_id);

    void onFailed(String tagcode, String errorMsg);
}
