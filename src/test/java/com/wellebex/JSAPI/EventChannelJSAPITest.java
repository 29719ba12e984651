package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static com.wellebex.host.AppStart.callJsapi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** eventchannel.* from the home page: the page's own event bus (on/emit/off) and the global one that pages hear. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class EventChannelJSAPITest {

    private static String pageEvent(List<String> scripts, int from, String name) {
        for (int i = from; i < scripts.size(); i++) {
            if (scripts.get(i).startsWith("try{LightJSBridge." + name + "(")) {
                return scripts.get(i).substring(scripts.get(i).indexOf('(') + 1, scripts.get(i).lastIndexOf(");}catch"));
            }
        }
        return null;
    }

    @Test
    public void eventsTravelBetweenSubscribers() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());

        // an event emitted before anyone listens waits, and the first subscriber gets it with its answer
        JSONObject early = answerOf(callJsapi(web, "eventchannel.emit", "{\"eventName\":\"ready\",\"args\":\"{\\\"n\\\":1}\"}"));
        assertEquals(0, early.getJSONObject("data").getJSONArray("callbacks").length());
        JSONObject on = answerOf(callJsapi(web, "eventchannel.on", "{\"eventName\":\"ready\",\"callbackId\":\"js1\"}"));
        assertEquals("js1", on.getJSONObject("data").getJSONArray("emits").getJSONObject(0).getString("callbackId"));
        assertEquals("{\"n\":1}", on.getJSONObject("data").getJSONArray("emits").getJSONObject(0).getString("args"));
        callJsapi(web, "eventchannel.on", "{\"eventName\":\"ready\",\"callbackId\":\"js2\",\"type\":\"once\"}");

        // emit names the subscribers' callbacks; a "once" subscriber hears one emit only; off removes one
        JSONObject emit = answerOf(callJsapi(web, "eventchannel.emit", "{\"eventName\":\"ready\",\"args\":\"go\"}")).getJSONObject("data");
        assertEquals("go", emit.getString("args"));
        assertEquals("[\"js1\",\"js2\"]", emit.getJSONArray("callbacks").toString());
        emit = answerOf(callJsapi(web, "eventchannel.emit", "{\"eventName\":\"ready\"}")).getJSONObject("data");
        assertEquals("[\"js1\"]", emit.getJSONArray("callbacks").toString());
        assertEquals("0", answerOf(callJsapi(web, "eventchannel.off", "{\"eventName\":\"ready\",\"callbackId\":\"js1\"}"))
                .getJSONObject("info").getString("error_code"));
        emit = answerOf(callJsapi(web, "eventchannel.emit", "{\"eventName\":\"ready\"}")).getJSONObject("data");
        assertEquals(0, emit.getJSONArray("callbacks").length());

        // the event name is checked: missing, then blank
        JSONObject missing = answerOf(callJsapi(web, "eventchannel.on", "{\"callbackId\":\"js3\"}"));
        assertEquals("10001", missing.getJSONObject("info").getString("error_code"));
        JSONObject blank = answerOf(callJsapi(web, "eventchannel.emit", "{\"eventName\":\"  \"}"));
        assertEquals("10002", blank.getJSONObject("info").getString("error_code"));

        // global: the page that subscribed hears a global emit through LightJSBridge.onEventchannelEmit
        assertEquals("0", answerOf(callJsapi(web, "eventchannel.globalon", "{\"eventName\":\"login\",\"callbackId\":\"g1\"}"))
                .getJSONObject("info").getString("error_code"));
        List<String> scripts = PageEngine.scriptsOf(web);
        int before = scripts.size();
        callJsapi(web, "eventchannel.globalemit", "{\"eventName\":\"login\",\"args\":\"{\\\"uid\\\":7}\"}");
        String heard = pageEvent(scripts, before, "onEventchannelEmit");
        assertTrue(scripts.subList(before, scripts.size()).toString(), heard != null);
        JSONObject event = new JSONObject(heard);
        assertEquals("login", event.getString("eventName"));
        assertEquals("g1", event.getJSONArray("emits").getJSONObject(0).getString("callbackId"));
        assertEquals("{\"uid\":7}", event.getJSONArray("emits").getJSONObject(0).getString("args"));

        // globaloff: the page is told its callback is off, and a later global emit reaches it no more
        before = scripts.size();
        callJsapi(web, "eventchannel.globaloff", "{\"eventName\":\"login\",\"callbackId\":\"g1\"}");
        JSONObject off = new JSONObject(pageEvent(scripts, before, "onEventchannelOff"));
        assertEquals("g1", off.getString("offId"));
        before = scripts.size();
        JSONObject quiet = answerOf(callJsapi(web, "eventchannel.globalemit", "{\"eventName\":\"login\"}"));
        assertEquals("0", quiet.getJSONObject("info").getString("error_code"));
        assertEquals(null, pageEvent(scripts, before, "onEventchannelEmit"));
        JSONObject noName = answerOf(callJsapi(web, "eventchannel.globalemit", "{}"));
        assertEquals("10001", noName.getJSONObject("info").getString("error_code"));
    }
}
