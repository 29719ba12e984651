package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;
import com.wellebex.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The web page's calls to window.callnativemethod: subtitle, pull-to-refresh switch and colour, reload, back handling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class CallNativeMethodTest {

    @Test
    public void thePageCallsReachItsContainer() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=index.html"));
        Activity page = AppStart.follow(home);
        WebView web = AppStart.findWebView(page.getWindow().getDecorView());
        ShadowWebView engine = shadowOf(web);
        String start = AppStart.PageEngine.pageOf(web);
        assertTrue(start, start.startsWith("file://") && start.endsWith("/index.html"));
        engine.pushEntryToHistory(start);
        loaded(web, start);
        Object bridge = engine.getJavascriptInterface("callnativemethod");
        assertNotNull(bridge);
        PageBaseActivity pageActivity = (PageBaseActivity) page;

        // subtitle: document.subtitle shows under the title; an undefined one changes nothing
        callFromPage(bridge, "setSubtitle", "undefined");
        assertTrue(TextUtils.isEmpty(pageActivity.getHeader().getSecondTitle()));
        callFromPage(bridge, "setSubtitle", "Second line");
        assertEquals("Second line", pageActivity.getHeader().getSecondTitle().toString());

        // pull-to-refresh switch and colour, for this page only (web.gmu leaves it off)
        View pullView = web;
        while (!(pullView instanceof XPullRefreshView)) {
            pullView = (View) pullView.getParent();
        }
        XPullRefreshView pull = (XPullRefreshView) pullView;
        View refreshHeader = pull.getRefreshHeader();
        assertEquals(View.GONE, refreshHeader.getVisibility());
        callFromPage(bridge, "enablePulldownRefresh", "yes");
        assertEquals(View.GONE, refreshHeader.getVisibility());
        callFromPage(bridge, "enablePulldownRefresh", "true");
        assertEquals(View.VISIBLE, refreshHeader.getVisibility());
        callFromPage(bridge, "setPulldownRefreshBGColor", "#FF0000");
        assertEquals(Color.RED, ((ColorDrawable) pull.getBackground()).getColor());
        // a link to another page: the switch and colour go back to the config's
        String other = start.replace("index.html", "other.html");
        engine.pushEntryToHistory(other);
        loaded(web, other);
        assertEquals(View.GONE, refreshHeader.getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) pull.getBackground()).getColor());
        assertTrue(web.canGoBack());

        // reload: the start page loads again and the history before it is dropped
        callFromPage(bridge, "reloadCurrentPage");
        assertEquals(start, AppStart.PageEngine.pageOf(web));
        loaded(web, start);
        assertFalse(web.canGoBack());

        // back: the page's answer decides; "false" keeps the page, "true" closes it
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getLastEvaluatedJavascript().contains("window.callnativemethod.handleBackButtonEvent("));
        callFromPage(bridge, "handleBackButtonEvent", "false");
        assertFalse(page.isFinishing());
        callFromPage(bridge, "handleBackButtonEvent", "true");
        assertTrue(page.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
    }

    /** The engine's part of a page load: started, then finished. */
    private static void loaded(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call from the page's script: only @JavascriptInterface methods, on the engine's bridge thread. */
    private static void callFromPage(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method method = bridge.getClass().getMethod(name, types);
        assertNotNull(name + " is not visible to the page", method.getAnnotation(JavascriptInterface.class));
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                method.invoke(bridge, (Object[]) args);
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        thread.start();
        thread.join(5000);
        if (failure[0] != null) {
            throw new AssertionError(name, failure[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
