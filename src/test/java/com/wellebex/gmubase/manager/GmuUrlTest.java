package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that opening a page rests on: template lookup, gmu URL and config parsing. */
@RunWith(RobolectricTestRunner.class)
public class GmuUrlTest {

    @Test
    public void urlsResolveToTemplatesAndConfigs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridCore.initHybridFramework(activity.getApplication());
        TemplateList.getInstance().registeDefalutModules();
        TemplateParser templates = HybridCore.getInstance().getTemplateParser();
        assertEquals("com.wellebex.gmubase.widget.FragmentWrapperActivity", templates.getTemplate("fragment_wrapper").getClassname());
        assertEquals("com.wellebex.frameworkgmu.GMUActivity", templates.getTemplate("main").getClassname());
        assertNull(templates.getTemplate("nosuch"));

        GmuManager gmu = GmuManager.getInstance();
        JSONObject parsed = gmu.parseGmuUrl("gmu://web/detail?startPage=a.html?x=1&y=2");
        assertEquals("web", parsed.optString("template"));
        assertEquals("detail", parsed.optString("pageid"));
        assertEquals("a.html?x=1&y=2", parsed.optJSONObject("args").optString("startPage"));
        assertEquals("web", gmu.getGmuName("gmu://web?startPage=a.html"));

        GmuConfig main = gmu.parseGmuConfig("gmu://main?title=Hi");
        assertEquals("Hi", main.getInputParams().optString("title"));
        assertEquals(0xFF1E88E5, main.getStyleColor("navigationbar", "backgroundColor"));
        assertEquals(Integer.MIN_VALUE, main.getStyleColor("navigationbar", "alpha"));

        // a template nobody registered is reported, not opened
        assertEquals(-2, gmu.openGmu(activity, "gmu://nosuch"));
    }
}
