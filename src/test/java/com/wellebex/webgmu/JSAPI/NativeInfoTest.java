package com.wellebex.webgmu.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** native.* device and app facts through the home page's hsbridge: network, system info, UDID, version, location, language. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class NativeInfoTest {

    @Test
    public void theHomePageReadsDeviceAndAppFacts() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView page = AppStart.findWebView(home.getWindow().getDecorView());
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a device's wifi NetworkInfo names itself
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", Bridge.call(page, "native.getNetworkStatus", "{}").getJSONObject("data").getString("result"));
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        JSONObject type = Bridge.call(page, "native.getNetworkType", "{}").getJSONObject("data");
        assertEquals("wifi", type.getString("networkType"));
        assertFalse(type.getBoolean("hasSystemProxy"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("noNetwork", Bridge.call(page, "native.getNetworkStatus", "{}").getJSONObject("data").getString("result"));
        type = Bridge.call(page, "native.getNetworkType", "{}").getJSONObject("data");
        assertEquals("none", type.getString("networkType"));
        assertFalse(type.has("signalStrength"));

        String versionName = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        JSONObject version = Bridge.call(page, "native.version", "{}");
        assertEquals("0", Bridge.code(version));
        assertEquals(versionName, version.getJSONObject("data").getString("version"));
        assertEquals(home.getPackageName(), version.getJSONObject("data").getString("appId"));
        String udid = Bridge.call(page, "native.getUDID", "{}").getJSONObject("data").getString("UDID");
        assertFalse(udid.isEmpty());
        JSONObject info = Bridge.call(page, "native.getSystemInfo", "{}").getJSONObject("data");
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("Android", info.getString("platform"));
        assertEquals(Build.VERSION.RELEASE, info.getString("systemVersion"));
        assertEquals(versionName, info.getString("version"));
        assertEquals(udid, info.getString("UDID"));
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, info.getInt("windowWidth"));

        Settings.Secure.putInt(home.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(2, Bridge.call(page, "native.getLocationStatus", "{}").getJSONObject("data").getInt("authorizationStatus"));
        Settings.Secure.putInt(home.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(3, Bridge.call(page, "native.getLocationStatus", "{}").getJSONObject("data").getInt("authorizationStatus"));

        // languages: gmu-<language> is the GMU folder the app then reads; a language with no folder fails
        assertEquals("10001", Bridge.code(Bridge.call(page, "native.setMutipleLanguages", "{}")));
        assertEquals("10002", Bridge.code(Bridge.call(page, "native.setMutipleLanguages", "{\"language\":\"klingon\"}")));
        assertEquals("10004", Bridge.code(Bridge.call(page, "native.setMutipleLanguages", "{\"language\":\"ja\"}")));
        Sandbox.write("gmu-en/main.gmu", "{\"template\":\"main\",\"menus\":[{\"title\":\"Home\",\"action\":\"gmu://web?startPage=index.html\"}]}");
        assertEquals("0", Bridge.code(Bridge.call(page, "native.setMutipleLanguages", "{\"language\":\"en\"}")));
        assertEquals("Home", GmuManager.getInstance().getMainMenus().getJSONObject(0).getString("title"));
        assertEquals("0", Bridge.code(Bridge.call(page, "native.setMutipleLanguages", "{\"language\":\"default\"}")));
        assertEquals("首页", GmuManager.getInstance().getMainMenus().getJSONObject(0).getString("title"));
    }
}
