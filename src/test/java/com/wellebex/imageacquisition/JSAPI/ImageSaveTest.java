package com.wellebex.imageacquisition.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.imageacquisition.Images;
import com.wellebex.imageacquisition.MediaStoreProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

/** image.save: a data: base64 image, a local file and an http image (local server) end up as pictures in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaveTest {

    private static JSONObject save(WebView web, String image) throws Exception {
        int before = Images.callbacks(web);
        AppStart.callJsapi(web, "image.save", new JSONObject().put("image", image).toString());
        List<String> callbacks = PageEngine.awaitCallbacks(web, before + 1);
        return answerOf(callbacks.get(before));
    }

    /** The gallery's newest picture shows the image (a saved file may carry an added EXIF date). */
    private static void newestIs(byte[] image) {
        Bitmap saved = BitmapFactory.decodeFile(MediaStoreProvider.ROWS.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertTrue(BitmapFactory.decodeByteArray(image, 0, image.length).sameAs(saved));
    }

    @Test
    public void saveToGallery() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Images.grantStorage();
        MediaStoreProvider.install();
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // a device's shared storage has DCIM
        File photo = Images.write(new File(home.getFilesDir(), "data/photo.png"), 60, 40, Color.RED, Color.BLUE, Bitmap.CompressFormat.PNG);
        byte[] bytes = Files.readAllBytes(photo.toPath());

        JSONObject answer = save(web, "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
        assertEquals(answer.toString(), 1, MediaStoreProvider.ROWS.size());
        newestIs(bytes);

        answer = save(web, "file://" + photo.getPath());
        assertEquals(answer.toString(), 2, MediaStoreProvider.ROWS.size());
        newestIs(bytes);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        JSONObject missing;
        try {
            answer = save(web, "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png");
            missing = save(web, "http://127.0.0.1:" + server.getAddress().getPort() + "/none.png"); // the server answers 404
        } finally {
            server.stop(0);
        }
        assertEquals(answer.toString(), 3, MediaStoreProvider.ROWS.size());
        newestIs(bytes);
        assertEquals("10004", missing.getJSONObject("info").getString("error_code"));

        // mistakes: a base64:// image, a data: image whose base64 is broken, a missing file, no image
        assertEquals("10002", save(web, "base64://AAAA").getJSONObject("info").getString("error_code"));
        assertEquals("10004", save(web, "data:image/png;base64,iVBORw0KG").getJSONObject("info").getString("error_code"));
        assertEquals("10003", save(web, "file://" + home.getFilesDir() + "/data/none.png").getJSONObject("info").getString("error_code"));
        assertEquals("10001", answerOf(AppStart.callJsapi(web, "image.save", "{}")).getJSONObject("info").getString("error_code"));
        assertEquals(3, MediaStoreProvider.ROWS.size());
    }
}
