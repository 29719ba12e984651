package com.wellebex.webgmu.JSAPI;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.host.AppStart;

import org.json.JSONObject;

import java.util.List;

/** Calls a JSAPI through the page's hsbridge and reads the answer the page gets (null if none comes within 5 s). */
class Bridge {

    static JSONObject call(WebView webView, String action, String params) throws Exception {
        List<String> scripts = AppStart.PageEngine.scriptsOf(webView);
        scripts.clear();
        AppStart.callJsapi(webView, action, params);
        for (int i = 0; i < 500 && scripts.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (scripts.isEmpty()) {
            return null;
        }
        String script = scripts.get(scripts.size() - 1);
        // LightJSBridge.callbackFromNative('cb1',{...},false)
        return new JSONObject(script.substring(script.indexOf(",{") + 1, script.lastIndexOf(',')));
    }

    static String code(JSONObject answer) {
        return answer.optJSONObject("info").optString("error_code");
    }
}
