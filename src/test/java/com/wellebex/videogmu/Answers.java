package com.wellebex.videogmu;

import android.webkit.WebView;

import com.wellebex.host.AppStart;

import org.json.JSONObject;

import java.util.List;

/** The video module's answers to the page: the next callback script after an action, and its error code and text. */
public class Answers {

    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action; the result of the first callback the page gets after it (waits up to 10 s). */
    public static JSONObject next(WebView web, Action action) throws Exception {
        int before = 0;
        for (String script : AppStart.PageEngine.scriptsOf(web)) {
            before += script.startsWith("LightJSBridge.callbackFromNative(") ? 1 : 0;
        }
        action.run();
        List<String> callbacks = AppStart.PageEngine.awaitCallbacks(web, before + 1);
        if (callbacks.size() <= before) {
            throw new AssertionError("no answer");
        }
        return AppStart.resultOf(callbacks.get(before));
    }

    /** "code extinfo" of an answer ("0 " for success). */
    public static String error(JSONObject result) throws Exception {
        return result.getJSONObject("info").getString("error_code") + " " + result.getJSONObject("info").optString("error_extinfo");
    }
}
