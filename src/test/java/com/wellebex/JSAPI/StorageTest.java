package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.callJsapi;
import static com.wellebex.host.AppStart.callJsapiSync;
import static com.wellebex.host.AppStart.resultOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.host.AppStart;
import com.wellebex.storage.LightStorageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** native.writeData/readData/deleteData from the home page: component, scoped and global keys, encryption, the sync form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class StorageTest {

    private static String code(JSONObject result) throws Exception {
        return result.getJSONObject("info").getString("error_code");
    }

    @Test
    public void pageStoresReadsAndDeletesData() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        String page = web.getUrl();
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        assertTrue(storage instanceof LightStorageManager);

        // the page's own component scope: a JSON value comes back as written
        assertEquals("success", resultOf(callJsapi(web, "native.writeData",
                "{\"key\":\"profile\",\"value\":{\"name\":\"Ann\",\"age\":3}}")).getJSONObject("data").getString("result"));
        JSONObject profile = resultOf(callJsapi(web, "native.readData", "{\"key\":\"profile\"}"));
        assertEquals("0", code(profile));
        assertEquals("Ann", profile.getJSONObject("data").getJSONObject("result").getString("name"));
        assertEquals(1, storage.getLength4component(page));

        // a scope makes its own key; without it the key is not found (10003)
        callJsapi(web, "native.writeData", "{\"key\":\"k\",\"value\":\"in-s\",\"scope\":\"s\"}");
        assertEquals("in-s", resultOf(callJsapi(web, "native.readData", "{\"key\":\"k\",\"scope\":\"s\"}"))
                .getJSONObject("data").getString("result"));
        JSONObject missing = resultOf(callJsapi(web, "native.readData", "{\"key\":\"k\"}"));
        assertEquals("10003", code(missing));
        assertTrue(missing.getJSONObject("info").getString("error_extinfo").contains("k"));
        assertEquals("10001", code(resultOf(callJsapi(web, "native.readData", "{}"))));

        // encrypted: read back in clear, stored enciphered (the key is the app's, HybridCore.setEncryptKey1)
        HybridCore.getInstance().setEncryptKey1("0123456789abcdefghijklmn");
        callJsapi(web, "native.writeData", "{\"key\":\"pin\",\"value\":\"secret-1234\",\"encrypted\":true}");
        assertEquals("secret-1234", resultOf(callJsapi(web, "native.readData", "{\"key\":\"pin\"}"))
                .getJSONObject("data").getString("result"));
        assertFalse(storage.getScopeData(ILightStorageManager.Scope_type.Component, page).toString().contains("secret-1234"));

        // the sync form names its component; another component does not see it, the global scope is shared
        String other = "file:///other/index.html";
        assertEquals("0", code(new JSONObject(callJsapiSync(web, "native.writeData",
                "{\"key\":\"token\",\"value\":\"t1\",\"issync\":true,\"bundleurl\":\"" + other + "\"}"))));
        assertEquals("t1", new JSONObject(callJsapiSync(web, "native.readData",
                "{\"key\":\"token\",\"issync\":true,\"bundleurl\":\"" + other + "\"}")).getJSONObject("data").getString("result"));
        assertEquals("10003", code(resultOf(callJsapi(web, "native.readData", "{\"key\":\"token\"}"))));
        callJsapiSync(web, "native.writeData",
                "{\"key\":\"shared\",\"value\":true,\"component_scope\":\"global\",\"issync\":true,\"bundleurl\":\"" + other + "\"}");
        assertTrue(resultOf(callJsapi(web, "native.readData", "{\"key\":\"shared\",\"component_scope\":\"global\"}"))
                .getJSONObject("data").getBoolean("result"));

        // delete: gone afterwards; the sync form of a missing key gives the same code
        assertEquals("0", code(resultOf(callJsapi(web, "native.deleteData", "{\"key\":\"profile\"}"))));
        assertEquals("10003", code(resultOf(callJsapi(web, "native.readData", "{\"key\":\"profile\"}"))));
        assertEquals("10003", code(new JSONObject(callJsapiSync(web, "native.readData",
                "{\"key\":\"nothing\",\"issync\":true,\"bundleurl\":\"" + page + "\"}"))));
    }
}
