package com.wellebex.webgmu.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** native.* actions through a page's hsbridge: clipboard, tab switch, badge, cache size, page stack, back and close. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class NativeActionsTest {

    @Test
    public void pagesActOnTheAppThroughNativeJsapis() throws Exception {
        Sandbox.launchSplash();
        Sandbox.write("data/news.html", "<html><title>News</title></html>");
        Sandbox.write("data/detail.html", "<html><title>Detail</title></html>");
        Sandbox.write("gmu/main.gmu", "{\"template\":\"main\",\"menus\":["
                + "{\"title\":\"Home\",\"action\":\"gmu://web?startPage=index.html\"},"
                + "{\"title\":\"News\",\"action\":\"gmu://web?startPage=news.html\"}]}");
        Sandbox.write("gmu/detail.gmu", "{\"template\":\"web\",\"inputParams\":{\"startPage\":\"detail.html\",\"title\":\"Detail\"}}");
        GMUActivity home = (GMUActivity) AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView page = AppStart.findWebView(home.getWindow().getDecorView());

        // clipboard: the page's text goes to the system clipboard (trimmed) and is read back from it
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0", Bridge.code(Bridge.call(page, "native.setClipBoardContent", "{\"value\":\" order 42 \"}")));
        assertEquals("order 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "from another app"));
        JSONObject read = Bridge.call(page, "native.getClipBoardContent", "{}").getJSONObject("data");
        assertEquals("from another app", read.getString("result"));
        assertEquals("text", read.getString("type"));
        assertEquals("10001", Bridge.code(Bridge.call(page, "native.setClipBoardContent", "{}")));
        assertEquals("10002", Bridge.code(Bridge.call(page, "native.setClipBoardContent", "{\"value\":\"  \"}")));
        assertEquals("from another app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // tab switch: the second tab's page is shown; indexes the tab bar lacks are refused
        assertEquals("0", Bridge.code(Bridge.call(page, "native.switchTab", "{\"index\":1}")));
        settle();
        assertTrue(home.getTabBarGroup().getChildAt(1).isSelected());
        assertTrue(AppStart.PageEngine.pageOf(AppStart.findWebView(shownPage(home).getView())).endsWith("/data/news.html"));
        assertEquals("10001", Bridge.code(Bridge.call(page, "native.switchTab", "{}")));
        assertEquals("10002", Bridge.code(Bridge.call(page, "native.switchTab", "{\"index\":\"first\"}")));
        assertEquals("10002", Bridge.code(Bridge.call(page, "native.switchTab", "{\"index\":2}")));
        assertEquals("0", Bridge.code(Bridge.call(page, "native.switchTab", "{\"index\":\"0\"}")));
        settle();
        assertTrue(home.getTabBarGroup().getChildAt(0).isSelected());
        assertSame(page, AppStart.findWebView(shownPage(home).getView()));

        // badge: a nav bar button tagged "msg_7" carries a red point the page hides and shows again (no answer comes)
        assertEquals("0", Bridge.code(Bridge.call(page, "head.addButton",
                "{\"action\":\"gmu://detail\",\"title\":\"Inbox\",\"tag\":\"msg_7\"}")));
        settle();
        NavBarLayout bar = home.getHeader();
        assertEquals("Inbox", bar.getRightBtn1().getText().toString());
        View redPoint = redPointOn(bar.getRightBtn1());
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertNull(Bridge.call(page, "native.badge", "{\"badgeId\":\"msg_7\",\"type\":\"hide\"}"));
        assertEquals(View.GONE, redPoint.getVisibility());
        assertNull(Bridge.call(page, "native.badge", "{\"badgeId\":\"msg_7\",\"type\":\"show\"}"));
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        // a view in an ordinary frame gets its own badge container: the badge sits over the view, not the frame
        FrameLayout frame = new FrameLayout(home);
        View target = new View(home);
        frame.addView(target);
        BadgeRedView badge = new BadgeRedView(home);
        badge.setTargetView(target);
        assertSame(target.getParent(), badge.getParent());
        assertNotSame(frame, badge.getParent());

        // max cache size: kilobytes become the resource space's byte limit; a missing or negative size is refused
        assertEquals("0", Bridge.code(Bridge.call(page, "native.setMaxCacheSize", "{\"maxCacheSize\":100}")));
        assertEquals(100 * 1024, WebResourceSpaceManager.maxCacheSize);
        assertEquals("10001", Bridge.code(Bridge.call(page, "native.setMaxCacheSize", "{}")));
        assertEquals("10001", Bridge.code(Bridge.call(page, "native.setMaxCacheSize", "{\"maxCacheSize\":-5}")));
        assertEquals(100 * 1024, WebResourceSpaceManager.maxCacheSize);

        // page stack: the home page is not in it; an opened page is
        assertEquals("10003", Bridge.code(Bridge.call(page, "native.getCurrentPages", "{}")));
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://detail"));
        Activity detail = AppStart.follow(home);
        WebView detailPage = AppStart.findWebView(detail.getWindow().getDecorView());
        JSONArray pages = Bridge.call(detailPage, "native.getCurrentPages", "{}").getJSONArray("data");
        assertEquals(1, pages.length());
        assertEquals("detail.html", pages.getJSONObject(0).getString("url"));

        // back: a negative count is refused and nothing moves; back closes the page and home shows again
        assertEquals("10002", Bridge.code(Bridge.call(detailPage, "native.back", "{\"number\":-1}")));
        assertFalse(detail.isFinishing());
        assertEquals("0", Bridge.code(Bridge.call(detailPage, "native.back", "{}")));
        settle();
        assertTrue(detail.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
        assertTrue(HybridCore.getInstance().getPageManager().getHistory().isEmpty());

        // close: the page closes itself
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://detail"));
        Activity again = AppStart.follow(home);
        assertEquals("0", Bridge.code(Bridge.call(AppStart.findWebView(again.getWindow().getDecorView()), "native.close", "{}")));
        settle();
        assertTrue(again.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment shownPage(GMUActivity home) {
        int container = home.getmLayout().getContent().getId();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == container && !f.isHidden()) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The red point view RedPointerManager puts next to a nav bar button. */
    private static View redPointOn(View button) {
        ViewGroup frame = (ViewGroup) button.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof com.wellebex.gmubase.widget.BadgeRedView) {
                return frame.getChildAt(i);
            }
        }
        throw new AssertionError("no red point on the button");
    }
}
