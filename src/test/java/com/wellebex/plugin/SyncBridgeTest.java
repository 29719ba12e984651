package com.wellebex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellebex.host.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** LightJSBridge.callSync: the page's hsbridge.execSync runs the API and returns its result string. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class SyncBridgeTest {

    @Test
    public void callSyncReturnsTheApiResult() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        assertTrue(WellebexJSBridge.class.getMethod("execSync", String.class, String.class, String.class)
                .isAnnotationPresent(JavascriptInterface.class));

        String page = web.getUrl();
        JSONObject written = new JSONObject(AppStart.callJsapiSync(web, "native.writeData",
                "{\"key\":\"k\",\"value\":\"v1\",\"issync\":true,\"bundleurl\":\"" + page + "\"}"));
        assertEquals("0", written.getJSONObject("info").getString("error_code"));
        assertEquals("success", written.getJSONObject("data").getString("result"));
        JSONObject read = new JSONObject(AppStart.callJsapiSync(web, "native.readData",
                "{\"key\":\"k\",\"issync\":true,\"bundleurl\":\"" + page + "\"}"));
        assertEquals("v1", read.getJSONObject("data").getString("result"));

        // an API the bridge cannot resolve, and one without a sync result
        JSONObject unknown = new JSONObject(AppStart.callJsapiSync(web, "nosuchns.call", "{}"));
        assertEquals("10000", unknown.getJSONObject("info").getString("error_code"));
        assertFalse(unknown.has("data"));
    }
}
