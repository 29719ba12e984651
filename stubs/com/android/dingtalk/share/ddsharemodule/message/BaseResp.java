/*
 * Stand-in for the DingTalk share SDK's message.BaseResp (com.android.dingtalk.share.ddsharemodule), which no
 * registry serves. Only the field DDShareActivity reads: the response's error code (0 ok, negative = error).
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class BaseResp {

    public int mErrCode;
}
