package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.apache.weex.RenderContainer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** gmu://jsnative?startPage=<bundle> from the home page: CommonJsNativeFragment with its navigation bar and the rendered root. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class JsNativePageTest {

    @Test
    public void opensBundleWithNavigationBar() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("data/weex/hello.js", "// bundle\nnew Vue({el:'#root'})");
        GmuManager.getInstance().openGmu(home, "gmu://jsnative?startPage=weex/hello.js");
        Activity shown = AppStart.follow(home);
        CommonJsNativeFragment page = Engine.pageOf(shown);
        assertNotNull(page);
        assertNotNull(page.getHeader());
        assertEquals(View.VISIBLE, page.getHeader().getVisibility());
        // rendered: the root the instance handed back is in the page, and onRenderSuccess made its background clear
        RenderContainer root = AppStart.find(page.getView(), RenderContainer.class);
        assertSame(root, page.mInstance.getRootView());
        assertEquals(0, root.getBackground().getAlpha());
        assertTrue(page.mInstance.getBundleUrl().endsWith("/data/weex/hello.js"));

        // the landscape host as the modules open it
        GmuManager.getInstance().openGmu(shown, "gmu://jsnativeLandscape?startPage=weex/hello.js");
        Activity landscape = AppStart.follow(shown);
        assertTrue(landscape instanceof JsNativeLandscapeActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
        CommonJsNativeFragment wide = Engine.pageOf(landscape);
        assertSame(AppStart.find(wide.getView(), RenderContainer.class), wide.mInstance.getRootView());

        // a missing bundle: nothing rendered, the error page is shown
        GmuManager.getInstance().openGmu(landscape, "gmu://jsnative?startPage=weex/missing.js");
        CommonJsNativeFragment missing = Engine.pageOf(AppStart.follow(landscape));
        assertNull(missing.mInstance.getRootView());
        assertNotNull(AppStart.findWebView(missing.getView()));

        // disableBack: back goes to the page (onBackClick), the page stays
        GmuManager.getInstance().openGmu(landscape, "gmu://jsnative?startPage=weex/hello.js", new JSONObject("{\"disableBack\":true}"), null);
        Activity kept = AppStart.follow(landscape);
        kept.onBackPressed();
        assertFalse(kept.isFinishing());
    }
}
