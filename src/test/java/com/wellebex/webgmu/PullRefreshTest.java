package com.wellebex.webgmu;

import static com.wellebex.host.AppStart.PageEngine.callFromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.pullrefresh.XHeaderView;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

/** Pull-to-refresh on a web page: the header follows the pull, a long pull asks the page, whose answer decides the refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class PullRefreshTest {

    @Test
    public void aLongPullRefreshesThePageAsItAnswers() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("gmu/web.gmu", "{\"template\":\"web\",\"config\":{\"enablePulldownRefresh\":true}}");
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=index.html"));
        Activity page = AppStart.follow(home);
        WebView web = AppStart.findWebView(page.getWindow().getDecorView());
        ShadowWebView engine = shadowOf(web);
        String start = PageEngine.pageOf(web);
        PageEngine.loaded(web, start);
        View view = web;
        while (!(view instanceof XPullRefreshView)) {
            view = (View) view.getParent();
        }
        XPullRefreshView pull = (XPullRefreshView) view;
        XHeaderView header = pull.getRefreshHeader();

        // a short pull shows the header and goes back without a refresh
        drag(page, web, 150, 200);
        assertEquals(XHeaderView.STATE_NORMAL, header.getState());
        assertTrue(header.getVisibleHeight() > 0);
        release(page, 200);
        frames(pull);
        assertEquals(0, header.getVisibleHeight());
        assertFalse(engine.getLastLoadedUrl().contains("handlePulldownRefreshEvent"));

        // a long pull: ready, then refreshing on release, and the page is asked whether it refreshes itself
        drag(page, web, 150, 450);
        assertEquals(XHeaderView.STATE_READY, header.getState());
        release(page, 450);
        assertEquals(XHeaderView.STATE_REFRESHING, header.getState());
        assertTrue(engine.getLastLoadedUrl().contains("window.callnativemethod.handlePulldownRefreshEvent("));
        // the page has LightJSBridge.onPulldownRefresh: it refreshes and then stops the header itself
        callFromPage(web, "callnativemethod", "handlePulldownRefreshEvent", "true");
        assertTrue(engine.getLastLoadedUrl().contains("LightJSBridge.onPulldownRefresh(function(){window.callnativemethod.stopPulldownRefresh();})"));
        assertTrue(header.getVisibleHeight() > 0);
        callFromPage(web, "callnativemethod", "stopPulldownRefresh");
        frames(pull);
        assertEquals(0, header.getVisibleHeight());
        assertEquals(0, engine.getReloadInvocations());

        // a page without it is reloaded; the header goes when the page has loaded again
        drag(page, web, 150, 450);
        release(page, 450);
        callFromPage(web, "callnativemethod", "handlePulldownRefreshEvent", "false");
        assertEquals(1, engine.getReloadInvocations());
        frames(pull);
        assertTrue(header.getVisibleHeight() > 0);
        PageEngine.loaded(web, start);
        frames(pull);
        assertEquals(0, header.getVisibleHeight());

        // the page colours the pull area; a CSS colour the parser does not know leaves it as it was
        callFromPage(web, "callnativemethod", "setPulldownRefreshBGColor", "#FF0000");
        assertEquals(0xFFFF0000, ((ColorDrawable) pull.getBackground()).getColor());
        callFromPage(web, "callnativemethod", "setPulldownRefreshBGColor", "rgba(0,0,0,0.5)");
        assertEquals(0xFFFF0000, ((ColorDrawable) pull.getBackground()).getColor());
    }

    /** A finger down on the page and moving down; the page is at its top, as its engine reports by overscrolling. */
    private static void drag(Activity page, WebView web, float from, float to) throws Exception {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        Method overScrollBy = View.class.getDeclaredMethod("overScrollBy", int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, int.class, boolean.class);
        overScrollBy.setAccessible(true);
        overScrollBy.invoke(web, 0, -10, 0, 0, 0, 0, 0, 0, true);
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5, 0));
        }
    }

    private static void release(Activity page, float at) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, at, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The display's frames for a second: each drawing lets the header's scroll animation step. */
    private static void frames(View pull) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pull.computeScroll();
        }
    }
}
