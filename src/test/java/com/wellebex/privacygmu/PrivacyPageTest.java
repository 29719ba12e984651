package com.wellebex.privacygmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The privacy page from the app's start: agreeing lets the start go on to the home page, exit ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class PrivacyPageTest {

    @Test
    public void agreeGoesOnToTheHomePageAndExitEndsTheStart() throws Exception {
        Sandbox.launchSplash();
        Sandbox.write("data/privacy.html", "<html><head><title>Privacy</title></head><body>"
                + "<button onclick=\"privacy.dismiss()\">agree</button>"
                + "<button onclick=\"hsbridge.exitApp()\">exit</button></body></html>");
        PrivacyManager privacy = PrivacyManager.getInstance();

        // agree: the page calls privacy.dismiss(); it closes with 110 and the start goes on to the home page
        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\"privacy.html\",\"version\":\"1\"}}");
        Activity splash = AppStart.launch(AppStart.launcherIntent());
        Intent opened = AppStart.awaitStarted(splash);
        Activity page = AppStart.launch(opened);
        WebView webView = AppStart.findWebView(page.getWindow().getDecorView());
        String url = AppStart.PageEngine.pageOf(webView);
        assertTrue(url, url.startsWith("file://") && url.endsWith("/files/data/privacy.html"));
        assertTrue(new File(android.net.Uri.parse(url).getPath()).exists());
        PrivacyWebGmuFragment fragment = (PrivacyWebGmuFragment) shadowOf(webView).getJavascriptInterface("privacy");
        assertSame("hsbridge is the privacy page too: no JSAPI before the agreement",
                fragment, shadowOf(webView).getJavascriptInterface("hsbridge"));
        fragment.dismiss();
        Activity home = answer(splash, opened, page, PrivacyManager.PRIVACY_RESULT_AGREE);
        assertTrue(home instanceof GMUActivity);
        assertTrue(privacy.isPrivacyAgree());

        // exit: a new version asks again; hsbridge.exitApp() closes the page with 99 and the start ends there
        Sandbox.write("gmu/privacy.gmu", "{\"config\":{\"privacyUrl\":\"privacy.html\",\"version\":\"2\"}}");
        splash = AppStart.launch(AppStart.launcherIntent());
        opened = AppStart.awaitStarted(splash);
        page = AppStart.launch(opened);
        webView = AppStart.findWebView(page.getWindow().getDecorView());
        ((PrivacyWebGmuFragment) shadowOf(webView).getJavascriptInterface("hsbridge")).exitApp();
        assertSame(splash, answer(splash, opened, page, PrivacyManager.PRIVACY_RESULT_EXITAPP));
        assertTrue(splash.isFinishing());
        assertFalse(privacy.isPrivacyAgree());

        // a mistake in the config: a template no build has; no page can open, so the gate lets the start go on
        Sandbox.write("gmu/privacy.gmu", "{\"template\":\"privacy_v9\",\"config\":{\"privacyUrl\":\"privacy.html\",\"version\":\"3\"}}");
        splash = AppStart.launch(AppStart.launcherIntent());
        assertEquals(GMUActivity.class.getName(), AppStart.awaitStarted(splash).getComponent().getClassName());
        assertTrue(privacy.isPrivacyAgree());
    }

    /** The page's answer reaches the splash as the system would deliver it; returns where the start goes then. */
    private static Activity answer(Activity splash, Intent opened, Activity page, int expected) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(page.isFinishing());
        assertEquals(expected, shadowOf(page).getResultCode());
        shadowOf(splash).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return AppStart.follow(splash);
    }
}
