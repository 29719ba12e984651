package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** upload.build / uploadFile / abort from the home page: a multipart POST to a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class UploadJSAPITest {

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("X-Upload", "stored");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject lastOfType(List<String> callbacks, String type) throws Exception {
        JSONObject found = null;
        for (String script : callbacks) {
            JSONObject data = answerOf(script).optJSONObject("data");
            if (data != null && type.equals(data.optString("type"))) {
                found = data;
            }
        }
        return found;
    }

    @Test
    public void buildUploadAndAbort() throws Exception {
        String[] received = new String[2];
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            received[0] = ex.getRequestHeaders().getFirst("Content-Type") + "|" + ex.getRequestHeaders().getFirst("X-Page");
            received[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, "{\"saved\":true}");
        });
        server.createContext("/slow", ex -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(ex, "late");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
            WebView web = AppStart.findWebView(home.getWindow().getDecorView());
            Sandbox.write("data/notes.txt", "hello upload");
            String file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/notes.txt").getPath();

            // build: a task id; uploadFile: progress, the server's headers, then the finish with its answer
            JSONObject built = answerOf(AppStart.callJsapi(web, "upload.build", new JSONObject().put("url", base + "/upload")
                    .put("filePath", file).put("name", "attachment").put("header", new JSONObject().put("X-Page", "home"))
                    .put("formData", new JSONObject().put("kind", "note")).toString()));
            assertEquals(built.toString(), "0", built.getJSONObject("info").getString("error_code"));
            String taskId = built.getJSONObject("data").getString("taskId");
            AppStart.callJsapi(web, "upload.uploadFile", new JSONObject().put("taskId", taskId).toString());
            List<String> callbacks = PageEngine.awaitCallbacks(web, 4);
            JSONObject progress = lastOfType(callbacks, "progress");
            assertEquals(100, progress.getInt("progress"));
            assertEquals(12, progress.getLong("totalBytesSent"));
            assertEquals("stored", lastOfType(callbacks, "header").getJSONObject("result").getString("X-upload"));
            JSONObject finish = lastOfType(callbacks, "finish");
            assertEquals(0, finish.getInt("error_code"));
            assertEquals("{\"saved\":true}", finish.getString("result"));
            assertEquals(taskId, finish.getString("taskId"));
            String boundary = taskId;
            assertEquals("multipart/form-data; boundary=" + boundary + "|home", received[0]);
            assertTrue(received[1], received[1].contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"kind\"\r\n\r\nnote\r\n"));
            assertTrue(received[1], received[1].contains("Content-Disposition: form-data; name=\"attachment\"; filename=\"notes."));
            assertTrue(received[1], received[1].contains("\r\n\r\nhello upload\r\n--" + boundary + "--\r\n"));

            // the file's own extension is sent, even where its content looks like another type (an SVG starts as XML)
            Sandbox.write("data/logo.svg", "<?xml version=\"1.0\"?><svg/>");
            String svg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/logo.svg").getPath();
            int sent = callbacks.size();
            taskId = answerOf(AppStart.callJsapi(web, "upload.build", new JSONObject().put("url", base + "/upload")
                    .put("filePath", svg).put("name", "attachment").toString())).getJSONObject("data").getString("taskId");
            AppStart.callJsapi(web, "upload.uploadFile", new JSONObject().put("taskId", taskId).toString());
            callbacks = PageEngine.awaitCallbacks(web, sent + 4);
            assertTrue(received[1], received[1].contains("filename=\"logo.svg\"\r\n"));

            // a task waiting for the server, aborted: the abort answers and the task finishes cancelled
            int before = callbacks.size();
            taskId = answerOf(AppStart.callJsapi(web, "upload.build", new JSONObject().put("url", base + "/slow")
                    .put("filePath", file).put("name", "attachment").toString())).getJSONObject("data").getString("taskId");
            AppStart.callJsapi(web, "upload.uploadFile", new JSONObject().put("taskId", taskId).toString());
            Thread.sleep(300);
            AppStart.callJsapi(web, "upload.abort", new JSONObject().put("taskId", taskId).toString());
            callbacks = PageEngine.awaitCallbacks(web, before + 4);
            finish = lastOfType(callbacks.subList(before, callbacks.size()), "finish");
            assertEquals(1, finish.getInt("error_code"));
            assertEquals("cancel by user", finish.getString("result"));
            release.countDown();

            // a missing name, and an unknown task
            String missing = AppStart.callJsapi(web, "upload.build", new JSONObject().put("url", base + "/upload")
                    .put("filePath", file).toString());
            assertEquals("10001", answerOf(missing).getJSONObject("info").getString("error_code"));
            assertEquals("缺少必要的参数:[name]", answerOf(missing).getJSONObject("info").getString("error_extinfo"));
            JSONObject unknown = answerOf(AppStart.callJsapi(web, "upload.uploadFile", "{\"taskId\":\"BDnone\"}")).getJSONObject("data");
            assertEquals(4, unknown.getInt("error_code"));
            assertEquals("task id invalid!", unknown.getString("result"));
        } finally {
            release.countDown();
            server.stop(0);
        }
    }
}
