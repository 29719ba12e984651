package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.TabBarGroup;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Which tab shows: the stored switchTabIndex, the page's native.switchTab, and a tab's index from its URL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class TabIndexTest {

    @Test
    public void theTabIndexComesFromTheStoredIndexThePageAndTheUrl() throws Exception {
        Sandbox.launchSplash();
        Sandbox.write("data/news.html", "<html><head><title>News</title></head><body>news</body></html>");
        Sandbox.write("data/mine.html", "<html><head><title>Mine</title></head><body>mine</body></html>");
        Sandbox.write("gmu/main.gmu", "{\"template\":\"main\",\"menus\":["
                + "{\"title\":\"Home\",\"action\":\"gmu://web?startPage=index.html\"},"
                + "{\"title\":\"News\",\"action\":\"gmu://web/newspage?startPage=news.html?from=tab\"},"
                + "{\"title\":\"Mine\",\"action\":\"gmu://web?startPage=mine.html\"},"
                + "{\"title\":\"Mini\",\"type\":\"event\",\"action\":\"gmu://jsnative?startPage=app.miniapp.js#/pages/me\"}]}");

        // an index stored before the home page starts picks the first tab shown, and is used once
        AppConfig.setConfig("switchTabIndex", "2");
        GMUActivity home = (GMUActivity) AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        home.onWindowFocusChanged(true);
        settle();
        TabBarGroup tabs = home.getTabBarGroup();
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals("null", AppConfig.getConfig("switchTabIndex"));

        // the page switches tabs by index (a number or a numeric string); bad indexes are refused
        WebView page = AppStart.findWebView(home.getSupportFragmentManager().findFragmentByTag(
                GMUActivity.class.getName() + ".Mine2").getView());
        assertTrue(AppStart.callJsapi(page, "native.switchTab", "{\"index\":\"1\"}").contains("\"error_code\":\"0\""));
        settle();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(AppStart.callJsapi(page, "native.switchTab", "{}").contains("\"error_code\":\"10001\""));
        assertTrue(AppStart.callJsapi(page, "native.switchTab", "{\"index\":\" \"}").contains("\"error_code\":\"10002\""));
        assertTrue(AppStart.callJsapi(page, "native.switchTab", "{\"index\":\"x\"}").contains("\"error_code\":\"10002\""));
        assertTrue(AppStart.callJsapi(page, "native.switchTab", "{\"index\":4}").contains("\"error_code\":\"10002\""));
        settle();
        assertTrue(tabs.getChildAt(1).isSelected());
        // an "event" tab opens no page: the shown page stays
        tabs.getChildAt(3).performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(GMUActivity.class.getName() + ".News1").isVisible());

        // from a page over the home page the index is stored, and the home page switches when it has focus again
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=news.html"));
        Activity over = AppStart.follow(home);
        AppStart.callJsapi(AppStart.findWebView(over.getWindow().getDecorView()), "native.switchTab", "{\"index\":0}");
        assertEquals("0", AppConfig.getConfig("switchTabIndex"));
        home.onWindowFocusChanged(true);
        settle();
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals("null", AppConfig.getConfig("switchTabIndex"));

        // a tab's index from a URL: its page id, a part of its start page, a path inside a mini-app tab
        assertEquals(1, GmuUtils.changeUrlToTabIndex("newspage"));
        assertEquals(2, GmuUtils.changeUrlToTabIndex("mine.html"));
        assertEquals(1, GmuUtils.changeUrlToTabIndex("news.html"));
        assertEquals(3, GmuUtils.changeUrlToTabIndex("/pages/me"));
        assertEquals(-1, GmuUtils.changeUrlToTabIndex("other.html"));
        assertEquals(-1, GmuUtils.changeUrlToTabIndex(""));

        // six menus show five tabs; a stored index of the sixth starts on the first tab
        StringBuilder six = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            six.append(i == 0 ? "" : ",").append("{\"title\":\"T").append(i).append("\",\"action\":\"gmu://web?startPage=index.html\"}");
        }
        Sandbox.write("gmu/main.gmu", "{\"template\":\"main\",\"menus\":[" + six + "]}");
        AppConfig.setConfig("switchTabIndex", "5");
        GMUActivity again = (GMUActivity) AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        settle();
        assertEquals(5, again.getTabBarGroup().getChildCount());
        assertTrue(again.getTabBarGroup().getChildAt(0).isSelected());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
