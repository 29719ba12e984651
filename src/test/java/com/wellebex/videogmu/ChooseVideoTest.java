package com.wellebex.videogmu;

import static com.wellebex.host.AppStart.callJsapi;
import static com.wellebex.videogmu.Answers.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.wellebex.host.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/**
 * videogmu.choose from the home page: the gallery's pick and the camera's recording, answered as those apps answer.
 * Reading a chosen video's metadata goes through FFmpegMediaMetadataRetriever, whose native libraries don't load on
 * the JVM: a video that gets there ends in the code's own "video handle failed".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class ChooseVideoTest {

    private WebView web;
    private Activity home;

    /** Calls choose; the intent the app then starts for a result (null if none). */
    private ShadowActivity.IntentForResult choose(String params) throws Exception {
        callJsapi(web, "videogmu.choose", params);
        return asked();
    }

    /** The next activity the home page started for a result. */
    private ShadowActivity.IntentForResult asked() {
        ShadowActivity.IntentForResult next;
        shadowOf(Looper.getMainLooper()).idle();
        do {
            next = shadowOf(home).getNextStartedActivityForResult();
        } while (next != null && next.requestCode == -1);
        return next;
    }

    /** The app's answer to the page once the other app has answered. */
    private JSONObject answer(ShadowActivity.IntentForResult asked, int code, Intent data) throws Exception {
        return Answers.next(web, () -> shadowOf(home).receiveResult(asked.intent, code, data));
    }

    @Test
    public void albumAndCameraAnswersReachThePage() throws Exception {
        home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        web = AppStart.findWebView(home.getWindow().getDecorView());
        GalleryStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        Uri clip = GalleryStore.add("clip.mp4", new byte[4096], "video/mp4", 3000, 1280, 720, 1);
        Uri photo = GalleryStore.add("photo.jpg", new byte[512], "image/jpeg", 0, 64, 48, 1);

        // album: the system gallery's pick of one video; its answer is read and handed to the converter
        ShadowActivity.IntentForResult pick = choose("{\"sourceType\":[\"album\"]}");
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals("video/*", pick.intent.getType());
        assertEquals("10004 API内部错误:video handle failed", error(answer(pick, Activity.RESULT_OK, new Intent().setData(clip))));

        // camera: the recorder gets the duration limit (s) and the front camera; its recording goes the same way
        ShadowActivity.IntentForResult record = choose("{\"sourceType\":[\"camera\"],\"camera\":\"front\",\"maxDuration\":10}");
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        assertEquals(10, record.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertTrue(record.intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
        assertEquals("10004 API内部错误:video handle failed", error(answer(record, Activity.RESULT_OK, new Intent().setData(clip))));

        // a recording cancelled in the camera; the default back camera and 60 s when maxDuration is no number
        record = choose("{\"sourceType\":[\"camera\"],\"maxDuration\":\"long\"}");
        assertEquals(60, record.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertFalse(record.intent.hasExtra("android.intent.extra.USE_FRONT_CAMERA"));
        assertEquals("10004 API内部错误:cancel", error(answer(record, Activity.RESULT_CANCELED, null)));

        // an unknown source type means both: the user picks one from the menu; an image from the gallery is refused
        assertNull(choose("{\"sourceType\":[\"tv\"]}"));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        pick = asked();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("10004 API内部错误:not a video", error(answer(pick, Activity.RESULT_OK, new Intent().setData(photo))));
        // a gallery answer the store doesn't know
        pick = choose("{\"sourceType\":[\"album\"]}");
        assertEquals("10004 API内部错误:media not found", error(answer(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "99")))));
    }
}
