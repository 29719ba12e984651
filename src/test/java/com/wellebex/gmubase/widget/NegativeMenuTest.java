package com.wellebex.gmubase.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellebex.JSAPI.NegativeMenuJSAPI;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.NegativeMenuManager;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The negative-menu page: gmu://negativemenu opens NegativeMenuActivity, which shows the page negativemenu.gmu names
 * in its content and a "back to home" bar; the bar closes it. NegativeMenuJSAPI.open opens it for a given page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class NegativeMenuTest {

    @Test
    public void theNegativeMenuShowsItsPageAndItsBarGoesBackHome() throws Exception {
        Sandbox.launchSplash();
        Sandbox.write("data/minus.html", "<html><head><title>Minus</title></head><body>minus one</body></html>");
        Sandbox.write("gmu/negativemenu.gmu",
                "{\"template\":\"negativemenu\",\"config\":{\"url\":\"gmu://web?startPage=minus.html\"}}");
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        assertTrue(home instanceof GMUActivity);
        PageManager pages = HybridCore.getInstance().getPageManager();

        // vhost://${userId} with no path after it names the page ${userId}.vhost.light.com (the screens asked for here are not run)
        new NegativeMenuJSAPI().open(new JSONObject().put("url", "vhost://u1"));
        assertEquals("u1.vhost.light.com", urlOf(AppStart.awaitStarted(home)));
        NegativeMenuManager.open(home, new JSONObject().put("url", "vhost://u2"));
        assertEquals("u2.vhost.light.com", urlOf(AppStart.awaitStarted(home)));

        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://negativemenu"));
        NegativeMenuActivity minus = (NegativeMenuActivity) AppStart.follow(home);
        settle();
        assertTrue(AppStart.PageEngine.pageOf(AppStart.findWebView(minus.getmLayout().getContent()))
                .endsWith("/data/minus.html"));
        assertTrue(pages.getPageIndex(NegativeMenuActivity.PAGE_ID) >= 0);
        assertEquals(View.VISIBLE, minus.getmLayout().getFooter().getVisibility());
        TextView title = minus.getmLayout().getFooter().findViewById(R.id.negative_menu_bottom_tv);
        assertEquals("回到主页", title.getText().toString());

        // a second open while it shows is refused; an open without url opens nothing
        NegativeMenuJSAPI api = new NegativeMenuJSAPI();
        api.open(new JSONObject().put("url", "gmu://web?startPage=minus.html"));
        api.open(new JSONObject());
        settle();
        assertNull(shadowOf(minus).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the bar goes back home
        ((View) title.getParent()).performClick();
        settle();
        assertTrue(minus.isFinishing());
        assertSame(home, pages.getCurrentActivity());
        assertEquals(-1, pages.getPageIndex(NegativeMenuActivity.PAGE_ID));

        // the JSAPI opens it for the page it is given
        api.open(new JSONObject().put("url", "gmu://web?startPage=minus.html"));
        minus = (NegativeMenuActivity) AppStart.follow(home);
        settle();
        assertTrue(AppStart.PageEngine.pageOf(AppStart.findWebView(minus.getmLayout().getContent()))
                .endsWith("/data/minus.html"));
        assertFalse(minus.isFinishing());
    }

    private static String urlOf(Intent started) {
        assertEquals(NegativeMenuActivity.class.getName(), started.getComponent().getClassName());
        return ((GmuConfig) started.getParcelableExtra("bundle_key_gmu_config")).getInputParams().optString("url");
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
