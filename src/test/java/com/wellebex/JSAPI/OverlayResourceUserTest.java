package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Process;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** overlay.show and its dismiss, res.getBase64, user login/setInfo/getInfo/logout, from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class OverlayResourceUserTest {

    private static WebView overlayOf(Activity activity) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof WebView) {
                return (WebView) view;
            }
        }
        return null;
    }

    private static String code(String script) throws Exception {
        return answerOf(script).getJSONObject("info").getString("error_code");
    }

    @Test
    public void overlayResourceAndUser() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());

        // overlay: a floating page over the home page; its gmuOverlay.dismiss hands the result back and removes it
        AppStart.callJsapi(web, "overlay.show", "{\"data\":\"<html><body>pick</body></html>\",\"callbackDataType\":\"json\"}");
        WebView overlay = overlayOf(home);
        assertTrue(overlay != null);
        // its script may not read other local files or other origins from a file:// page
        assertFalse(overlay.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(overlay.getSettings().getAllowUniversalAccessFromFileURLs());
        PageEngine.callFromPage(overlay, "gmuOverlay", "dismiss", "{\"picked\":2}");
        JSONObject answer = answerOf(PageEngine.awaitCallbacks(web, 1).get(0));
        assertEquals(2, answer.getJSONObject("data").getJSONObject("data").getInt("picked"));
        assertFalse(overlayOf(home) != null);
        assertEquals("10001", code(AppStart.callJsapi(web, "overlay.show", "{\"dataType\":\"url\"}")));
        assertEquals("10002", code(AppStart.callJsapi(web, "overlay.show", "{\"data\":5}")));

        // res.getBase64: a LightResource file's bytes; another scheme, a missing file
        File resource = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonFile/img/note.txt");
        resource.getParentFile().mkdirs();
        Files.write(resource.toPath(), "light resource".getBytes(StandardCharsets.UTF_8));
        answer = answerOf(AppStart.callJsapi(web, "res.getBase64", "{\"path\":\"LightResource://img/note.txt\"}"));
        assertEquals("light resource", new String(Base64.decode(answer.getJSONObject("data").getString("result"), Base64.DEFAULT),
                StandardCharsets.UTF_8));
        assertEquals("10002", code(AppStart.callJsapi(web, "res.getBase64", "{\"path\":\"file:///img/note.txt\"}")));
        assertEquals("10003", code(AppStart.callJsapi(web, "res.getBase64", "{\"path\":\"LightResource://img/none.txt\"}")));

        // user: login, getInfo, setInfo, a gender the code does not take, logout
        answer = answerOf(AppStart.callJsapi(web, "user.login", "{\"uid\":\"u-1\",\"token\":\"tk\",\"nickname\":\"Ann\","
                + "\"gender\":2,\"city\":\"Hangzhou\",\"extraInfo\":{\"level\":3}}"));
        assertEquals("login success", answer.getJSONObject("data").getString("result"));
        JSONObject info = answerOf(AppStart.callJsapi(web, "user.getInfo", "{}")).getJSONObject("data").getJSONObject("result");
        assertEquals("u-1", info.getString("uid"));
        assertEquals("tk", info.getString("token"));
        assertEquals("Ann", info.getString("nickname"));
        assertEquals(2, info.getInt("gender"));
        assertEquals("Hangzhou", info.getString("city"));
        assertEquals(3, info.getJSONObject("extraInfo").getInt("level"));
        answer = answerOf(AppStart.callJsapi(web, "user.setInfo", "{\"uid\":\"u-1\",\"token\":\"tk\",\"nickname\":\"Bo\",\"gender\":7}"));
        assertEquals("setUserInfo success", answer.getJSONObject("data").getString("result"));
        info = answerOf(AppStart.callJsapi(web, "user.getInfo", "{}")).getJSONObject("data").getJSONObject("result");
        assertEquals("Bo", info.getString("nickname"));
        assertEquals(2, info.getInt("gender"));
        answer = answerOf(AppStart.callJsapi(web, "user.logout", "{}"));
        assertEquals("logout success", answer.getJSONObject("data").getString("result"));
        info = answerOf(AppStart.callJsapi(web, "user.getInfo", "{}")).getJSONObject("data").getJSONObject("result");
        assertEquals("", info.getString("uid"));
        assertEquals("", info.getString("token"));
        // a logout that leaves no user logged in ends the app's other (mini-app) processes
        ActivityManager activityManager = home.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(activityManager.getRunningAppProcesses());
        processes.add(new ActivityManager.RunningAppProcessInfo("com.wellebex.template:lma", Process.myPid() + 1, null));
        ((ShadowActivityManager) Shadow.extract(activityManager)).setProcesses(processes);
        AppStart.callJsapi(web, "user.logout", "{}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid() + 1));
        // the language given at login is the one kept
        AppStart.callJsapi(web, "user.login", "{\"uid\":\"u-2\",\"token\":\"tk\",\"language\":\"en_US\"}");
        info = answerOf(AppStart.callJsapi(web, "user.getInfo", "{}")).getJSONObject("data").getJSONObject("result");
        assertEquals("en_US", info.getString("language"));
    }
}
