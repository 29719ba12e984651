package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;
import com.wellebex.servicegmu.download.CustomUpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

/**
 * update.* from the home page: showUpgradeDialog opens the H5 upgrade dialog, upgradeStart has the system download
 * service fetch the .apk (from a local server; the test plays the download service) with progress events and then opens
 * the installer, upgradeAbort removes the download, upgradeCancel closes the dialog; parameter checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class UpdateJSAPITest {

    @Test
    public void upgradeDialogDownloadProgressInstallAbortCancel() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-2.0.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app-2.0.apk";

            // the H5 upgrade dialog shipped in data/app_upgrade
            Sandbox.write("data/app_upgrade/index.html", "<html>upgrade</html>");
            assertEquals("10001", info(web, "update.showUpgradeDialog", "{\"desc\":\"d\",\"url\":\"" + url + "\"}"));
            assertEquals("10002", info(web, "update.showUpgradeDialog", "{\"version\":2,\"desc\":\"d\",\"url\":\"" + url + "\"}"));
            assertEquals("0", info(web, "update.showUpgradeDialog",
                    "{\"version\":\"2.0\",\"desc\":\"fixes\",\"url\":\"" + url + "\",\"isFocus\":true}"));
            Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CustomUpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals("2.0", dialog.getStringExtra("version"));
            assertTrue(dialog.getBooleanExtra("isFocus", false));

            // progress events, then the download
            AppStart.callJsapi(web, "update.onUpgradeProgress", "{}");
            assertEquals("10001", info(web, "update.upgradeStart", "{}"));
            assertEquals("0", info(web, "update.upgradeStart", "{\"url\":\"" + url + "\"}"));
            DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager service = shadowOf(dm);
            assertEquals(1, service.getRequestCount());
            long id = com.wellebex.servicegmu.download.UpdateHelper.getLocalDownloadId(RuntimeEnvironment.getApplication());
            DownloadManager.Request request = service.getRequest(id);
            ShadowDownloadManager.ShadowRequest job = shadowOf(request);
            assertEquals(url, job.getUri().toString());
            File target = new File(job.getDestination().getPath());
            try (InputStream in = new URL(job.getUri().toString()).openStream()) {
                Files.write(target.toPath(), in.readAllBytes());
            }
            job.setTotalSize(apk.length);
            job.setBytesSoFar(apk.length / 2);
            job.setStatus(DownloadManager.STATUS_RUNNING);
            String half = awaitScript(web, "\"progress\":50");
            assertTrue(half, half.endsWith("true)"));
            job.setBytesSoFar(apk.length);
            job.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            awaitScript(web, "\"progress\":100");
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.wellebex.template.gmuapkfileprovider", install.getData().getAuthority());
            assertTrue(install.getData().getPath().endsWith("/" + target.getName()));
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));

            // abort removes the running download; cancel closes the dialog
            assertEquals("0", info(web, "update.upgradeStart", "{\"url\":\"" + url + "\"}"));
            assertEquals(2, service.getRequestCount());
            long second = com.wellebex.servicegmu.download.UpdateHelper.getLocalDownloadId(RuntimeEnvironment.getApplication());
            assertTrue(second != id);
            assertEquals("0", info(web, "update.upgradeAbort", "{}"));
            assertNull(service.getRequest(second));
            Activity shown = AppStart.launch(dialog);
            assertEquals("0", info(web, "update.upgradeCancel", "{}"));
            assertTrue(shown.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    private static String info(WebView web, String action, String params) throws Exception {
        return answerOf(AppStart.callJsapi(web, action, params)).getJSONObject("info").getString("error_code");
    }

    private static String awaitScript(WebView web, String part) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            for (String script : PageEngine.scriptsOf(web)) {
                if (script.contains(part)) {
                    return script;
                }
            }
        }
        throw new AssertionError("no script with " + part + " in " + PageEngine.scriptsOf(web));
    }
}
