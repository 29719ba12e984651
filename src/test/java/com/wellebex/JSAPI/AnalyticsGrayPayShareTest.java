package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.servicegmu.HLGrayReleaseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * analytics.sendEvent/setUserId, grayRelease tags, trade.pay and social.* from the home page. No analytics service,
 * payment or share module is in this build: their calls end in the code's own fail path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class AnalyticsGrayPayShareTest {

    private static JSONObject info(WebView web, String action, String params) throws Exception {
        return answerOf(AppStart.callJsapi(web, action, params)).getJSONObject("info");
    }

    @Test
    public void analyticsGrayReleasePayAndShare() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());

        // analytics: parameters checked, then no analytics service is set
        assertEquals("10001", info(web, "analytics.sendEvent", "{}").getString("error_code"));
        assertEquals("10002", info(web, "analytics.sendEvent", "{\"event\":\"buy\",\"attributes\":\"x\"}").getString("error_code"));
        assertEquals("10002", info(web, "analytics.sendEvent", "{\"event\":\"buy\",\"duration\":\"5s\"}").getString("error_code"));
        assertEquals("API内部错误:埋点服务未设置",
                info(web, "analytics.sendEvent", "{\"event\":\"buy\",\"attributes\":{\"sku\":\"a1\"},\"duration\":5}").getString("error_extinfo"));
        assertEquals("10002", info(web, "analytics.setUserId", "{\"userId\":5}").getString("error_code"));
        assertEquals("API内部错误:埋点服务未设置", info(web, "analytics.setUserId", "{\"userId\":\"u-1\"}").getString("error_extinfo"));

        // gray-release tags: kept for the update requests, removed by key, cleared; a tag that is not a string
        assertEquals("0", info(web, "grayRelease.addTags", "{\"tags\":{\"channel\":\"beta\",\"level\":\"2\"}}").getString("error_code"));
        JSONObject tags = HLGrayReleaseManager.getInstance().getReleaseTags();
        assertEquals("beta", tags.getString("channel"));
        assertEquals("0", info(web, "grayRelease.removeTags", "{\"keys\":[\"level\"]}").getString("error_code"));
        tags = HLGrayReleaseManager.getInstance().getReleaseTags();
        assertFalse(tags.has("level"));
        assertEquals("beta", tags.getString("channel"));
        assertEquals("10002", info(web, "grayRelease.addTags", "{\"tags\":{\"n\":1}}").getString("error_code"));
        assertEquals("10001", info(web, "grayRelease.removeTags", "{}").getString("error_code"));
        assertEquals("0", info(web, "grayRelease.clearTags", "{}").getString("error_code"));
        tags = HLGrayReleaseManager.getInstance().getReleaseTags();
        assertTrue(tags == null || !tags.has("channel"));

        // trade.pay: parameters checked; Alipay's module is not in the build
        assertEquals("10001", info(web, "trade.pay", "{\"channel_id\":\"021\"}").getString("error_code"));
        assertEquals("10002", info(web, "trade.pay", "{\"channel_id\":\"099\",\"orderInfo\":\"o\"}").getString("error_code"));
        assertEquals("10000", info(web, "trade.pay", "{\"channel_id\":\"021\",\"orderInfo\":\"o\"}").getString("error_code"));
        assertEquals("10002", info(web, "trade.pay", "{\"channel_id\":\"022\",\"orderInfo\":\" \"}").getString("error_code"));
        // trade.paySelect: a later call on the same PayJSAPI shows the payment choice again after the first was dismissed
        PayJSAPI payJsapi = new PayJSAPI();
        payJsapi.paySelect(new JSONObject());
        ShadowDialog.getLatestDialog().dismiss();
        payJsapi.paySelect(new JSONObject());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // social: no share apps installed; a text share needs content and a known channel
        JSONObject installed = answerOf(AppStart.callJsapi(web, "social.isAppInstalled", "{\"type\":\"weixin\"}"));
        assertFalse(installed.getJSONObject("data").getBoolean("status"));
        assertEquals("10001", info(web, "social.isAppInstalled", "{}").getString("error_code"));
        assertEquals("10001", info(web, "social.share", "{\"type\":\"text\",\"channel\":\"system\"}").getString("error_code"));
        assertEquals("10002", info(web, "social.share", "{\"type\":\"text\",\"content\":\"hi\",\"channel\":\"fax\"}").getString("error_code"));
        assertEquals("10002", info(web, "social.login", "{\"type\":\"fax\"}").getString("error_code"));
        assertEquals("10001", info(web, "social.launchMiniProgram", "{}").getString("error_code"));
    }
}
