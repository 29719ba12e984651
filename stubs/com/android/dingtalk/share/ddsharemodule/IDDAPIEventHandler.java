/*
 * Stand-in for the DingTalk share SDK's IDDAPIEventHandler (com.android.dingtalk.share.ddsharemodule), which no
 * registry serves: the two callbacks DDShareActivity implements.
 */
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public interface IDDAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
