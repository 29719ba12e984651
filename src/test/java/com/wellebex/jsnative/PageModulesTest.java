package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.host.AppStart;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** head.*, system.showTip/setLandscape, actionSheet.create and LightJSBridge.call from a jsnative page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class PageModulesTest {

    private static String code(Object answer) {
        return ((JSONObject) answer).getJSONObject("info").getString("error_code");
    }

    @Test
    public void modulesActOnThePage() throws Exception {
        CommonJsNativeFragment page = Engine.openPage("weex/p.js");
        WXSDKInstance instance = page.mInstance;
        NavBarLayout header = page.getHeader();
        Engine.Callback cb = new Engine.Callback();

        // head: title (through HeadJSAPI), a right button whose click calls back, its removal; a missing title
        WXModule head = Engine.module("head", instance);
        Engine.call(head, "setTitle", "{\"title\":\"Quotes\"}", cb);
        assertEquals("0", code(cb.last()));
        assertEquals("Quotes", header.getTitle().toString());
        Engine.call(head, "setTitle", "{}", cb);
        assertEquals("10001", code(cb.last()));
        Engine.call(head, "addButton", "{\"action\":\"refresh\",\"title\":\"Go\"}", cb);
        assertEquals(View.VISIBLE, header.getRightBtn1().getVisibility());
        assertEquals("Go", header.getRightBtn1().getText().toString());
        header.getRightBtn1().performClick();
        assertEquals("click", ((JSONObject) cb.last()).getJSONObject("data").getString("status"));
        Engine.call(head, "removeButton", "{}", cb);
        assertEquals(View.GONE, header.getRightBtn1().getVisibility());
        Engine.call(head, "addButton", "{\"title\":\"Go\"}", cb);
        assertEquals("10001", code(cb.last()));

        // LightJSBridge.call: head.* reaches HeadModule, other actions their JSAPI class, unknown ones 10000
        WXModule bridge = Engine.module("LightJSBridge", instance);
        Engine.call(bridge, "call", "head.setSubtitle", "{\"title\":\"T\",\"subtitle\":\"S\"}", cb);
        assertEquals("0", code(cb.last()));
        assertEquals("S", header.getSecondTitle().toString());
        Engine.call(bridge, "call", "native.writeData", "{\"key\":\"k\",\"value\":\"v\"}", cb);
        assertEquals("0", code(cb.last()));
        Engine.call(bridge, "call", "native.readData", "{\"key\":\"k\"}", cb);
        assertEquals("v", ((JSONObject) cb.last()).getJSONObject("data").getString("result"));
        Engine.call(bridge, "call", "nothere.method", "{}", cb);
        assertEquals("10000", code(cb.last()));

        // system: a toast; landscape and back
        WXModule system = Engine.module("system", instance);
        Engine.call(system, "showTip", "saved", cb);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        Engine.call(system, "setLandscape", true, cb);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getActivity().getRequestedOrientation());
        Engine.call(system, "setLandscape", false, cb);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getActivity().getRequestedOrientation());

        // actionSheet: the sheet shows its items; choosing one answers index and message; a bad item type errs
        WXModule sheet = Engine.module("actionSheet", instance);
        Engine.call(sheet, "create", "{\"title\":\"Pick\",\"items\":[{\"type\":0,\"message\":\"A\"},{\"type\":1,\"message\":\"Cancel\"}]}", cb);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AppStart.find(popup.getContentView(), TextView.class, view -> "A".contentEquals(view.getText())).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Map<?, ?> chosen = (Map<?, ?>) cb.last();
        assertEquals("success", chosen.get("result"));
        assertEquals(0, ((Map<?, ?>) chosen.get("data")).get("index"));
        Engine.call(sheet, "create", "{\"items\":[{\"type\":5,\"message\":\"X\"}]}", cb);
        assertEquals("error", ((Map<?, ?>) cb.last()).get("result"));
    }

}
