package com.wellebex.servicegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.EncodingUtil;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;
import com.wellebex.update.GmuOfflinePackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An offline page demo.vhost.light.com/index.html whose pack is preset under assets/stream/demo/1.0.0 (copied at start):
 * served from the sandbox, its vhost:// resources through shouldInterceptRequest, an encrypted pack decrypted as its
 * gmu-config-manifest.json says; an incomplete pack falls back to the widget's fallback URL, a missing one shows the error page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class OfflinePageTest {

    @Test
    public void offlinePagesServedFromTheSandbox() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        File stream = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stream");
        String demo = new File(stream, "demo/1.0.0").getCanonicalPath();
        // the start copied the preset pack and marked it complete
        assertTrue(new File(demo, "__FOLDER_CHECK_1.0.0__.gmu").exists());

        WebView web = open(home, "demo.vhost.light.com/index.html");
        assertEquals("file://" + demo + "/index.html", AppStart.PageEngine.pageOf(web));
        assertEquals("document.title = \"Offline demo\";\n", intercept(web, "vhost://demo/app.js"));
        assertNull(intercept(web, "vhost://demo/../../shared_prefs/x.xml"));

        // an encrypted pack: files are AES ciphertext, the manifest names the algorithm and time
        long ts = 1700000000000L;
        Sandbox.write("stream/secure/2.0.0/gmu-config-manifest.json",
                "{\"encryptionAlgorithm\":\"gmu1.0\",\"timestamp\":\"" + ts + "\"}");
        writeBytes(new File(stream, "secure/2.0.0/index.html"), encrypt("<html>secret page</html>", ts));
        GmuOfflinePackManager.getInstance().storePresetStreamHashJSON(RuntimeEnvironment.getApplication());
        assertEquals("<html>secret page</html>", intercept(web, "vhost://secure/index.html"));

        // incomplete pack (no folder marker) of a widget with a fallback URL: folder removed, fallback page loaded
        com.wellebex.servicegmu.OfflineLocalCacheUtils.updateOfflineWidgetCache("demo.vhost.light.com",
                "{\"isSync\":false,\"version\":\"1.0.0\",\"failbackUrl\":\"http://127.0.0.1/fallback/light1/demo/1.0.0/index.html\"}");
        assertTrue(new File(demo, "__FOLDER_CHECK_1.0.0__.gmu").delete());
        web = open(AppStart.follow(home), "demo.vhost.light.com/index.html");
        String fallback = AppStart.PageEngine.pageOf(web);
        assertTrue(fallback, fallback.startsWith("http://127.0.0.1/fallback/light1/demo/1.0.0/") && fallback.endsWith("/index.html"));
        assertFalse(new File(demo).exists());

        // no widget record: the page comes from the pack's highest local version, 1.10 above 1.9
        Sandbox.write("stream/news/1.9/index.html", "<html>1.9</html>");
        Sandbox.write("stream/news/1.10/index.html", "<html>1.10</html>");
        web = open(home, "news.vhost.light.com/index.html");
        String newest = AppStart.PageEngine.pageOf(web);
        assertTrue(newest, newest != null && newest.endsWith("/stream/news/1.10/index.html"));

        // no pack, no fallback, no licence to ask the server: the error page
        web = open(home, "nopack.vhost.light.com/index.html");
        assertNull(AppStart.PageEngine.pageOf(web));
        ViewGroup container = (ViewGroup) web.getParent();
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof WebView);
        assertTrue(container.getChildAt(container.getChildCount() - 1) != web);
    }

    private static WebView open(Activity from, String page) {
        assertEquals(0, GmuManager.getInstance().openGmu(from, "gmu://web?startPage=" + page));
        Activity activity = AppStart.follow(from);
        AppStart.awaitStarted(activity);
        return AppStart.findWebView(activity.getWindow().getDecorView());
    }

    /** The engine asks the page's client for a resource on its own thread. */
    private static String intercept(WebView web, String url) throws Exception {
        WebResourceResponse[] response = new WebResourceResponse[1];
        Thread thread = new Thread(() -> response[0] = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url));
        thread.start();
        // the offline manager answers on the main thread, which runs meanwhile
        for (int i = 0; i < 200 && thread.isAlive(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            thread.join(50);
        }
        return response[0] == null ? null : new String(response[0].getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static byte[] encrypt(String text, long ts) throws Exception {
        String t = ts + "/" + new SimpleDateFormat("yyyyMMdd+HHmmss").format(new Date(ts));
        String key = EncodingUtil.md5(t);
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(t.getBytes(StandardCharsets.UTF_8))) {
            sha.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(sha.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeBytes(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
