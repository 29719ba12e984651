package com.wellebex.imageacquisition.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.imageacquisition.Images;
import com.wellebex.imageacquisition.MediaStoreProvider;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.activity.FirstLoadActivity;
import com.wellebex.imageacquisition.mutilimagechoose.activity.PreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * image.picker: multi-pick through the album grid (FirstLoadActivity) and PreviewActivity, original or compressed,
 * and from the camera; image.customcamera as far as its code goes (the system camera). The gallery's pictures come
 * from the device's media provider (a test provider); the camera app is answered by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The grid's cell at a position, laid out. */
    private static View cell(Activity album, int position) throws InterruptedException {
        RecyclerView grid = album.findViewById(R.id.album_rv);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static JSONArray paths(WebView web, int before) throws Exception {
        List<String> callbacks = PageEngine.awaitCallbacks(web, before + 1);
        assertTrue("no answer", callbacks.size() > before);
        JSONObject answer = answerOf(callbacks.get(before));
        assertTrue(answer.toString(), answer.has("data"));
        return answer.getJSONObject("data").getJSONArray("resourcePaths");
    }

    private static Bitmap resource(JSONArray paths, int i) throws Exception {
        return BitmapFactory.decodeFile(GmuUtils.getLightResourceFilePath(paths.getString(i)));
    }

    @Test
    public void pickFromAlbumAndCamera() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Images.grantStorage();
        MediaStoreProvider.install();
        File turned = Images.write(new File(home.getCacheDir(), "dcim/turned.jpg"), 300, 200, Color.RED, Color.BLUE, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        MediaStoreProvider.add(turned, "Camera");
        MediaStoreProvider.add(Images.write(new File(home.getCacheDir(), "dcim/wide.jpg"), 2400, 1600, Color.GREEN, Color.GREEN, Bitmap.CompressFormat.JPEG), "Camera");
        MediaStoreProvider.add(Images.write(new File(home.getCacheDir(), "dcim/mid.png"), 1200, 800, Color.BLUE, Color.BLUE, Bitmap.CompressFormat.PNG), "Shots");

        // count 2 from the album: the grid lets 2 of 3 be checked; preview, tick "original", confirm
        int before = Images.callbacks(web);
        AppStart.callJsapi(web, "image.picker", "{\"count\":2,\"sourceType\":[\"album\"]}");
        idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FirstLoadActivity.class.getName(), intent.getComponent().getClassName());
        Activity album = AppStart.launch(intent);
        idle();
        cell(album, 2).findViewById(R.id.album_item_check_iv).performClick(); // turned.jpg (the oldest, last)
        cell(album, 0).findViewById(R.id.album_item_check_iv).performClick(); // mid.png
        cell(album, 1).findViewById(R.id.album_item_check_iv).performClick(); // a third: refused
        assertEquals("超过最大可选数量2", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", ((Button) album.findViewById(R.id.album_confirm_bt)).getText().toString());
        album.findViewById(R.id.album_preview_tv).performClick();
        IntentForResult preview = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        Activity previewActivity = AppStart.launch(preview.intent);
        idle();
        previewActivity.findViewById(R.id.album_preview_origin_cb).performClick();
        previewActivity.findViewById(R.id.album_preview_confirm_bt).performClick();
        JSONArray original = paths(web, before);
        assertEquals(2, original.length());
        // the original turned upright by its EXIF degree; the PNG kept as it is
        Bitmap first = resource(original, 0);
        assertEquals(200, first.getWidth());
        assertTrue(Images.near(Color.RED, first.getPixel(100, 20)));
        assertEquals(1200, resource(original, 1).getWidth());
        assertTrue(album.isFinishing() && previewActivity.isFinishing());

        // compressed only: a side over 1080 is scaled down into 1920x1080, a smaller one kept
        before = Images.callbacks(web);
        AppStart.callJsapi(web, "image.picker", "{\"count\":9,\"sourceType\":[\"album\"],\"sizeType\":[\"compressed\"]}");
        idle();
        album = AppStart.launch(shadowOf(home).getNextStartedActivity());
        idle();
        assertEquals(View.GONE, album.findViewById(R.id.album_origin_cb).getVisibility());
        cell(album, 1).findViewById(R.id.album_item_check_iv).performClick(); // wide.jpg
        cell(album, 0).findViewById(R.id.album_item_check_iv).performClick(); // mid.png
        album.findViewById(R.id.album_confirm_bt).performClick();
        JSONArray compressed = paths(web, before);
        assertEquals(1620, resource(compressed, 0).getWidth());
        assertEquals(1080, resource(compressed, 0).getHeight());
        assertEquals(1200, resource(compressed, 1).getWidth());

        // count 1, editable: crop the picture in the preview (the crop app answers a 100x100 square), confirm
        before = Images.callbacks(web);
        AppStart.callJsapi(web, "image.picker", "{\"count\":1,\"sourceType\":[\"album\"],\"sizeType\":[\"original\"],\"editable\":true}");
        idle();
        album = AppStart.launch(shadowOf(home).getNextStartedActivity());
        idle();
        cell(album, 0).findViewById(R.id.album_item_check_iv).performClick(); // mid.png
        album.findViewById(R.id.album_preview_tv).performClick();
        previewActivity = AppStart.launch(shadowOf(album).getNextStartedActivityForResult().intent);
        idle();
        previewActivity.findViewById(R.id.album_preview_edit).performClick();
        IntentForResult crop = shadowOf(previewActivity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Images.write(new File(home.getCacheDir(), "square.jpg"), 100, 100, Color.BLUE, Color.BLUE, Bitmap.CompressFormat.JPEG);
        try (OutputStream out = home.getContentResolver().openOutputStream((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File(home.getCacheDir(), "square.jpg").toPath()));
        }
        shadowOf(previewActivity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle();
        previewActivity.findViewById(R.id.album_preview_confirm_bt).performClick();
        assertEquals(100, resource(paths(web, before), 0).getWidth());

        // the camera as the source: the photo comes back as a LightResource
        AppStart.callJsapi(web, "image.picker", "{\"sourceType\":[\"camera\"]}");
        idle();
        takePhoto(home, web);

        // customcamera: the frame parameters are checked, then the system camera takes the photo
        JSONObject bad = answerOf(AppStart.callJsapi(web, "image.customcamera",
                "{\"cameraBgImage\":\"LightResource://frame.png\",\"cameraSWRatio\":1.5,\"cameraAspectRatio\":1}"));
        assertEquals("10002", bad.getJSONObject("info").getString("error_code"));
        assertEquals("10001", answerOf(AppStart.callJsapi(web, "image.customcamera", "{}")).getJSONObject("info").getString("error_code"));
        AppStart.callJsapi(web, "image.customcamera", "{\"cameraBgImage\":\"LightResource://frame.png\",\"cameraSWRatio\":0.8,\"cameraAspectRatio\":1.5}");
        idle();
        takePhoto(home, web);
    }

    /** The camera app takes a 300x200 photo; the page gets it as one LightResource. */
    private static void takePhoto(Activity home, WebView web) throws Exception {
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = Images.write(new File(home.getCacheDir(), "shot.jpg"), 300, 200, Color.RED, Color.BLUE, Bitmap.CompressFormat.JPEG);
        try (OutputStream out = home.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        int before = Images.callbacks(web);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JSONArray taken = paths(web, before);
        assertEquals(300, resource(taken, 0).getWidth());
    }
}
