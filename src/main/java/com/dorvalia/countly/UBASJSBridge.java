package com.dorvalia.countly;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面打点桥（JS 对象名 ubasjsbridge）：页面调用 ubasjsbridge.sendEvent(url, callbackId, json)，
 * json 为 {eventId, duration, other:{...}, type, mode, userName, age, gender, sourceDomain, ipAddr}，
 * 记为 NetworksCountly 事件；sourceDomain 缺省为页面 url 的 host。
 */
public class UBASJSBridge {

    private static final String TAG = "UBASJSBridge";

    private final WebView webView;

    public UBASJSBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void sendEvent(String url, final String callbackId, String json) {
        boolean result = false;
        try {
            JSONObject event = new JSONObject(json);
            if (!event.has("sourceDomain") && !TextUtils.isEmpty(url)) {
                event.put("sourceDomain", Uri.parse(url).getHost());
            }
            Map<String, Object> customMap = null;
            JSONObject other = event.optJSONObject("other");
            if (other != null) {
                customMap = new HashMap<>();
                Iterator<String> keys = other.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    customMap.put(key, other.get(key));
                }
            }
            NetworksCountly.getInstance().sendEvent(event.optString("eventId"), event.optLong("duration"), event, customMap);
            result = true;
        } catch (JSONException e) {
            NetworksCountly.DebugLog(TAG, "invalid event: " + json);
        }
        if (webView != null && !TextUtils.isEmpty(callbackId)) {
            final String script = "typeof callbackFromNative==='function'&&callbackFromNative("
                    + JSONObject.quote(callbackId) + "," + result + ")";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
