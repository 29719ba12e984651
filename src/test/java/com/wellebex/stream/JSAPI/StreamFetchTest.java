package com.wellebex.stream.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** stream.fetch and stream.fetchAbort from the home page against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class StreamFetchTest {

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().add("X-Served-By", "local");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void fetchAndAbortThroughTheBridge() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", ex.getRequestMethod());
                echo.put("body", body);
                echo.put("token", ex.getRequestHeaders().getFirst("X-Token"));
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply(ex, 200, echo.toString());
        });
        server.createContext("/missing", ex -> reply(ex, 404, "{\"error\":\"no such thing\"}"));
        server.createContext("/slow", ex -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "{}");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
            WebView web = AppStart.findWebView(home.getWindow().getDecorView());

            // a POST with headers and a body: the server's JSON answer, status and headers come back
            AppStart.callJsapi(web, "stream.fetch", new JSONObject().put("url", base + "/echo").put("method", "post")
                    .put("type", "json").put("body", "ping").put("headers", new JSONObject().put("X-Token", "t-1")).toString());
            List<String> callbacks = PageEngine.awaitCallbacks(web, 1);
            JSONObject answer = answerOf(callbacks.get(0));
            assertEquals(answer.toString(), "0", answer.getJSONObject("info").getString("error_code"));
            JSONObject data = answer.getJSONObject("data");
            assertEquals(data.toString(), 200, data.getInt("status"));
            assertTrue(data.getBoolean("ok"));
            assertEquals("POST", data.getJSONObject("data").getString("method"));
            assertEquals("ping", data.getJSONObject("data").getString("body"));
            assertEquals("t-1", data.getJSONObject("data").getString("token"));
            assertEquals("local", data.getJSONObject("headers").getString("X-served-by"));

            // an HTTP error: not ok, the status and its text
            AppStart.callJsapi(web, "stream.fetch", new JSONObject().put("url", base + "/missing").put("type", "json").toString());
            data = answerOf(PageEngine.awaitCallbacks(web, 2).get(1)).getJSONObject("data");
            assertEquals(404, data.getInt("status"));
            assertFalse(data.getBoolean("ok"));
            assertEquals("no such thing", data.getJSONObject("data").getString("error"));

            // a request still waiting for the server, aborted by its taskId: the abort answers, the request ends failed
            AppStart.callJsapi(web, "stream.fetch", new JSONObject().put("url", base + "/slow").put("taskId", "task-7").toString());
            Thread.sleep(300);
            AppStart.callJsapi(web, "stream.fetchAbort", new JSONObject().put("taskId", "task-7").toString());
            callbacks = PageEngine.awaitCallbacks(web, 4);
            assertEquals("0", answerOf(callbacks.get(2)).getJSONObject("info").getString("error_code"));
            data = answerOf(callbacks.get(3)).getJSONObject("data");
            assertEquals(-1, data.getInt("status"));
            assertFalse(data.getBoolean("ok"));
            release.countDown();

            // missing url, and a taskId that is not a string
            String missing = AppStart.callJsapi(web, "stream.fetch", "{}");
            assertEquals("10001", answerOf(missing).getJSONObject("info").getString("error_code"));
            String wrong = AppStart.callJsapi(web, "stream.fetchAbort", "{\"taskId\":7}");
            assertEquals("10002", answerOf(wrong).getJSONObject("info").getString("error_code"));

            // a mini app's lma_server_list names hosts: a host it lists passes, another whose address only mentions one does not
            HybridCore.getInstance().enterXUIMode("app1");
            try {
                String other = AppStart.callJsapi(web, "stream.fetch", new JSONObject().put("url", base + "/echo?from=api.example.com")
                        .put("lma_server_list", new JSONArray().put("api.example.com")).toString());
                assertEquals("10005", answerOf(other).getJSONObject("info").getString("error_code"));
                AppStart.callJsapi(web, "stream.fetch", new JSONObject().put("url", base + "/echo")
                        .put("lma_server_list", new JSONArray().put("127.0.0.1")).toString());
                assertEquals(200, answerOf(PageEngine.awaitCallbacks(web, 8).get(7)).getJSONObject("data").getInt("status"));
            } finally {
                HybridCore.getInstance().exitXUIMode();
            }

            // a local file: one in the app's sandbox (beside the page) is read, one elsewhere in the app's storage is not
            Sandbox.write("data/quote.json", "{\"price\":42}");
            AppStart.callJsapi(web, "stream.fetch", new JSONObject().put("url", "quote.json").put("type", "json").toString());
            data = answerOf(PageEngine.awaitCallbacks(web, 9).get(8)).getJSONObject("data");
            assertEquals(42, data.getJSONObject("data").getInt("price"));
            File outside = new File(home.getCacheDir(), "quote.json");
            Files.write(outside.toPath(), "{\"price\":43}".getBytes(StandardCharsets.UTF_8));
            AppStart.callJsapi(web, "stream.fetch", new JSONObject().put("url", "file://" + outside.getPath()).put("type", "json").toString());
            data = answerOf(PageEngine.awaitCallbacks(web, 10).get(9)).getJSONObject("data");
            assertEquals(404, data.getInt("status"));
            assertFalse(data.has("data"));
        } finally {
            release.countDown();
            server.stop(0);
        }
    }
}
