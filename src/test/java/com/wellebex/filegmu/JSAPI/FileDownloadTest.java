package com.wellebex.filegmu.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** file.downloadBuild / downloadFile (header, progress, finish into a tmp_ LightResource file) / downloadAbort, and the queue limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class FileDownloadTest {

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().add("X-Served", "yes");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data of the page's callbacks of one type and task, once there is one (at most 10 s). */
    private static List<JSONObject> ofType(WebView web, String type, String taskId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < 500 && found.isEmpty(); i++) {
            for (String script : PageEngine.awaitCallbacks(web, 1)) {
                JSONObject data = answerOf(script).optJSONObject("data");
                if (data != null && type.equals(data.optString("type")) && taskId.equals(data.optString("taskId"))) {
                    found.add(data);
                }
            }
            Thread.sleep(found.isEmpty() ? 20 : 0);
        }
        return found;
    }

    private static String start(WebView web, String url) throws Exception {
        String taskId = answerOf(AppStart.callJsapi(web, "file.downloadBuild", new JSONObject().put("url", url)
                .put("timeout", 10000).toString())).getJSONObject("data").getString("taskId");
        AppStart.callJsapi(web, "file.downloadFile", new JSONObject().put("taskId", taskId).toString());
        return taskId;
    }

    @Test
    public void downloadWithProgressAbortAndQueueLimit() throws Exception {
        byte[] payload = new byte[300 * 1024];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/files/data.bin", ex -> reply(ex, payload));
        server.createContext("/slow", ex -> {
            try {
                release.await(120, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(ex, new byte[]{1});
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
            WebView web = AppStart.findWebView(home.getWindow().getDecorView());

            // a download: the server's headers, progress up to 100 %, then the finish naming a LightResource://tmp_ file
            String taskId = start(web, base + "/files/data.bin");
            List<JSONObject> finish = ofType(web, "finish", taskId);
            JSONObject done = finish.get(0);
            assertEquals(done.toString(), 0, done.getInt("errorCode"));
            assertEquals(200, done.getInt("statusCode"));
            assertEquals(taskId, done.getString("taskId"));
            String temp = done.getString("tempFilePath");
            assertTrue(temp, temp.matches("LightResource://tmp_[0-9a-f]{1,32}\\.bin"));
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "commonTempFile/" + temp.substring(16));
            assertArrayEquals(payload, Files.readAllBytes(file.toPath()));
            List<JSONObject> progress = ofType(web, "progress", taskId);
            JSONObject last = progress.get(progress.size() - 1);
            assertEquals(100, last.getInt("progress"));
            assertEquals(payload.length, last.getLong("totalBytesWritten"));
            assertEquals("yes", ofType(web, "header", taskId).get(0).getJSONObject("result").getString("X-served"));

            // three tasks held by the server run, fifty wait in the queue, the next is refused
            String held = start(web, base + "/slow");
            for (int i = 0; i < 52; i++) {
                start(web, base + "/slow");
            }
            JSONObject refused = ofType(web, "finish", start(web, base + "/slow")).get(0);
            assertEquals(9, refused.getInt("errorCode"));
            assertEquals("more than 50 tasks in work queue!", refused.getString("result"));

            // abort a running task: the abort answers, the task finishes cancelled
            JSONObject aborted = answerOf(AppStart.callJsapi(web, "file.downloadAbort", new JSONObject().put("taskId", held).toString()));
            List<JSONObject> cancelled = ofType(web, "finish", held);
            assertEquals(1, cancelled.get(0).getInt("errorCode"));
            assertEquals("cancel by user", cancelled.get(0).getString("result"));
            assertEquals("0", aborted.getJSONObject("info").getString("error_code"));

            // mistakes: no url, an unknown task
            assertEquals("10001", answerOf(AppStart.callJsapi(web, "file.downloadBuild", "{}")).getJSONObject("info").getString("error_code"));
            JSONObject unknown = answerOf(AppStart.callJsapi(web, "file.downloadFile", "{\"taskId\":\"BDnone\"}")).getJSONObject("data");
            assertEquals(4, unknown.getInt("errorCode"));
            assertEquals("task id invalid!", unknown.getString("result"));
        } finally {
            release.countDown();
            server.stop(0);
            pool.shutdownNow();
        }
    }
}
