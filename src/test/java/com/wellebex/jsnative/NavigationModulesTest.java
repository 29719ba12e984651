package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.wellebex.host.AppStart;
import com.wellebex.jsnative.extend.component.WXWebEx;
import com.wellebex.jsnative.extend.component.WxFragmentComponent;
import com.wellebex.jsnative.extend.component.multiPicker.MultiPickerComponent;
import com.wellebex.jsnative.extend.module.HeadModule;
import com.wellebex.jsnative.extend.module.NavigatorModule;
import com.wellebex.jsnative.extend.module.WXWebViewModuleEx;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.Set;

/** Module registration; navigator.push/pop/reload, event.openURL/openNative and webgmu.openWebView from a jsnative page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class NavigationModulesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void modulesOpenAndClosePages() throws Exception {
        CommonJsNativeFragment page = Engine.openPage("weex/a.js");
        WXSDKInstance instance = page.mInstance;
        com.wellebex.host.Sandbox.write("data/weex/b.js", "// b");

        // registration (JsNativeManager.init through GmuManager.initJSN): modules, the global webview, components
        Map<String, Class<?>> modules = (Map<String, Class<?>>) Engine.recorded("sModules");
        assertSame(NavigatorModule.class, modules.get("navigator"));
        assertSame(HeadModule.class, modules.get("head"));
        assertSame(WXWebViewModuleEx.class, modules.get("webview"));
        assertTrue(modules.keySet().containsAll(java.util.Arrays.asList("actionSheet", "event", "webgmu",
                "LightJSBridge", "system", "scrollerview", "geolocation", "gcanvas", "binding", "bindingx", "expressionBinding")));
        assertEquals(java.util.Collections.singleton("webview"), Engine.recorded("sGlobalModules"));
        Map<String, Class<?>> components = (Map<String, Class<?>>) Engine.recorded("sComponents");
        assertSame(WXWebEx.class, components.get("web"));
        assertSame(MultiPickerComponent.class, components.get("picker"));
        assertSame(WxFragmentComponent.class, components.get("fragmentview"));

        // navigator.push: a jsnative page for the url, its animation names; landscape: the landscape host
        WXModule navigator = Engine.module("navigator", instance);
        Engine.Callback cb = new Engine.Callback();
        Engine.call(navigator, "push", "{\"url\":\"weex/b.js\",\"animationType\":\"left\",\"history\":false}", cb);
        assertEquals("WX_SUCCESS", cb.last());
        Intent pushed = AppStart.awaitStarted(page.getActivity());
        assertEquals("gmu://jsnative?startPage=weex%2Fb.js", pushed.getStringExtra("bundle_key_origin_gmu_url"));
        assertTrue(pushed.getBooleanExtra("bundle_key_pop_history", false));
        org.json.JSONObject input = ((com.wellebex.gmubase.manager.GmuConfig) pushed.getParcelableExtra("bundle_key_gmu_config")).getInputParams();
        assertEquals("hljsn_slide_in_left", input.getString("anim_in"));
        assertEquals("hljsn_slide_out_right", input.getString("anim_out"));
        Activity second = AppStart.launch(pushed);
        CommonJsNativeFragment b = Engine.pageOf(second);
        assertTrue(b.mInstance.getBundleUrl().endsWith("/data/weex/b.js"));

        Engine.call(Engine.module("navigator", b.mInstance), "push", "{\"url\":\"weex/a.js\",\"landscape\":true}", cb);
        Activity wide = AppStart.follow(second);
        assertTrue(wide instanceof JsNativeLandscapeActivity);

        // wrong parameters: none, no url, not JSON
        Engine.call(navigator, "push", "", cb);
        assertEquals("WX_PARAM_ERR", cb.last());
        Engine.call(navigator, "push", "{\"url\":\"\"}", cb);
        assertEquals("WX_FAILED", cb.last());
        Engine.call(navigator, "push", "{url", cb);
        assertEquals("WX_FAILED", cb.last());
        assertNull(AppStart.awaitStarted(wide));

        // navigator.reload renders the showing page again; pop closes it
        CommonJsNativeFragment w = Engine.pageOf(wide);
        WXSDKInstance before = w.mInstance;
        Engine.call(Engine.module("navigator", before), "reload");
        shadowIdle();
        assertNotSame(before, w.mInstance);
        assertSame(before.getContainerView().getParent(), w.mInstance.getRootView().getParent());
        assertEquals(0, w.mInstance.getRootView().getBackground().getAlpha());
        Engine.call(Engine.module("navigator", w.mInstance), "pop", "{\"animated\":false}", cb);
        assertEquals("WX_SUCCESS", cb.last());
        assertTrue(wide.isFinishing());

        // event.openURL: a jsnative page (landscape when asked); openNative: gmu://<type> with its parameters
        WXModule event = Engine.module("event", b.mInstance);
        Engine.call(event, "openURL", "weex/c.js", "{\"landscape\":true}");
        assertTrue(AppStart.follow(second) instanceof JsNativeLandscapeActivity);
        Engine.call(event, "openURL", "", null);
        Engine.call(event, "openNative", "web", "{\"startPage\":\"www/index.html\"}");
        Activity web = AppStart.follow(second);
        WebView wv = AppStart.findWebView(web.getWindow().getDecorView());
        assertTrue(AppStart.PageEngine.pageOf(wv).endsWith("/www/index.html"));

        // webgmu.openWebView: a web page for the url
        Engine.call(Engine.module("webgmu", b.mInstance), "openWebView", "www/index.html");
        Activity web2 = AppStart.follow(second);
        assertNotSame(web, web2);
        assertTrue(AppStart.PageEngine.pageOf(AppStart.findWebView(web2.getWindow().getDecorView())).endsWith("/www/index.html"));
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
