package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A web page in its own activity: the "web_activity" template opens WebGmuActivity with its page and nav bar; back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class WebGmuActivityTest {

    @Test
    public void itLoadsItsPageUnderItsNavBarAndBackClosesIt() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("data/article.html", "<html><head><title>Article</title></head><body>text</body></html>");
        Sandbox.write("gmu/article.gmu", "{\"template\":\"web_activity\",\"config\":{},"
                + "\"inputParams\":{\"startPage\":\"article.html\",\"title\":\"文章\"},"
                + "\"style\":{\"navigationbar\":{\"backgroundColor\":\"#FF0000\",\"titleColor\":\"#FFFFFF\"}}}");

        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://article"));
        Activity page = AppStart.follow(home);
        assertTrue(page instanceof WebGmuActivity);
        WebGmuActivity web = (WebGmuActivity) page;
        WebView webView = AppStart.findWebView(page.getWindow().getDecorView());
        assertTrue(AppStart.PageEngine.pageOf(webView), AppStart.PageEngine.pageOf(webView).endsWith("/files/data/article.html"));
        assertEquals("文章", web.getHeader().getTitle().toString());
        assertEquals(0xFFFF0000, ((ColorDrawable) web.getHeader().getBackground()).getColor());
        assertEquals(View.VISIBLE, web.getHeader().getBackBtn().getVisibility());
        assertSame(page, HybridCore.getInstance().getPageManager().getCurrentActivity());
        // the page asks for the location: granted, and not remembered for its origin
        List<Boolean> answer = new ArrayList<>();
        shadowOf(webView).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> answer.addAll(List.of(allow, retain)));
        assertEquals(List.of(true, false), answer);

        // back: the page is asked first (its script answers through callnativemethod), then the activity closes
        web.getHeader().getBackBtn().performClick();
        String asked = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(asked, asked.contains("handleBackButtonEvent"));
        ((WebGmuActivity) shadowOf(webView).getJavascriptInterface("callnativemethod")).handleBackButtonEvent("false");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the page kept it", page.isFinishing());
        ((WebGmuActivity) shadowOf(webView).getJavascriptInterface("callnativemethod")).handleBackButtonEvent("true");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());

        // a mistake: the page named is not there
        Sandbox.write("gmu/gone.gmu", "{\"template\":\"web_activity\",\"inputParams\":{\"startPage\":\"gone.html\"}}");
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://gone"));
        page = AppStart.follow(home);
        webView = AppStart.findWebView(page.getWindow().getDecorView());
        String missing = AppStart.PageEngine.pageOf(webView);
        assertTrue(missing, missing.endsWith("/files/data/gone.html"));
        // the engine reports the page missing: the activity lays its error page over the web view
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(missing), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        WebView failed = webView;
        WebView errorPage = AppStart.find(page.getWindow().getDecorView(), WebView.class, view -> view != failed);
        assertTrue(errorPage != null && errorPage.isShown());
    }

    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
