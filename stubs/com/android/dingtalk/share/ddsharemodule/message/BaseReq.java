/*
 * Stand-in for the DingTalk share SDK's message.BaseReq (com.android.dingtalk.share.ddsharemodule), which no
 * registry serves. DDShareActivity only names the type (its onReq does nothing).
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class BaseReq {
}
