package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The home page's slide menu from main.gmu "slidemenu": its page loads beside the content; the page opens and closes
 * it (native.openSlideMenu / closeSlideMenu broadcasts) and a gmu://slidemenu link toggles it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class SlideMenuTest {

    private static final String MENUS = "\"menus\":[{\"title\":\"Home\",\"action\":\"gmu://web?startPage=index.html\"}]";

    @Test
    public void thePageOpensAndClosesTheSlideMenu() throws Exception {
        Sandbox.launchSplash();
        Sandbox.write("data/menu.html", "<html><head><title>Menu</title></head><body>menu</body></html>");

        Sandbox.write("gmu/main.gmu", "{\"template\":\"main\",\"slidemenu\":{\"url\":\"gmu://web?startPage=menu.html\"},"
                + MENUS + "}");
        GMUActivity home = (GMUActivity) AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        SlideMenuLayout menu = home.mSlideLayout;
        assertNotNull(menu);
        assertSame(home.getBaseLayout(), menu.getParent());
        WebView menuPage = AppStart.findWebView(menu);
        assertTrue(AppStart.PageEngine.pageOf(menuPage).endsWith("/data/menu.html"));
        int width = home.getResources().getDisplayMetrics().widthPixels;
        int menuWidth = (int) (width * home.WIDTH_SCALE);
        int aside = (int) ((1 - home.WIDTH_SCALE) * width);
        assertEquals("closed: the menu waits off to the side", aside, menu.getScrollX());

        // closing a closed menu: the page hears success, nothing moves
        WebView page = homePage(home);
        String answer = AppStart.callJsapi(page, "native.closeSlideMenu", "{}");
        assertTrue(answer, answer.contains("\"error_code\":\"0\""));
        settle();
        assertEquals(0, home.getBaseLayout().getContainer().getScrollX());
        assertEquals(aside, menu.getScrollX());

        AppStart.callJsapi(page, "native.openSlideMenu", "{}");
        settle();
        assertEquals("the content moves aside", -menuWidth, home.getBaseLayout().getContainer().getScrollX());
        assertEquals(0, menu.getScrollX());
        assertTrue(menu.getContentTouchAble() && !home.getmLayout().getContentTouchAble());

        AppStart.callJsapi(page, "native.closeSlideMenu", "{}");
        settle();
        assertEquals(0, home.getBaseLayout().getContainer().getScrollX());
        assertEquals(aside, menu.getScrollX());
        assertTrue(home.getmLayout().getContentTouchAble());

        // the slidemenu template toggles it
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://slidemenu"));
        settle();
        assertEquals(-menuWidth, home.getBaseLayout().getContainer().getScrollX());
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://slidemenu"));
        settle();
        assertEquals(0, home.getBaseLayout().getContainer().getScrollX());

        // after a pause and resume one toggle still opens it once
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://slidemenu"));
        settle();
        assertEquals(-menuWidth, home.getBaseLayout().getContainer().getScrollX());

        // showSlideMenu with a config's menus lists them in the menu window
        Bundle config = new Bundle();
        config.putParcelable("bundle_key_gmu_config", new GmuConfig(new JSONObject("{\"config\":{" + MENUS + "}}")));
        new SlideMenuGMUAction().showSlideMenu(home, null, config);
        settle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        assertTrue(AppStart.textsIn(windows.get(windows.size() - 1)).contains("Home"));

        // a new intent with another config: the home page builds its slide menu from that config
        Sandbox.write("data/menu2.html", "<html><head><title>Menu 2</title></head><body>menu 2</body></html>");
        Intent again = new Intent(home.getIntent());
        again.putExtra("bundle_key_gmu_config", new GmuConfig(new JSONObject(
                "{\"template\":\"main\",\"slidemenu\":{\"url\":\"gmu://web?startPage=menu2.html\"}}")));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, again);
        settle();
        assertTrue(AppStart.PageEngine.pageOf(AppStart.findWebView(home.mSlideLayout)).endsWith("/data/menu2.html"));
    }

    private static WebView homePage(GMUActivity home) {
        return AppStart.findWebView(home.getmLayout().getContent());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
