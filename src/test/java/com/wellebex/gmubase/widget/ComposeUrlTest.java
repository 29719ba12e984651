package com.wellebex.gmubase.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/** The rule "gmu:// → page URL" (LightWebView.composeUrl, which the web page's parseUrlfromGmu uses), and a startPage that does not exist. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class ComposeUrlTest {

    @Test
    public void startPagesResolveUnderTheSandboxDataFolder() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data");
        String local = "file://" + data.getAbsolutePath() + "/";
        Sandbox.write("gmu/news.gmu", "{\"template\":\"web\",\"pages\":[{\"pageid\":\"home\",\"inputParams\":{\"startPage\":\"news/home.html\"}}]}");
        LightWebView webView = new LightWebView(home);

        assertEquals(local + "page.html", webView.composeUrl("page.html", null));
        assertEquals(local + "page.html", webView.composeUrl("gmu://web?startPage=page.html", null));
        assertEquals(local + "sub/page.html?a=1&b=2", webView.composeUrl("gmu://web?startPage=sub/page.html?a=1&b=2", null));
        assertEquals(local + "news/home.html", webView.composeUrl("gmu://news/home", null));
        assertEquals("http://127.0.0.1:8080/p.html?x=1", webView.composeUrl("gmu://web?startPage=http://127.0.0.1:8080/p.html?x=1", null));
        assertEquals("http://127.0.0.1:8080/p.html?x=1", webView.composeUrl("gmu://web?startPage=http%3A%2F%2F127.0.0.1%3A8080%2Fp.html%3Fx%3D1", null));

        // a startPage that does not exist: the page loads it, and the engine's "file not found" brings up the error page
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=missing.html"));
        Activity page = AppStart.follow(home);
        CommonWebFragment fragment = (CommonWebFragment) ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        WebView shown = (WebView) fragment.getWebView();
        String missing = local + "missing.html";
        assertEquals(missing, AppStart.PageEngine.pageOf(shown));
        shadowOf(shown).getWebViewClient().onReceivedError(shown, request(missing), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_FILE_NOT_FOUND;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_FILE_NOT_FOUND";
            }
        });
        assertNotNull(fragment.mErrorPage);
        assertEquals(View.VISIBLE, fragment.mErrorPage.getVisibility());

        // without a data folder in the sandbox, pages come from the shipped www assets
        deleteTree(data);
        assertEquals("file:///android_asset/www/page.html", webView.composeUrl("page.html", null));
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
