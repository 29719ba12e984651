package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static com.wellebex.host.AppStart.callJsapi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellebex.gmubase.aidlservice.MultiProcessConfigService;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.NegativeMenuActivity;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** gray.open/close (the showing page turns gray, and pages shown later follow) and negativeMenu.open/close from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class GrayAndNegativeMenuTest {

    private static String code(String script) throws Exception {
        return answerOf(script).getJSONObject("info").getString("error_code");
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void grayAndTheNegativeMenuFollowThePage() throws Exception {
        // the device runs the manifest's config service for whoever binds it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiProcessConfigService.class),
                Robolectric.buildService(MultiProcessConfigService.class).create().get().onBind(null));
        Sandbox.launchSplash();
        Sandbox.write("data/minus.html", "<html><head><title>Minus</title></head><body>minus one</body></html>");
        Sandbox.write("gmu/negativemenu.gmu", "{\"template\":\"negativemenu\",\"config\":{}}");
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        View homeDecor = home.getWindow().getDecorView();

        // gray.open: the showing page turns gray
        assertEquals("0", code(callJsapi(web, "gray.open", "{}")));
        assertEquals(View.LAYER_TYPE_HARDWARE, homeDecor.getLayerType());

        // negativeMenu.open: url is required and must be a string; the page it names opens, gray as well
        assertEquals("10001", code(callJsapi(web, "negativeMenu.open", "{\"options\":{\"title\":\"Minus\"}}")));
        assertEquals("10002", code(callJsapi(web, "negativeMenu.open", "{\"url\":7}")));
        callJsapi(web, "negativeMenu.open", "{\"url\":\"gmu://web?startPage=minus.html\",\"options\":{\"title\":\"Minus\"}}");
        NegativeMenuActivity minus = (NegativeMenuActivity) AppStart.follow(home);
        settle();
        WebView minusWeb = AppStart.findWebView(minus.getmLayout().getContent());
        assertTrue(AppStart.PageEngine.pageOf(minusWeb).endsWith("/data/minus.html"));
        assertEquals(View.LAYER_TYPE_HARDWARE, minus.getWindow().getDecorView().getLayerType());
        // a second open while it shows is refused
        assertEquals("10004", code(callJsapi(minusWeb, "negativeMenu.open", "{\"url\":\"gmu://web?startPage=minus.html\"}")));

        // gray.close on the negative menu; negativeMenu.close goes back home, which is no longer gray either
        assertEquals("0", code(callJsapi(minusWeb, "gray.close", "{}")));
        assertEquals(View.LAYER_TYPE_NONE, minus.getWindow().getDecorView().getLayerType());
        callJsapi(minusWeb, "negativeMenu.close", "{}");
        settle();
        assertTrue(minus.isFinishing());
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentActivity());
        assertEquals(-1, HybridCore.getInstance().getPageManager().getPageIndex(NegativeMenuActivity.PAGE_ID));
        // home comes back to the front, as the device resumes it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        settle();
        assertEquals(View.LAYER_TYPE_NONE, homeDecor.getLayerType());
        assertFalse(home.isFinishing());
    }
}
