package com.wellebex.template.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * WeChat answering the app: WeChat (played here with the Open SDK's own channel, from package com.tencent.mm) sends its
 * response to <app package>.wxapi.WXEntryActivity; the activity hands the intent to the SDK with the configured app
 * key, and routes the response by type: a mini-program launch (19) finishes at once, a login (1) or a share answer
 * goes to the absent sharegmu module and the activity closes shortly after. An intent not from WeChat is not handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class WXEntryActivityTest {

    private static final String SDK_TAG = "MicroMsg.SDK.WXApiImplV10";

    /** The intent WeChat sends back with a response, through the SDK's channel (checksummed, with WeChat's token). */
    private static Intent fromWeChat(BaseResp resp) {
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.wellebex.template";
        args.content = "weixin://sendresp?appid=wx0123456789";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(weChat, args));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static boolean finishesShortly(Activity activity) throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.isFinishing();
    }

    private static boolean sdkLogged(String text) {
        return ShadowLog.getLogsForTag(SDK_TAG).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void weChatResponsesReachTheEntryActivityThroughTheSdk() throws Exception {
        AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;

        // WeChat's default target is <package>.wxapi.WXEntryActivity: declared and exported here
        Intent sent = fromWeChat(shared);
        assertEquals("com.wellebex.template.wxapi.WXEntryActivity", sent.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(sent.getComponent(), 0).exported);

        // no WeChat app key configured: the intent is not handed to the SDK
        Activity unconfigured = open(sent);
        assertFalse(finishesShortly(unconfigured));
        assertFalse(sdkLogged("handleIntent"));

        Sandbox.write("gmu/socialwechat.gmu", "{\"config\":{\"wechat_appKey\":\"wx0123456789\"}}");

        // a share answer (type 2): handled by the SDK, passed on to the (absent) share widgets, closed by the timer
        Activity share = open(fromWeChat(shared));
        assertTrue(sdkLogged("handleIntent, cmd = 2"));
        assertFalse(share.isFinishing());
        assertTrue(finishesShortly(share));

        // a login answer (type 1, with its code): same timer close
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "auth-code-1";
        Activity auth = open(fromWeChat(login));
        assertTrue(sdkLogged("handleIntent, cmd = 1"));
        assertFalse(auth.isFinishing());
        assertTrue(finishesShortly(auth));

        // a mini-program launch answer (type 19): finished at once
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.extMsg = "{\"from\":\"mp\"}";
        Activity mini = open(fromWeChat(launched));
        assertTrue(sdkLogged("handleIntent, cmd = 19"));
        assertTrue(mini.isFinishing());

        // an intent that does not carry WeChat's token, or whose checksum does not match, is refused by the SDK
        Intent forged = fromWeChat(shared);
        forged.removeExtra("wx_token_key");
        assertFalse(finishesShortly(open(forged)));
        assertTrue(sdkLogged("intent not from weixin msg"));
        Intent tampered = fromWeChat(shared);
        tampered.putExtra("_mmessage_content", "tampered");
        assertFalse(finishesShortly(open(tampered)));
        assertTrue(sdkLogged("checksum fail"));
    }
}
