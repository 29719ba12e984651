package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A web page (template "web", WebGMUFragment) opened from the home page loads a www page of the sandbox and an http page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class WebPageTest {

    @Test
    public void aWebPageLoadsALocalPageAndAnHttpPage() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("data/page.html", "<html><head><title>Local</title></head><body>local</body></html>");

        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=page.html"));
        Activity local = AppStart.follow(home);
        assertTrue(local instanceof FragmentWrapperActivity);
        assertTrue(fragmentOf(local) instanceof WebGMUFragment);
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/page.html");
        assertEquals("file://" + page.getAbsolutePath(), pageOf(local));
        assertEquals("Local", AppStart.PageEngine.titleOf(pageOf(local)));
        // the page asks for the location (the app holds the permission): granted, and not remembered for its origin
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Boolean> answer = new ArrayList<>();
        shadowOf(AppStart.findWebView(local.getWindow().getDecorView())).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> answer.addAll(List.of(allow, retain)));
        assertEquals(List.of(true, false), answer);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page.html", exchange -> {
            byte[] body = "<html><title>Remote</title></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
            assertEquals(0, GmuManager.getInstance().openGmu(local, "gmu://web?startPage=" + url));
            Activity remote = AppStart.follow(local);
            assertTrue(remote instanceof FragmentWrapperActivity);
            assertEquals(url, pageOf(remote));
        } finally {
            server.stop(0);
        }
    }

    private static Object fragmentOf(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    private static String pageOf(Activity activity) {
        WebView webView = AppStart.findWebView(activity.getWindow().getDecorView());
        return AppStart.PageEngine.pageOf(webView);
    }
}
