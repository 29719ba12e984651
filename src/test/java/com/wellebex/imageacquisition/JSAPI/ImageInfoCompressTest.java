package com.wellebex.imageacquisition.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.imageacquisition.Images;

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

/** image.getImageInfo (LightResource with an EXIF orientation, http from a local server) and image.compress (size decisions). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageInfoCompressTest {

    private static JSONObject call(WebView web, String api, JSONObject params) throws Exception {
        int before = Images.callbacks(web);
        AppStart.callJsapi(web, api, params.toString());
        List<String> callbacks = PageEngine.awaitCallbacks(web, before + 1);
        return answerOf(callbacks.get(before));
    }

    @Test
    public void infoAndCompress() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Images.grantStorage();
        File photo = Images.write(Images.lightResource("photo.jpg"), 400, 300, Color.RED, Color.BLUE, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Images.write(Images.lightResource("logo.png"), 120, 80, Color.GREEN, Color.GREEN, Bitmap.CompressFormat.PNG);

        // getImageInfo: size, type and the EXIF orientation of a LightResource; an http image from a local server
        JSONObject info = call(web, "image.getImageInfo", new JSONObject().put("src", "LightResource://photo.jpg"));
        assertTrue(info.toString(), info.has("data"));
        JSONObject data = info.getJSONObject("data");
        assertEquals(400, data.getInt("width"));
        assertEquals(300, data.getInt("height"));
        assertEquals("jpeg", data.getString("type"));
        assertEquals("right", data.getString("orientation"));
        byte[] png = Files.readAllBytes(Images.lightResource("logo.png").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            data = call(web, "image.getImageInfo", new JSONObject().put("src",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png")).getJSONObject("data");
            assertEquals(data.toString(), 120, data.getInt("width"));
            assertEquals("png", data.getString("type"));
            assertTrue(new File(data.getString("path")).exists());
        } finally {
            server.stop(0);
        }
        // a missing image, a src of the wrong type
        assertEquals("10003", call(web, "image.getImageInfo", new JSONObject().put("src", "LightResource://none.jpg"))
                .getJSONObject("info").getString("error_code"));
        assertEquals("10002", call(web, "image.getImageInfo", new JSONObject().put("src", 5))
                .getJSONObject("info").getString("error_code"));

        // compress: a width alone keeps the aspect; resolution scales both sides; PNG stays PNG
        JSONObject compressed = call(web, "image.compress", new JSONObject().put("src", "LightResource://photo.jpg")
                .put("compressedWidth", 200).put("quality", 50));
        String out = compressed.getJSONObject("data").getString("tempFilePath");
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap small = BitmapFactory.decodeFile(GmuUtils.getLightResourceFilePath(out), options);
        assertEquals(compressed.toString(), 200, small.getWidth());
        assertEquals(150, small.getHeight());
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(Images.near(Color.RED, small.getPixel(20, 75)) && Images.near(Color.BLUE, small.getPixel(180, 75)));
        out = call(web, "image.compress", new JSONObject().put("src", "LightResource://logo.png").put("resolution", 0.5))
                .getJSONObject("data").getString("tempFilePath");
        small = BitmapFactory.decodeFile(GmuUtils.getLightResourceFilePath(out), options);
        assertEquals(60, small.getWidth());
        assertEquals(40, small.getHeight());
        assertEquals("image/png", options.outMimeType);
        // an http src, a missing image, a path outside the app's resources
        assertEquals("10002", call(web, "image.compress", new JSONObject().put("src", "http://127.0.0.1/a.png"))
                .getJSONObject("info").getString("error_code"));
        JSONObject missing = call(web, "image.compress", new JSONObject().put("src", "LightResource://none.jpg"));
        assertEquals("10004", missing.getJSONObject("info").getString("error_code"));
        assertEquals("10002", call(web, "image.compress", new JSONObject().put("src", "/sdcard/a.png"))
                .getJSONObject("info").getString("error_code"));
    }
}
