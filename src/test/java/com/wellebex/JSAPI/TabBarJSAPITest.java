package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** tabBar.insertItem / removeItem / update / revertItems from the home page: the home activity's bottom tabs change. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class TabBarJSAPITest {

    private static int calls;

    /** Calls the API and waits for its answer (the tab bar manager answers from its own thread). */
    private static JSONObject call(WebView web, String action, String params) throws Exception {
        AppStart.callJsapi(web, action, params);
        List<String> callbacks = PageEngine.awaitCallbacks(web, ++calls);
        shadowOf(Looper.getMainLooper()).idle();
        return answerOf(callbacks.get(calls - 1)).getJSONObject("info");
    }

    /** The page of the WebView that is showing. */
    private static String shownPage(Activity home) {
        return PageEngine.pageOf(AppStart.find(home.getWindow().getDecorView(), WebView.class,
                view -> view.isShown() && PageEngine.pageOf(view) != null));
    }

    @Test
    public void thePageChangesTheHomeTabs() throws Exception {
        GMUActivity home = (GMUActivity) AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        assertEquals(1, home.getTabBarGroup().getChildCount());

        // insert a tab at the end: nothing shows until update; update with immediate redraws the tabs and keeps them
        assertEquals("0", call(web, "tabBar.insertItem",
                "{\"index\":-1,\"url\":\"gmu://web?startPage=news.html\",\"text\":\"News\"}").getString("error_code"));
        assertEquals(1, home.getTabBarGroup().getChildCount());
        assertEquals("0", call(web, "tabBar.update", "{\"immediate\":true}").getString("error_code"));
        assertEquals(2, home.getTabBarGroup().getChildCount());
        assertTrue(SharedPreferencesManager.getStringPreferenceSaveValue("jsapi_app_local_cached_config_map").contains("News"));

        // remove the first tab, once only (disposable): one tab, the inserted one
        assertEquals("0", call(web, "tabBar.removeItem", "{\"index\":0}").getString("error_code"));
        assertEquals("0", call(web, "tabBar.update", "{\"immediate\":true,\"disposable\":true}").getString("error_code"));
        assertEquals(1, home.getTabBarGroup().getChildCount());
        String shown = shownPage(home);
        assertTrue(shown, shown.endsWith("/news.html"));

        // revert: the tabs of main.gmu again, and the kept change is dropped
        assertEquals("0", call(web, "tabBar.revertItems", "{}").getString("error_code"));
        assertEquals(1, home.getTabBarGroup().getChildCount());
        shown = shownPage(home);
        assertTrue(shown, shown.endsWith("/index.html"));
        assertTrue(!SharedPreferencesManager.getStringPreferenceSaveValue("jsapi_app_local_cached_config_map").contains("News"));

        // an index out of range, a url of another scheme, an update with nothing changed
        JSONObject info = call(web, "tabBar.insertItem", "{\"index\":7,\"url\":\"gmu://web?startPage=news.html\"}");
        assertEquals("10004", info.getString("error_code"));
        info = call(web, "tabBar.insertItem", "{\"index\":0,\"url\":\"ftp://127.0.0.1/news.html\"}");
        assertEquals("10002", info.getString("error_code"));
        info = call(web, "tabBar.update", "{\"immediate\":true}");
        assertEquals("API内部错误:tabBar没有修改", info.getString("error_extinfo"));
    }
}
