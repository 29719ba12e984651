package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static com.wellebex.host.AppStart.callJsapi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;


/** netStatus.onChange/offChange (connectivity changes reach the page) and ping.* (network latency to 127.0.0.1) from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class NetworkEventsTest {

    private WebView web;
    private Activity home;

    /** The device's connectivity changes (null: no network); returns the event the page got, or null. */
    private JSONObject connectivity(NetworkInfo active) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        int before = PageEngine.scriptsOf(web).size();
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        if (PageEngine.scriptsOf(web).size() == before) {
            return null;
        }
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.endsWith(",true)"));
        return answerOf(script).getJSONObject("data");
    }

    private static String code(String script) throws Exception {
        return answerOf(script).getJSONObject("info").getString("error_code");
    }

    /** Runs the main looper until the page gets a new script (work on other threads answers later). */
    private String awaitScript(int before) throws Exception {
        for (int i = 0; i < 200 && PageEngine.scriptsOf(web).size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", PageEngine.scriptsOf(web).size() > before);
        return PageEngine.scriptsOf(web).get(before);
    }

    @Test
    public void networkChangesAndLatencyReachThePage() throws Exception {
        home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        web = AppStart.findWebView(home.getWindow().getDecorView());

        // netStatus: subscribe, then wifi, no network and 4G reach the page; off ends it
        String netId = answerOf(callJsapi(web, "netStatus.onChange", "{}")).getJSONObject("data").getString("callbackId");
        JSONObject wifi = connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(wifi.getBoolean("isConnected"));
        assertEquals("wifi", wifi.getString("networkType"));
        JSONObject none = connectivity(null);
        assertEquals(false, none.getBoolean("isConnected"));
        assertEquals("none", none.getString("networkType"));
        JSONObject lte = connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4g", lte.getString("networkType"));
        assertEquals("10003", code(callJsapi(web, "netStatus.offChange", "{\"callbackId\":\"cbId0\"}")));
        assertEquals("0", code(callJsapi(web, "netStatus.offChange", "{\"callbackId\":\"" + netId + "\"}")));
        assertEquals(null, connectivity(null));
        assertEquals("0", code(callJsapi(web, "netStatus.offChange", "{}")));

        // ping: the host is required and must be a non-empty string
        assertEquals("10001", code(callJsapi(web, "ping.startNetworkLatency", "{\"interval\":500}")));
        assertEquals("10002", code(callJsapi(web, "ping.startNetworkLatency", "{\"host\":127001}")));
        assertEquals("10002", code(callJsapi(web, "ping.startNetworkLatency", "{\"host\":\"\"}")));
        assertEquals("10004", code(callJsapi(web, "ping.stopNetworkLatency", "{}")));
        String pingId = answerOf(callJsapi(web, "ping.onNetworkLatencyChange", "{}")).getJSONObject("data").getString("callbackId");

        // ping 127.0.0.1 with the system's ping (.ci/run installs it): latency events, no second start, one stop
        int before = PageEngine.scriptsOf(web).size();
        callJsapi(web, "ping.startNetworkLatency", "{\"host\":\"127.0.0.1\",\"interval\":200}");
        assertEquals("0", answerOf(awaitScript(before)).getJSONObject("info").getString("error_code"));
        JSONObject latency = answerOf(awaitScript(before + 1)).getJSONObject("data");
        assertTrue(latency.getDouble("latency") >= 0);
        assertEquals("10004", code(callJsapi(web, "ping.startNetworkLatency", "{\"host\":\"127.0.0.1\",\"interval\":200}")));
        assertEquals("0", code(callJsapi(web, "ping.stopNetworkLatency", "{}")));

        // unsubscribing: the callbackId is required, must be a string, and must be known
        assertEquals("10001", code(callJsapi(web, "ping.offNetworkLatencyChange", "{}")));
        assertEquals("10002", code(callJsapi(web, "ping.offNetworkLatencyChange", "{\"callbackId\":5}")));
        assertEquals("10003", code(callJsapi(web, "ping.offNetworkLatencyChange", "{\"callbackId\":\"nope\"}")));
        assertEquals("0", code(callJsapi(web, "ping.offNetworkLatencyChange", "{\"callbackId\":\"" + pingId + "\"}")));
    }
}
