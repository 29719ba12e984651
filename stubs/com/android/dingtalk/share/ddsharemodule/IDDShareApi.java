/*
 * Stand-in for the DingTalk share SDK's IDDShareApi (com.android.dingtalk.share.ddsharemodule), which no registry
 * serves. Only the member DDShareActivity calls; the implementation is in DDShareApiFactory.
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

public interface IDDShareApi {

    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}
