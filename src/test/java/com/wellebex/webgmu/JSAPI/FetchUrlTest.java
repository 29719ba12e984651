package com.wellebex.webgmu.JSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.host.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** native.fetchURL (and its stream.fetchURL route) through the home page's hsbridge against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class FetchUrlTest {

    @Test
    public void thePageFetchesAUrlFromALocalServer() throws Exception {
        List<String> agents = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = "{\"price\":42}".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/quote.json");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            if (exchange.getRequestURI().getPath().equals("/cut.json")) {
                // the connection drops partway through the body
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("connection lost");
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
            WebView page = AppStart.findWebView(home.getWindow().getDecorView());

            JSONObject answer = Bridge.call(page, "native.fetchURL", "{\"url\":\"" + base + "/quote.json\"}");
            assertEquals("0", Bridge.code(answer));
            assertEquals("{\"price\":42}", answer.getJSONObject("data").getString("result"));
            assertEquals("application/json", answer.getJSONObject("data").getString("MIMEType"));
            assertEquals("(LightOS/Native)", agents.get(0));
            // the same plugin answers stream.fetchURL (route jsapi_stream.fetchURL)
            answer = Bridge.call(page, "stream.fetchURL", "{\"url\":\"" + base + "/quote.json\"}");
            assertEquals("{\"price\":42}", answer.getJSONObject("data").getString("result"));

            // a page the server lacks, a URL that is not http(s), an empty and a missing URL
            answer = Bridge.call(page, "native.fetchURL", "{\"url\":\"" + base + "/none.json\"}");
            assertEquals("10004", Bridge.code(answer));
            assertEquals(3, agents.size());
            assertEquals("10002", Bridge.code(Bridge.call(page, "native.fetchURL", "{\"url\":\"ftp://127.0.0.1/quote.json\"}")));
            assertEquals("10002", Bridge.code(Bridge.call(page, "native.fetchURL", "{\"url\":\" \"}")));
            assertEquals("10001", Bridge.code(Bridge.call(page, "native.fetchURL", "{}")));
            assertEquals(3, agents.size());
            // a body cut short is an error, not the part that came
            assertEquals("10004", Bridge.code(Bridge.call(page, "native.fetchURL", "{\"url\":\"" + base + "/cut.json\"}")));
        } finally {
            server.stop(0);
        }
    }
}
