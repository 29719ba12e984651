package com.wellebex.filegmu.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebView;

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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** file.save of a URL (into external download/) and of base64 data (into the sandbox), then file.load reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class FileSaveLoadTest {

    @Test
    public void saveUrlAndBase64ThenLoad() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report.txt", ex -> {
            byte[] body = "served report".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
            WebView web = AppStart.findWebView(home.getWindow().getDecorView());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report.txt";

            // a URL: downloaded into <external>/download/<path>; the last progress event says complete
            AppStart.callJsapi(web, "file.save", new JSONObject().put("path", "/docs/report.txt").put("url", url).toString());
            List<String> callbacks = PageEngine.awaitCallbacks(web, 1);
            JSONObject done = answerOf(callbacks.get(callbacks.size() - 1)).getJSONObject("data");
            assertEquals(done.toString(), true, done.getBoolean("complete"));
            assertEquals(13, done.getInt("totalSize"));
            File saved = new File(Environment.getExternalStorageDirectory(), "download/docs/report.txt");
            assertEquals("served report", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            // the same path again without overwrite: the file is kept and the page told so
            JSONObject again = answerOf(AppStart.callJsapi(web, "file.save",
                    new JSONObject().put("path", "docs/report.txt").put("url", url).toString())).getJSONObject("info");
            assertEquals("10004", again.getString("error_code"));
            assertEquals("文件已存在!", again.getString("error_extinfo"));

            // base64 data into the sandbox (files/<path>); file.load reads files/data/<path> as base64
            JSONObject base64 = answerOf(AppStart.callJsapi(web, "file.save", new JSONObject().put("path", "data/notes/a.txt")
                    .put("data", "aGVsbG8gZmlsZQ==").put("useSandbox", true).toString()));
            assertEquals(base64.toString(), "0", base64.getJSONObject("info").getString("error_code"));
            assertEquals("hello file", new String(Files.readAllBytes(
                    new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/notes/a.txt").toPath()), StandardCharsets.UTF_8));
            JSONObject loaded = answerOf(AppStart.callJsapi(web, "file.load", "{\"path\":\"/notes/a.txt\"}"));
            assertEquals("aGVsbG8gZmlsZQ==", loaded.getJSONObject("data").getString("result").trim());

            // mistakes: no path, a path climbing out, a missing file to load
            assertEquals("10001", answerOf(AppStart.callJsapi(web, "file.save", "{\"data\":\"aGk=\"}"))
                    .getJSONObject("info").getString("error_code"));
            assertEquals("参数格式不正确:路径中不能包含..", answerOf(AppStart.callJsapi(web, "file.save",
                    "{\"path\":\"../x.txt\",\"data\":\"aGk=\",\"useSandbox\":true}")).getJSONObject("info").getString("error_extinfo"));
            assertEquals("10004", answerOf(AppStart.callJsapi(web, "file.load", "{\"path\":\"notes/none.txt\"}"))
                    .getJSONObject("info").getString("error_code"));
        } finally {
            server.stop(0);
        }
    }
}
