package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;
import com.wellebex.jsnative.extend.component.multiPicker.widget.WheelView;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXScroller;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The web component with its events and webview.shouldStartLoad; picker; fragmentview; scrollerview, on a jsnative page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class ComponentsTest {

    @Test
    public void componentsOnThePage() throws Exception {
        CommonJsNativeFragment page = Engine.openPage("weex/c.js");
        WXSDKInstance instance = page.mInstance;
        ViewGroup root = (ViewGroup) instance.getRootView();

        // web: src loads the page; start/finish events; a link goes to the script's shouldstartload, which answers
        WXComponent web = Engine.component("web", instance, "web1");
        root.addView(Engine.host(web));
        Engine.Callback events = new Engine.Callback();
        for (String event : new String[]{"pagestart", "pagefinish", "shouldstartload"}) {
            Engine.listen(web, event, events);
        }
        Sandbox.write("data/weex/page.html", "<title>P</title>");
        String url = "file://" + page.getActivity().getFilesDir() + "/data/weex/page.html";
        Engine.set(web, "src", url);
        WebView wv = AppStart.findWebView(Engine.host(web));
        assertEquals(url, AppStart.PageEngine.pageOf(wv));
        AppStart.PageEngine.loaded(wv, url);
        assertEquals(url, ((Map<?, ?>) events.answers.get(0)).get("url"));
        assertEquals(false, ((Map<?, ?>) events.answers.get(1)).get("canGoBack"));
        String next = "http://127.0.0.1:9/next.html";
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, next);
        Map<?, ?> asked = (Map<?, ?>) events.last();
        assertEquals(next, asked.get("url"));
        assertEquals("web1", asked.get("ref"));
        assertEquals(url, AppStart.PageEngine.pageOf(wv));
        Map<String, Object> answer = new HashMap<>();
        answer.put("ref", "nothere");
        answer.put("url", next);
        Engine.call(Engine.module("webview", instance), "shouldStartLoad", answer, true);
        assertEquals(url, AppStart.PageEngine.pageOf(wv));
        answer.put("ref", "web1");
        Engine.call(Engine.module("webview", instance), "shouldStartLoad", answer, true);
        assertEquals(next, AppStart.PageEngine.pageOf(wv));

        // picker: one wheel per column, on the selected rows
        WXComponent picker = Engine.component("picker", instance, "p1");
        LinearLayout wheels = (LinearLayout) Engine.host(picker);
        Engine.set(picker, "items", "[[\"a\",\"b\",\"c\"],[\"x\",\"y\"]]");
        Engine.set(picker, "selectedindex", "[2,1]");
        assertEquals(2, wheels.getChildCount());
        assertEquals(2, ((WheelView) wheels.getChildAt(0)).getCurrentItem());
        assertEquals(1, ((WheelView) wheels.getChildAt(1)).getCurrentItem());
        Engine.set(picker, "items", "[]");
        assertEquals(0, wheels.getChildCount());

        // fragmentview: the quote page is not in this build, so the code's own notice shows
        WXComponent fragment = Engine.component("fragmentview", instance, "f1");
        View holder = Engine.host(fragment);
        assertTrue(holder.getId() != View.NO_ID);
        Engine.set(fragment, "fragmentname", "globalquote");
        assertEquals("请编译配置中加载行情组件！", ShadowToast.getTextOfLatestToast());

        // scrollerview: a second scroller follows the offset (Weex units to pixels); an unknown ref is ignored
        WXScroller scroller = new WXScroller(instance, null, new BasicComponentData("s1"));
        View scrollHost = Engine.host(scroller);
        Engine.call(Engine.module("scrollerview", instance), "followedHorizontalScroll", "s1", 375f);
        assertEquals(page.getResources().getDisplayMetrics().widthPixels / 2, scrollHost.getScrollX());
        Engine.call(Engine.module("scrollerview", instance), "followedHorizontalScroll", "nothere", 0f);
        assertEquals(page.getResources().getDisplayMetrics().widthPixels / 2, scrollHost.getScrollX());
    }
}
