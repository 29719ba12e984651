package com.wellebex.gmubase.manager;

import static com.wellebex.host.AppStart.callJsapi;
import static com.wellebex.host.AppStart.resultOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSAPI permission gate: jsapiPerSwitch on, an offline (stream) page may call only the namespaces its manifest grants. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class JsapiPermissionTest {

    private static String code(WebView web, String action, String params) throws Exception {
        return resultOf(callJsapi(web, action, params)).getJSONObject("info").getString("error_code");
    }

    @Test
    public void theSwitchRefusesApisNotGranted() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Sandbox.write("stream/app1/1.0.0/manifest.json", "{\"config\":{\"jsapi_permission\":[\"head\"]}}");
        Sandbox.write("stream/app1/1.0.0/index.html", "<html><title>App1</title></html>");
        web.loadUrl("file://" + AppConfig.QII_LOCAL_FILE_PATH + "stream/app1/1.0.0/index.html");

        // switch off (the default): everything passes
        assertEquals("0", code(web, "screen.setKeepScreenOn", "{\"keepScreenOn\":true}"));

        // switch on (the runtime config's jsapiPerSwitch): granted and whitelisted namespaces pass, others get 10005
        SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", 1);
        assertEquals("0", code(web, "head.setTitle", "{\"title\":\"T\"}"));
        assertEquals("0", code(web, "native.version", "{}"));
        assertEquals("10005", code(web, "screen.setKeepScreenOn", "{\"keepScreenOn\":true}"));

        // the same switch from main.gmu's config; an app version without a manifest grants nothing
        SharedPreferencesManager.deletePreferenceValue("jsapiPerSwitch");
        Sandbox.write("gmu/main.gmu", "{\"template\":\"main\",\"config\":{\"jsapiPerSwitch\":true}}");
        web.loadUrl("file://" + AppConfig.QII_LOCAL_FILE_PATH + "stream/app1/2.0.0/index.html");
        assertEquals("10005", code(web, "head.setTitle", "{\"title\":\"T\"}"));

        // a web page is a web page, whatever its query says; a fallback page gets its offline app's grants
        web.loadUrl("https://news.example.com/list.html?from=fallback");
        assertEquals("0", code(web, "head.setTitle", "{\"title\":\"T\"}"));
        web.loadUrl("https://fallback.vendor-a.example/pack/app1/1.0.0_android/index.html");
        assertEquals("0", code(web, "head.setTitle", "{\"title\":\"T\"}"));
        assertEquals("10005", code(web, "screen.setKeepScreenOn", "{\"keepScreenOn\":true}"));

        // the page's own address decides, not the one its script passes (here a web page's, which gets every API)
        web.loadUrl("file://" + AppConfig.QII_LOCAL_FILE_PATH + "stream/app1/1.0.0/index.html");
        String other = "https://news.example.com/list.html";
        assertEquals("10005", resultOf(callJsapi(web, other, "screen.setKeepScreenOn", "{\"keepScreenOn\":true}"))
                .getJSONObject("info").getString("error_code"));
        assertEquals("10005", new JSONObject(AppStart.callJsapiSync(web, other, "screen.setKeepScreenOn", "{}"))
                .getJSONObject("info").getString("error_code"));
    }
}
