package com.wellebex.gmubase.Interface;

import android.os.Bundle;

/**
 * 推送消息接收回调
 */
public interface HLPushReceiveCallBack {
    void onResult(String result, Bundle bundle);

    void onAction(String action, Bundle bundle);
}
