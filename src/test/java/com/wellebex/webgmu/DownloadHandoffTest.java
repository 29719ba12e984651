package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A web page's file download: the file is fetched and handed to the file viewer, which hands what it can't show to the system. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class DownloadHandoffTest {

    @Test
    public void aDownloadedFileGoesToTheViewerOrTheSystemViewer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("content of " + path).getBytes(StandardCharsets.UTF_8);
            int status = path.contains("missing") ? 404 : 200;
            if (path.endsWith("q3")) {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.docx\"");
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
            Sandbox.write("data/downloads.html", "<html><body><a href=\"" + base + "q3\">report</a></body></html>");
            assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=downloads.html"));
            Activity page = AppStart.follow(home);
            WebView webView = AppStart.findWebView(page.getWindow().getDecorView());
            // the user has let the app write to storage
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // the engine meets a download (the file name comes from Content-Disposition): the file viewer gets it,
            // can't show a .docx itself and hands it to the system's viewer
            shadowOf(webView).getDownloadListener().onDownloadStart(base + "q3", "UA",
                    "attachment; filename=\"report.docx\"", "application/octet-stream", 20);
            Intent viewer = AppStart.awaitStarted(page);
            assertEquals(FileViewerActivity.class.getName(), viewer.getComponent().getClassName());
            File saved = new File(Environment.getExternalStorageDirectory(), "download/report.docx");
            assertEquals("content of /files/q3", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            Activity fileViewer = AppStart.launch(viewer);
            assertEquals(saved.getPath(), ((FileViewerActivity) fileViewer).getGMUInputParam().optString("filePath"));
            fileViewer.onWindowFocusChanged(true);
            Intent system = AppStart.awaitStarted(fileViewer);
            assertEquals(Intent.ACTION_VIEW, system.getAction());
            assertTrue(system.getData().toString(), system.getData().toString().startsWith("content://"));
            assertTrue(system.getData().getPath().endsWith("report.docx"));

            // a link to a .pdf is not loaded as a page: it is downloaded and the viewer shows it itself
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "terms.pdf"));
            viewer = AppStart.awaitStarted(page);
            assertTrue(new File(Environment.getExternalStorageDirectory(), "download/terms.pdf").exists());
            fileViewer = AppStart.launch(viewer);
            fileViewer.onWindowFocusChanged(true);
            assertNull(AppStart.awaitStarted(fileViewer));

            // a file the server does not have: nothing opens, the page says the load failed
            shadowOf(webView).getDownloadListener().onDownloadStart(base + "missing.docx", "UA", null, "application/octet-stream", 0);
            assertNull(AppStart.awaitStarted(page));
            assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }
}
