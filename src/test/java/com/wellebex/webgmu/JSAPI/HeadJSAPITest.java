package com.wellebex.webgmu.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.host.AppStart;
import com.wellebex.webgmu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** head.* through the home page's hsbridge: the page sets its navigation bar and status bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class HeadJSAPITest {

    @Test
    public void thePageSetsItsNavigationBar() throws Exception {
        GMUActivity home = (GMUActivity) AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView page = AppStart.findWebView(home.getWindow().getDecorView());
        NavBarLayout bar = home.getHeader();

        assertEquals("0", Bridge.code(call(page, "head.setTitle", "{\"title\":\"Orders\"}")));
        assertEquals("Orders", bar.getTitle().toString());
        assertEquals("10001", Bridge.code(call(page, "head.setTitle", "{}")));
        assertEquals("0", Bridge.code(call(page, "head.setSubtitle", "{\"title\":\"Orders\",\"subtitle\":\"3 new\"}")));
        assertEquals("3 new", bar.getSecondTitle().toString());
        assertEquals("10001", Bridge.code(call(page, "head.setSubtitle", "{\"title\":\"Orders\"}")));
        assertEquals("3 new", bar.getSecondTitle().toString());

        // colour: a colour that does not parse falls back to the app's navigation bar colour (main.gmu)
        assertEquals("0", Bridge.code(call(page, "head.setBackgroundColor", "{\"color\":\"#112233\"}")));
        assertEquals(0xFF112233, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals("0", Bridge.code(call(page, "head.setBackgroundColor", "{\"color\":\"bluish\"}")));
        assertEquals(0xFF1E88E5, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals("10001", Bridge.code(call(page, "head.setBackgroundColor", "{}")));

        // buttons: a left text button appears and is removed; one without an action is refused
        assertEquals("0", Bridge.code(call(page, "head.addButton", "{\"action\":\"gmu://web?startPage=a.html\",\"title\":\"Menu\",\"position\":\"left\"}")));
        assertEquals(View.VISIBLE, bar.getLeftBtn1().getVisibility());
        assertEquals("Menu", bar.getLeftBtn1().getText().toString());
        assertEquals("10001", Bridge.code(call(page, "head.addButton", "{\"title\":\"No action\"}")));
        assertEquals("0", Bridge.code(call(page, "head.removeButton", "{\"position\":\"left\"}")));
        assertEquals(View.GONE, bar.getLeftBtn1().getVisibility());

        // alpha is a string from 0 to 1; a number is refused
        assertEquals("0", Bridge.code(call(page, "head.setAlpha", "{\"alpha\":\"0.5\"}")));
        assertEquals(0x7F * 0xFF >> 8, bar.getBackground().getAlpha()); // ColorDrawable scales the colour's alpha by 127/256
        assertEquals("10002", Bridge.code(call(page, "head.setAlpha", "{\"alpha\":1}")));
        assertEquals(0x7F * 0xFF >> 8, bar.getBackground().getAlpha());

        // style: hide the bar, show it again with a dark status bar text; a bad style or no "show" is refused
        assertEquals("0", Bridge.code(call(page, "head.setNavigationBarStyle", "{\"show\":false}")));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("10002", Bridge.code(call(page, "head.setNavigationBarStyle", "{\"show\":true,\"statusBarStyle\":\"red\"}")));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("10001", Bridge.code(call(page, "head.setNavigationBarStyle", "{\"alpha\":\"1\"}")));
        assertEquals("0", Bridge.code(call(page, "head.setNavigationBarStyle", "{\"show\":true,\"alpha\":\"1\",\"statusBarStyle\":\"black\"}")));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(255, bar.getBackground().getAlpha());

        // status bar: hidden makes the window full screen, and back
        assertEquals("0", Bridge.code(call(page, "head.setSystemStatusBar", "{\"hidden\":true}")));
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("0", Bridge.code(call(page, "head.setSystemStatusBar", "{\"hidden\":false}")));
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("10001", Bridge.code(call(page, "head.setSystemStatusBar", "{}")));

        // search view: no answer at first; each text typed comes back to the page on the kept callback
        assertNull(call(page, "head.setSearchView", "{\"placeholderText\":\"Find orders\",\"type\":\"input\"}"));
        EditText box = bar.getCustomTitleView().findViewById(R.id.searchInitEditText);
        assertEquals("Find orders", box.getHint().toString());
        box.setText("shoes");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = AppStart.PageEngine.scriptsOf(page);
        String kept = scripts.get(scripts.size() - 1);
        assertTrue(kept, kept.startsWith("LightJSBridge.callbackFromNative('cb1',") && kept.endsWith(",true)"));
        JSONObject typed = new JSONObject(kept.substring(kept.indexOf(",{") + 1, kept.lastIndexOf(','))).getJSONObject("data");
        assertEquals("shoes", typed.getString("result"));
        assertEquals("click", typed.getString("status"));

        // a tapped search header opens its action; back on the page (its window has the focus again) it opens it again
        call(page, "head.setSearchView", "{\"placeholderText\":\"Search\",\"action\":\"gmu://web?startPage=results.html\"}");
        View search = bar.getCustomTitleView().findViewById(R.id.searchInitEditText);
        search.performClick();
        assertNotNull(AppStart.awaitStarted(home));
        ViewRootImpl window = home.getWindow().getDecorView().getViewRootImpl();
        window.windowFocusChanged(false);
        window.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        search.performClick();
        assertNotNull(AppStart.awaitStarted(home));
    }

    /** The bar changes on the main thread after the answer: let it run. */
    private static JSONObject call(WebView page, String action, String params) throws Exception {
        JSONObject answer = Bridge.call(page, action, params);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }
}
