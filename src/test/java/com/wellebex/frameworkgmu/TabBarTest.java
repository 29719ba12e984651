package com.wellebex.frameworkgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.TabBarGroup;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The home page's bottom tabs from main.gmu: each tab opens its page in the tab container; badges and red points. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class TabBarTest {

    @Test
    public void tabsOpenTheirPagesAndShowBadgesAndRedPoints() throws Exception {
        Sandbox.launchSplash();
        Sandbox.write("data/news.html", "<html><head><title>News</title></head><body>news</body></html>");
        Sandbox.write("gmu/main.gmu", "{\"template\":\"main\",\"menus\":["
                + "{\"title\":\"Home\",\"action\":\"gmu://web?startPage=index.html\"},"
                + "{\"title\":\"News\",\"action\":\"gmu://web?startPage=news.html\"}]}");
        GMUActivity home = (GMUActivity) AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        home.onWindowFocusChanged(true); // the window gets focus: the other tab's page loads, hidden
        settle();
        TabBarGroup tabs = home.getTabBarGroup();
        assertEquals(2, tabs.getChildCount());
        Fragment first = shownPage(home);
        assertTrue(pageOf(first).endsWith("/data/index.html"));
        assertTrue(tabs.getChildAt(0).isSelected());

        // a tap on the second tab opens its page in the same container and hides the first
        tabs.getChildAt(1).performClick();
        settle();
        Fragment second = shownPage(home);
        assertTrue(pageOf(second).endsWith("/data/news.html"));
        assertTrue(first.isHidden());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        // and back: the first tab's page is shown again, not made anew
        tabs.getChildAt(0).performClick();
        settle();
        assertSame(first, shownPage(home));

        // the page sets a badge "5" on the second tab, a red point (no value) on the first, then removes the badge
        WebView page = AppStart.findWebView(first.getView());
        assertNotNull(page);
        String ok = AppStart.callJsapi(page, "native.setTabBarBadge", "{\"index\":1,\"type\":1,\"value\":\"5\"}");
        assertTrue(ok, ok.contains("\"error_code\":\"0\""));
        BadgeRedView badge = badgeOn(tabs, 1);
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        AppStart.callJsapi(page, "native.setTabBarBadge", "{\"index\":0}");
        assertEquals(View.VISIBLE, badgeOn(tabs, 0).getVisibility());
        AppStart.callJsapi(page, "native.setTabBarBadge", "{\"index\":1,\"type\":1,\"value\":\"\"}");
        assertEquals(View.GONE, badge.getVisibility());
        // a tab that is not there: the page is told, nothing changes
        String bad = AppStart.callJsapi(page, "native.setTabBarBadge", "{\"index\":2,\"type\":1,\"value\":\"1\"}");
        assertTrue(bad, bad.contains("\"error_code\":\"10002\""));
        // the badged tab still switches (a tap lands on the button inside the badge's frame)
        ((ViewGroup) tabs.getChildAt(1)).getChildAt(0).performClick();
        settle();
        assertSame(second, shownPage(home));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment shownPage(GMUActivity home) {
        int container = home.getmLayout().getContent().getId();
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == container && !f.isHidden()) {
                assertTrue("one page at a time", shown == null);
                shown = f;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    private static String pageOf(Fragment fragment) {
        return AppStart.PageEngine.pageOf(AppStart.findWebView(fragment.getView()));
    }

    private static BadgeRedView badgeOn(TabBarGroup tabs, int index) {
        return (BadgeRedView) ((ViewGroup) tabs.getChildAt(index)).getChildAt(1);
    }
}
