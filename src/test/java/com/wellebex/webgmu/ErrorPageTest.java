package com.wellebex.webgmu;

import static com.wellebex.host.AppStart.PageEngine.callFromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

/** A web page that fails to load shows the error page; the error page's reload loads the page again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class ErrorPageTest {

    @Test
    public void aFailedLoadShowsTheErrorPageWhoseReloadLoadsThePageAgain() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("data/error.html", "<html><body><p>Not available</p>"
                + "<a href=\"javascript:LightJSBridge.reloadCurrentPage()\">Reload</a></body></html>");
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=missing.html"));
        Activity page = AppStart.follow(home);
        WebView web = AppStart.findWebView(page.getWindow().getDecorView());
        ViewGroup container = (ViewGroup) web.getParent();
        String url = PageEngine.pageOf(web);
        assertTrue(url, url.startsWith("file://") && url.endsWith("/missing.html"));

        // the engine: the page starts, a picture of it fails (no error page), then the page itself fails
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, request(url.replace("missing.html", "logo.png"), false), error());
        assertEquals(1, container.getChildCount());
        client.onReceivedError(web, request(url, true), error());
        client.onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, container.getChildCount());
        WebView errorPage = (WebView) container.getChildAt(1);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(errorPage).getLastLoadDataWithBaseURL();
        assertTrue(shown.data.contains("Not available"));
        assertEquals(url, shown.baseUrl);
        assertNotEquals(url, shadowOf(web).getLastLoadedUrl());
        // once it has loaded, the error page's script has LightJSBridge (for its reload link)
        PageEngine.loaded(errorPage, url);
        assertTrue(PageEngine.scriptsOf(errorPage).stream().anyMatch(s -> s.contains("window.LightJSBridge={")));

        // the error page's reload: it goes and the page's URL loads again
        callFromPage(errorPage, "callnativemethod", "reloadCurrentPage");
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        };
    }
}
