package com.wellebex.imageacquisition.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * native.chooseImage from the camera and from the album, with and without crop. The camera, gallery and crop apps
 * are other programs: the test answers their intents with images it makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseImageTest {

    private Activity home;

    /** The app asks another app for a result: the intent it sent. */
    private IntentForResult asked(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("no request for " + action, request);
        assertEquals(action, request.intent.getAction());
        return request;
    }

    private void answer(IntentForResult request, int result, Intent data) {
        shadowOf(home).receiveResult(request.intent, result, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crop app: reads the picture, writes a size x size square of its left half's colour to EXTRA_OUTPUT. */
    private void crop(IntentForResult request, int size) throws Exception {
        assertEquals("1", String.valueOf(request.intent.getIntExtra("aspectX", 0)));
        Bitmap source;
        try (InputStream in = home.getContentResolver().openInputStream(request.intent.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        square.eraseColor(source.getPixel(0, 0));
        try (OutputStream out = home.getContentResolver().openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            square.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        answer(request, Activity.RESULT_OK, new Intent());
    }

    /** The picture a chooseImage answer carries as base64 (result). */
    private static Bitmap picture(JSONObject answer) throws Exception {
        assertTrue(answer.toString(), answer.has("data"));
        byte[] bytes = Base64.decode(answer.getJSONObject("data").getString("result"), Base64.DEFAULT);
        assertEquals(bytes.length, answer.getJSONObject("data").getJSONArray("imageSize").getLong(0));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private JSONObject awaitAnswer(WebView web, int before) throws Exception {
        List<String> callbacks = PageEngine.awaitCallbacks(web, before + 1);
        assertTrue("no answer", callbacks.size() > before);
        return answerOf(callbacks.get(before));
    }

    @Test
    public void cameraAndAlbum() throws Exception {
        home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Images.grantStorage();
        MediaStoreProvider.install();

        // camera, then crop to 1:1 within maxWidth: the page gets the cropped picture as base64
        AppStart.callJsapi(web, "native.chooseImage", "{\"imagePickType\":\"camera\",\"aspectXY\":\"1:1\",\"maxWidth\":100}");
        IntentForResult camera = asked(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = Images.write(new File(home.getCacheDir(), "shot.jpg"), 300, 200, Color.RED, Color.BLUE, Bitmap.CompressFormat.JPEG);
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        int before = Images.callbacks(web);
        answer(camera, Activity.RESULT_OK, null);
        IntentForResult cropping = asked("com.android.camera.action.CROP");
        assertEquals(100, cropping.intent.getIntExtra("outputX", 0));
        crop(cropping, 100);
        Bitmap got = picture(awaitAnswer(web, before));
        assertEquals(100, got.getWidth());
        assertTrue(Images.near(Color.RED, got.getPixel(50, 50)));

        // album without crop: the gallery's picture, turned upright by its EXIF degree (90: the left side goes on top)
        File photo = Images.write(new File(home.getCacheDir(), "album/photo.jpg"), 300, 200, Color.RED, Color.BLUE, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri picked = MediaStoreProvider.add(photo, "album");
        AppStart.callJsapi(web, "native.chooseImage", "{\"imagePickType\":\"album\",\"cropPhoto\":false}");
        IntentForResult gallery = asked(Intent.ACTION_PICK);
        before = Images.callbacks(web);
        answer(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        got = picture(awaitAnswer(web, before));
        assertEquals(200, got.getWidth());
        assertEquals(300, got.getHeight());
        assertTrue(Images.near(Color.RED, got.getPixel(100, 20)) && Images.near(Color.BLUE, got.getPixel(100, 280)));

        // album with crop (the default)
        AppStart.callJsapi(web, "native.chooseImage", "{\"imagePickType\":\"album\",\"aspectXY\":\"1:1\"}");
        gallery = asked(Intent.ACTION_PICK);
        before = Images.callbacks(web);
        answer(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(asked("com.android.camera.action.CROP"), 80);
        assertEquals(80, picture(awaitAnswer(web, before)).getHeight());

        // the camera app has begun the photo when the user cancels: no answer, and the photo file is removed
        AppStart.callJsapi(web, "native.chooseImage", "{\"imagePickType\":\"camera\"}");
        camera = asked(MediaStore.ACTION_IMAGE_CAPTURE);
        try (OutputStream out = home.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(1);
        }
        before = Images.callbacks(web);
        File[] pictures = home.getExternalFilesDir("Pictures").listFiles();
        answer(camera, Activity.RESULT_CANCELED, null);
        assertEquals(before, PageEngine.awaitCallbacks(web, before + 1).size());
        assertTrue(pictures.length > home.getExternalFilesDir("Pictures").listFiles().length);
        assertFalse(home.isFinishing());

        // the four-argument sendBitmapResult asked for base64: the answer carries imageBase64
        LightJSAPI.sendBitmapResult(BitmapFactory.decodeFile(shot.getPath()), 0, 0, true);
        assertTrue(awaitAnswer(web, before).getJSONObject("data").has("imageBase64"));
    }
}
