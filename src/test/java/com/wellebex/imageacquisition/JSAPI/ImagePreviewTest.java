package com.wellebex.imageacquisition.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.imageacquisition.Images;
import com.wellebex.imageacquisition.MediaStoreProvider;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.view.ViewPagerFixed;
import com.wellebex.imageacquisition.mutilimagechoose.view.transfer.TransferImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * native.imagePreview: a LightResource, a base64 and an http image (local server) in GalleryPriviewFragment
 * (template gallery_priview); long press offers save (to the gallery) and share (another app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void previewSaveShare() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Images.grantStorage();
        MediaStoreProvider.install();
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // a device's shared storage has DCIM
        Images.write(Images.lightResource("a.png"), 60, 40, Color.RED, Color.RED, Bitmap.CompressFormat.PNG);
        File b = Images.write(new File(home.getCacheDir(), "b.png"), 50, 50, Color.GREEN, Color.GREEN, Bitmap.CompressFormat.PNG);
        byte[] c = Files.readAllBytes(Images.write(new File(home.getCacheDir(), "c.png"), 30, 20, Color.BLUE, Color.BLUE,
                Bitmap.CompressFormat.PNG).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/c.png", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, c.length);
            ex.getResponseBody().write(c);
            ex.close();
        });
        server.start();
        try {
            JSONArray images = new JSONArray().put("LightResource://a.png")
                    .put("base64://" + Base64.encodeToString(Files.readAllBytes(b.toPath()), Base64.NO_WRAP))
                    .put("http://127.0.0.1:" + server.getAddress().getPort() + "/c.png");
            // mistakes first: no images, an empty list, an index out of range
            assertEquals("10001", answerOf(AppStart.callJsapi(web, "native.imagePreview", "{}")).getJSONObject("info").getString("error_code"));
            assertEquals("10002", answerOf(AppStart.callJsapi(web, "native.imagePreview", "{\"images\":[]}")).getJSONObject("info").getString("error_code"));
            assertEquals("10002", answerOf(AppStart.callJsapi(web, "native.imagePreview", new JSONObject().put("images", images)
                    .put("selectedIndex", 3).toString())).getJSONObject("info").getString("error_code"));

            AppStart.callJsapi(web, "native.imagePreview", new JSONObject().put("images", images).put("selectedIndex", 2)
                    .put("buttons", new JSONArray().put("save").put("share")).toString());
            Activity gallery = AppStart.follow(home);
            idle();
            View root = gallery.getWindow().getDecorView();
            ViewPagerFixed pager = root.findViewById(R.id.gallery01);
            assertNotNull(pager);
            assertEquals("3 / 3", ((TextView) root.findViewById(R.id.gallery_index_tv)).getText().toString());
            assertEquals(3, pager.getAdapter().getCount());
            // each image is kept as the page's pic<i>.jpg for save and share: the http one is downloaded
            File pics = new File(gallery.getFilesDir(), "pic");
            for (int i = 0; i < 3 && !new File(pics, "pic2.jpg").exists(); i++) {
                idle();
            }
            int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
            for (int i = 0; i < 3; i++) {
                Bitmap kept = BitmapFactory.decodeFile(new File(pics, "pic" + i + ".jpg").getPath());
                assertNotNull("pic" + i, kept);
                assertTrue("pic" + i, Images.near(colours[i], kept.getPixel(5, 5)));
            }

            // long press on the shown (http) image: save puts it into the gallery
            TransferImage shown = find(((MyPriviewPageAdapter) pager.getAdapter()).getCacheItems().get(2), TransferImage.class);
            shown.performLongClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.hlig_save_image).performClick();
            for (int i = 0; i < 5 && MediaStoreProvider.ROWS.isEmpty(); i++) {
                idle();
            }
            assertEquals(1, MediaStoreProvider.ROWS.size());
            Bitmap saved = BitmapFactory.decodeFile(MediaStoreProvider.ROWS.get(0).getAsString(android.provider.MediaStore.Images.Media.DATA));
            assertTrue(Images.near(Color.BLUE, saved.getPixel(5, 5)));
            // and share hands it to another app through the share sheet
            shown.performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.hlig_share_image).performClick();
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            server.stop(0);
        }
    }
}
