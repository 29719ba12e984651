package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;
import com.wellebex.webgmu.WebGMUFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The back key: it asks the page, closes the top page of the stack, and on the home page needs a second press to exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class BackHandlingTest {

    @Test
    public void backClosesTheTopPageAndTwiceOnHomeExits() throws Exception {
        Activity splash = AppStart.launch(AppStart.launcherIntent());
        Activity home = AppStart.follow(splash);
        assertTrue(home instanceof GMUActivity);
        // the splash has gone, so the home page is its task's root, as on a device
        assertTrue(splash.isFinishing());
        shadowOf(home).setIsTaskRoot(true);
        PageManager pages = HybridCore.getInstance().getPageManager();
        Sandbox.write("data/one.html", "<html><body>one</body></html>");
        Sandbox.write("data/two.html", "<html><body>two</body></html>");

        GmuManager.getInstance().openGmu(home, "gmu://web?startPage=one.html");
        Activity one = AppStart.follow(home);
        GmuManager.getInstance().openGmu(one, "gmu://web?startPage=two.html");
        Activity two = AppStart.follow(one);
        int depth = pages.getPageCount();

        // the page may keep the back for itself (its LightJSBridge.pageShouldBack() says false)
        back(two, "false");
        assertFalse(two.isFinishing());
        // a page that lets it go is closed; the one below shows
        back(two, "true");
        assertTrue(two.isFinishing());
        resume(one);
        assertSame(one, pages.getCurrentActivity());
        assertTrue(pages.getPageCount() < depth);
        back(one, "true");
        assertTrue(one.isFinishing());
        resume(home);
        assertSame(home, pages.getCurrentActivity());

        // home: the first back only warns, a second one within 3 s leaves the app
        back(home, "true");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowToast.reset();
        back(home, "true");
        assertEquals("after 3 s it warns again", "再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home, "true");
        assertTrue(home.isFinishing());
    }

    /** The activity below a closed one comes back to the front, as on a device. */
    private static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's back key on a page; the page's script answers the app's question as given. */
    private static void back(Activity activity, String pageShouldBack) {
        activity.onBackPressed();
        WebView webView = AppStart.findWebView(activity.getWindow().getDecorView());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("handleBackButtonEvent"));
        ((WebGMUFragment) shadowOf(webView).getJavascriptInterface("callnativemethod")).handleBackButtonEvent(pageShouldBack);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
