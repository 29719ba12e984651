package com.wellebex.gmubase.manager;

import android.app.Activity;

import com.wellebex.gmubase.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NegativeMenuManager {
    public static boolean open(Activity activity, JSONObject params) {
        // The caller's JSON must carry "url" as a string; otherwise nothing opens and false is
        // returned.
        if(!(( params.has("url")) && (params.opt("url") instanceof String))) {
            return false;
        }
        String url = params.optString("url");
        //将 vhost://${userId}/path 转换成 ${userId}.vhost.light.com/path
        if (url.startsWith("vhost://")) {
            String tempUrl = url.substring("vhost://".length());
            int position = tempUrl.indexOf("/");
            // With no slash, the whole remainder is the user id and the path is empty.
            if (position < 0) {
                position = tempUrl.length();
            }
            String userId = tempUrl.substring(0, position);
            userId = userId + ".vhost.light.com";
            tempUrl = tempUrl.substring(position);
            url = userId + tempUrl;

            // index.html is tested first, so a URL containing both markers opens as web.
            if (url.contains("index.html")) {
                url = "gmu://web?startPage=" + url;
            } else if (url.contains("app.native.js")) {
                url = "gmu://jsnative?startPage=" + url;
            }
        } else if (url.startsWith("http")) {
            if (url.contains("index.html")) {
                url = "gmu://web?startPage=" + url;
            } else if (url.contains("app.native.js")) {
                url = "gmu://jsnative?startPage=" + url;
            }
        }

        try {
            // The rewritten URL replaces "url" in the caller's own params object.
            params.put("url",url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GmuManager.getInstance().openGmu(activity, "gmu://negativemenu", params, null);
        return true;
    }

    public static boolean close() {
        PageManager pm = HybridCore.getInstance().getPageManager();
        int negativePageIndex = pm.getPageIndex("negativeMenu.page");
        if (negativePageIndex >= 0) {
            // Going back to the index just before the menu page drops the menu and everything
            // above it. The result is false when the menu is not in the stack.
            pm.backWithAnim(negativePageIndex - 1, R.anim.hlgb_translate_bottom_in, R.anim.hlgb_translate_top_out);
            return true;
        }
        return false;
    }
}
