package com.wellebex.filegmu.JSAPI;

import java.util.Arrays;
import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.TbsReaderView;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * file.preview: a local office file opens gmu://file (FileViewerActivity, the TBS reader); an http file is downloaded
 * into the preview cache first (a .docx the reader declines goes on to the system viewer); other types go straight to
 * the system viewer (ACTION_VIEW of a content:// URI from the .filegmu.provider).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class FilePreviewTest {

    /** The viewer the app starts, shown and given the window focus, as the device does. */
    private static Activity showViewer(Activity from) {
        Intent next = AppStart.awaitStarted(from);
        assertEquals(FileViewerActivity.class.getName(), next.getComponent().getClassName());
        Activity viewer = AppStart.launch(next);
        viewer.onWindowFocusChanged(true);
        return viewer;
    }

    /** The system viewer's intent: ACTION_VIEW of a provider URI; returns the bytes it can read there. */
    private static byte[] systemViewerReads(Activity from, String type) throws Exception {
        Intent view = AppStart.awaitStarted(from);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals("com.wellebex.template.filegmu.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = from.getContentResolver().openInputStream(view.getData())) {
            return in.readAllBytes();
        }
    }

    @Test
    public void previewLocalOnlineAndOther() throws Exception {
        byte[] docx = "PK fake docx".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/budget.docx", ex -> {
            ex.sendResponseHeaders(200, docx.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(docx);
            }
        });
        server.start();
        try {
            Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
            WebView web = AppStart.findWebView(home.getWindow().getDecorView());
            File previewCache = new File(home.getExternalFilesDir(null), "download/previewcache");

            // a local text file ("/" = the preview cache): the reader shows its text, titled by the file's name
            new File(previewCache, "docs").mkdirs();
            Files.write(new File(previewCache, "docs/plan.txt").toPath(), "Plan: ship it".getBytes(StandardCharsets.UTF_8));
            JSONObject shown = answerOf(AppStart.callJsapi(web, "file.preview", "{\"url\":\"/docs/plan.txt\"}"));
            assertEquals(shown.toString(), true, shown.getJSONObject("data").getBoolean("complete"));
            Activity viewer = showViewer(home);
            assertEquals(Arrays.asList("Plan: ship it"), AppStart.textsIn(AppStart.find(viewer.getWindow().getDecorView(), TbsReaderView.class)));
            assertTrue(AppStart.textsIn(viewer.getWindow().getDecorView()).contains("plan"));

            // an http .docx: downloaded into the preview cache, opened in the viewer; the reader declines it, the system viewer gets it
            AppStart.callJsapi(web, "file.preview", new JSONObject().put("url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/files/budget.docx").toString());
            Activity docViewer = showViewer(viewer);
            assertArrayEquals(docx, Files.readAllBytes(new File(previewCache, "budget.docx").toPath()));
            assertArrayEquals(docx, systemViewerReads(docViewer,
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));

            // another type, from a LightResource path: copied to the preview cache, handed to the system viewer
            Sandbox.write("commonFile/photo.png", "not really a png");
            AppStart.callJsapi(web, "file.preview", "{\"url\":\"LightResource://photo.png\"}");
            assertEquals("not really a png", new String(systemViewerReads(docViewer, "image/png"), StandardCharsets.UTF_8));

            // mistakes: no url, a missing local file, a missing LightResource file
            assertEquals("10001", answerOf(AppStart.callJsapi(web, "file.preview", "{}")).getJSONObject("info").getString("error_code"));
            assertEquals("10003", answerOf(AppStart.callJsapi(web, "file.preview", "{\"url\":\"/docs/none.txt\"}"))
                    .getJSONObject("info").getString("error_code"));
            assertEquals("10003", answerOf(AppStart.callJsapi(web, "file.preview", "{\"url\":\"LightResource://none.png\"}"))
                    .getJSONObject("info").getString("error_code"));
        } finally {
            server.stop(0);
        }
    }
}
