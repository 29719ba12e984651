package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.resultOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * social.isAppInstalled from the package manager; social.share to a channel whose widget is in the absent sharegmu
 * module, to a channel without config, and to a disabled system share; social.login and launchMiniProgram without the
 * module: each ends in the code's own fail path, and nothing answers "shared" (status 1) or "logged in".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class SocialChannelTest {

    /** The statuses (or error codes) of every callback one call brings, in order. */
    private static List<String> answers(WebView web, String action, String params) throws Exception {
        int before = PageEngine.scriptsOf(web).size();
        AppStart.callJsapi(web, action, params);
        List<String> answers = new ArrayList<>();
        for (String script : new ArrayList<>(PageEngine.scriptsOf(web)).subList(before, PageEngine.scriptsOf(web).size())) {
            if (script.startsWith("LightJSBridge.callbackFromNative(")) {
                JSONObject result = resultOf(script);
                JSONObject data = result.optJSONObject("data");
                answers.add(data != null && data.has("status") ? "status " + data.get("status") : result.getJSONObject("info").getString("error_code"));
            }
        }
        return answers;
    }

    @Test
    public void channelsAnswerFromPackageManagerAndFailWithoutTheirModule() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        packages.installPackage(wechat);

        // isAppInstalled: WeChat installed, QQ and Weibo not
        assertEquals(List.of("status true"), answers(web, "social.isAppInstalled", "{\"type\":\"weixin\"}"));
        assertEquals(List.of("status false"), answers(web, "social.isAppInstalled", "{\"type\":\"qq\"}"));
        assertEquals(List.of("status false"), answers(web, "social.isAppInstalled", "{\"type\":\"weibo\"}"));

        Sandbox.write("gmu/socialwechat.gmu", "{\"config\":{\"wechat_appKey\":\"wx0123456789\",\"judgeAppIsInstalled\":true}}");
        Sandbox.write("gmu/socialsystem.gmu", "{\"config\":{\"disableSystemShare\":true}}");
        GmuManager.getInstance().reloadOfflineGmu();

        // a mini-program share needs mpId and url
        assertEquals(List.of("10001"), answers(web, "social.share", "{\"channel\":\"weixin\",\"type\":\"wxminiprogram\",\"url\":\"https://example.com\"}"));
        // WeChat installed, its share widget absent: failed (2), then the call's own "started" (0)
        assertEquals(List.of("status 2", "status 0"), answers(web, "social.share",
                "{\"channel\":\"weixin\",\"type\":\"wxminiprogram\",\"mpId\":\"gh_0123\",\"mpPath\":\"pages/a\",\"url\":\"https://example.com\"}"));
        assertEquals("内部错误，分享失败", ShadowToast.getTextOfLatestToast());
        // WeChat removed: the config asks to check the app, the share fails before the widget
        packages.deletePackage("com.tencent.mm");
        assertEquals(List.of("status false"), answers(web, "social.isAppInstalled", "{\"type\":\"weixin\"}"));
        assertEquals(List.of("status 2", "status 0"), answers(web, "social.share", "{\"channel\":\"weixin\",\"type\":\"text\",\"content\":\"hi\"}"));
        assertEquals("应用未安装!", ShadowToast.getTextOfLatestToast());
        // QQ has no config: a wrong channel for this app
        assertEquals(List.of("status 2", "status 0"), answers(web, "social.share", "{\"channel\":\"qq\",\"type\":\"text\",\"content\":\"hi\"}"));
        assertEquals("错误的分享渠道名", ShadowToast.getTextOfLatestToast());
        // the system share disabled by config: a notice, no share sheet
        assertEquals(List.of("status 0"), answers(web, "social.share", "{\"channel\":\"system\",\"type\":\"text\",\"content\":\"hi\"}"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("disableSystemShare"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // login and mini-program launch without the sharegmu module: no login answer; the launch fails (10004)
        assertTrue(answers(web, "social.login", "{\"type\":\"weixin\"}").isEmpty());
        assertTrue(answers(web, "social.login", "{\"type\":\"qq\"}").isEmpty());
        assertEquals(List.of("10004"), answers(web, "social.launchMiniProgram", "{\"id\":\"gh_0123\",\"path\":\"pages/a\"}"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(PageEngine.scriptsOf(web).toString().contains("\"status\":1"));
    }
}
