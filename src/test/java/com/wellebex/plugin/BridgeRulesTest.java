package com.wellebex.plugin;

import static com.wellebex.host.AppStart.callJsapi;
import static com.wellebex.host.AppStart.resultOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The bridge's rules, from the home page: name -> class, error codes and the callback's JSON, kept-alive callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class BridgeRulesTest {

    @Test
    public void namesResolveAndResultsComeBackInTheBridgeShape() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());

        // name -> class: storage override, jsapi_<action> and jsapi_<ns> resources, the table, the default rule
        assertEquals("com.wellebex.JSAPI.StorageJSAPI", ClassUtil.getClassFromName("native.readData"));
        assertEquals("com.wellebex.webgmu.JSAPI.NativeJSAPI", ClassUtil.getClassFromName("native.getUDID"));
        assertEquals("com.wellebex.webgmu.JSAPI.NativeJSAPI", ClassUtil.getClassFromName("stream.fetchURL"));
        assertEquals("com.wellebex.stream.JSAPI.LightJSAPI", ClassUtil.getClassFromName("stream.fetch"));
        assertEquals("com.wellebex.JSAPI.SocialJSAPI", ClassUtil.getClassFromName("social.share"));
        assertEquals("com.wellebex.nosuchns.JSAPI.LightJSAPI", ClassUtil.getClassFromName("nosuchns.call"));

        // success: info code 0 and the data
        JSONObject version = resultOf(callJsapi(web, "native.version", "{}"));
        assertEquals("0", version.getJSONObject("info").getString("error_code"));
        assertEquals("success", version.getJSONObject("info").getString("error_message"));
        assertTrue(version.getJSONObject("data").has("version"));

        // an unknown namespace (its default class does not exist) and an unknown method: 10000, no data
        JSONObject unknown = resultOf(callJsapi(web, "nosuchns.call", "{}"));
        assertEquals("10000", unknown.getJSONObject("info").getString("error_code"));
        assertTrue(unknown.getJSONObject("info").getString("error_extinfo").contains("nosuchns.call"));
        assertFalse(unknown.has("data"));
        assertEquals("10000", resultOf(callJsapi(web, "native.noSuchMethod", "{}")).getJSONObject("info").getString("error_code"));

        // a parameter the API checks: the code, its text as error_info/error_message, the API's detail as error_extinfo
        JSONObject info = resultOf(callJsapi(web, "native.readData", "not json")).getJSONObject("info");
        assertEquals("10001", info.getString("error_code"));
        assertEquals("10001", info.getString("error_no"));
        assertEquals("缺少必要的参数", info.getString("error_info"));
        assertEquals("缺少必要的参数", info.getString("error_message"));
        assertEquals("缺少必要的参数:[key]", info.getString("error_extinfo"));

        // a callback kept alive: the search view reports each input to the same callback, keepalive true
        callJsapi(web, "head.setSearchView", "{\"type\":\"input\",\"placeholderText\":\"Find\"}");
        EditText search = home.getWindow().getDecorView().findViewById(com.wellebex.webgmu.R.id.searchInitEditText);
        int before = PageEngine.scriptsOf(web).size();
        search.setText("a");
        search.setText("ab");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new ArrayList<>();
        for (String script : PageEngine.scriptsOf(web).subList(before, PageEngine.scriptsOf(web).size())) {
            if (script.startsWith("LightJSBridge.callbackFromNative('cb1',")) {
                assertTrue(script, script.endsWith(",true)"));
                results.add(resultOf(script).getJSONObject("data").getString("result"));
            }
        }
        assertEquals(List.of("a", "ab"), results);
    }
}
