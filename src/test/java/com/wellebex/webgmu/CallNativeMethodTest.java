package com.wellebex.webgmu;

import static com.wellebex.host.AppStart.PageEngine.callFromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The web page's calls to window.callnativemethod: subtitle, pull-to-refresh switch and colour, reload, back handling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class CallNativeMethodTest {

    @Test
    public void thePageCallsReachItsContainer() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=index.html"));
        Activity page = AppStart.follow(home);
        WebView web = AppStart.findWebView(page.getWindow().getDecorView());
        ShadowWebView engine = shadowOf(web);
        String start = PageEngine.pageOf(web);
        assertTrue(start, start.startsWith("file://") && start.endsWith("/index.html"));
        engine.pushEntryToHistory(start);
        PageEngine.loaded(web, start);
        PageBaseActivity pageActivity = (PageBaseActivity) page;

        // subtitle: document.subtitle shows under the title; an undefined one changes nothing
        callFromPage(web, "callnativemethod", "setSubtitle", "undefined");
        assertTrue(TextUtils.isEmpty(pageActivity.getHeader().getSecondTitle()));
        callFromPage(web, "callnativemethod", "setSubtitle", "Second line");
        assertEquals("Second line", pageActivity.getHeader().getSecondTitle().toString());

        // pull-to-refresh switch and colour, for this page only (web.gmu leaves it off)
        View pullView = web;
        while (!(pullView instanceof XPullRefreshView)) {
            pullView = (View) pullView.getParent();
        }
        XPullRefreshView pull = (XPullRefreshView) pullView;
        View refreshHeader = pull.getRefreshHeader();
        assertEquals(View.GONE, refreshHeader.getVisibility());
        callFromPage(web, "callnativemethod", "enablePulldownRefresh", "yes");
        assertEquals(View.GONE, refreshHeader.getVisibility());
        callFromPage(web, "callnativemethod", "enablePulldownRefresh", "true");
        assertEquals(View.VISIBLE, refreshHeader.getVisibility());
        callFromPage(web, "callnativemethod", "setPulldownRefreshBGColor", "#FF0000");
        assertEquals(Color.RED, ((ColorDrawable) pull.getBackground()).getColor());
        // a link to another page: the switch and colour go back to the config's
        String other = start.replace("index.html", "other.html");
        engine.pushEntryToHistory(other);
        PageEngine.loaded(web, other);
        assertEquals(View.GONE, refreshHeader.getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) pull.getBackground()).getColor());
        assertTrue(web.canGoBack());

        // reload: the start page loads again and the history before it is dropped
        callFromPage(web, "callnativemethod", "reloadCurrentPage");
        assertEquals(start, PageEngine.pageOf(web));
        PageEngine.loaded(web, start);
        assertFalse(web.canGoBack());

        // back: the page's answer decides; "false" keeps the page, "true" closes it
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getLastEvaluatedJavascript().contains("window.callnativemethod.handleBackButtonEvent("));
        callFromPage(web, "callnativemethod", "handleBackButtonEvent", "false");
        assertFalse(page.isFinishing());
        callFromPage(web, "callnativemethod", "handleBackButtonEvent", "true");
        assertTrue(page.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
    }
}
