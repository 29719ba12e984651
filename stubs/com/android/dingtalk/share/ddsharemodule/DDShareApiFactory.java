/*
 * Stand-in for the DingTalk share SDK's DDShareApiFactory (com.android.dingtalk.share.ddsharemodule), which no
 * registry serves. Only what com.wellebex.template.ddshare.DDShareActivity calls: createDDShareApi(...) and the
 * returned api's handleIntent(...). It talks to no DingTalk app and never reports a share by itself: handleIntent
 * only delivers the response that the incoming intent carries, as an int extra "mErrCode" (0 ok, negative = error
 * codes), to the handler's onResp; an intent without it is not handled (returns false).
 */
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public class DDShareApiFactory {

    private static final String EXTRA_ERR_CODE = "mErrCode";

    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new DDShareApi();
    }

    private static class DDShareApi implements IDDShareApi {

        @Override
        public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.mErrCode = extras.getInt(EXTRA_ERR_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
