package com.wellebex.videogmu.media;

import static com.wellebex.host.AppStart.callJsapi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.host.AppStart;
import com.wellebex.videogmu.Answers;
import com.wellebex.videogmu.GalleryStore;
import com.wellebex.videogmu.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * videogmu.chooseMedia from the home page through MediaContentActivity over the device's media store: images,
 * videos and a mix; which media the grid lists, how many may be chosen, and what the page gets back. A chosen video
 * goes through FFmpegMediaMetadataRetriever, whose native libraries don't load on the JVM: it counts as failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseMediaTest {

    private Activity home;
    private WebView web;
    /** The album page's intent the home page started for a result. */
    private Intent asked;

    private static byte[] jpeg(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            image.setRGB(x, x * h / w, 0xff8800);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Calls chooseMedia and opens the album page it starts, once its grid is loaded. */
    private MediaContentActivity open(String params) throws Exception {
        callJsapi(web, "videogmu.chooseMedia", params);
        ShadowActivity.IntentForResult asked;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            asked = shadowOf(home).getNextStartedActivityForResult();
        } while (asked != null && asked.requestCode == -1);
        assertEquals(MediaContentActivity.class.getName(), asked.intent.getComponent().getClassName());
        MediaContentActivity album = (MediaContentActivity) AppStart.launch(asked.intent);
        this.asked = asked.intent;
        RecyclerView grid = album.findViewById(R.id.media_rv);
        for (int i = 0; i < 250 && grid.getAdapter().getItemCount() == 0
                && album.findViewById(R.id.media_empty_tv).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return album;
    }

    /** The mime types the grid lists, in its order. */
    private static String listed(MediaContentActivity album) {
        StringBuilder types = new StringBuilder();
        for (Media media : ((MediaAdapter) ((RecyclerView) album.findViewById(R.id.media_rv)).getAdapter()).getItems()) {
            types.append(media.getMimeType()).append(' ');
        }
        return types.toString().trim();
    }

    /** Taps the selection corner of the grid's item at position. */
    private static void tapSelect(MediaContentActivity album, int position) {
        RecyclerView grid = album.findViewById(R.id.media_rv);
        MediaView item = (MediaView) grid.findViewHolderForAdapterPosition(position).itemView;
        item.getChildAt(item.getChildCount() - 1).performClick();
    }

    /** Confirms (or backs out of) the album page; the app's answer to the page. */
    private JSONObject leave(MediaContentActivity album, boolean confirm) throws Exception {
        if (confirm) {
            album.findViewById(R.id.media_confirm_bt).performClick();
        } else {
            album.onBackPressed();
        }
        assertTrue(album.isFinishing());
        ShadowActivity shadow = shadowOf(album);
        return Answers.next(web, () -> shadowOf(home).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent()));
    }

    private static String confirmText(MediaContentActivity album) {
        return ((Button) album.findViewById(R.id.media_confirm_bt)).getText().toString();
    }

    @Test
    public void imagesVideosAndAMixFromTheAlbumPage() throws Exception {
        home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        web = AppStart.findWebView(home.getWindow().getDecorView());
        GalleryStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        // newest first in the grid: big.jpg, clip.mp4, small.jpg, old.jpg
        GalleryStore.add("old.jpg", jpeg(40, 30), "image/jpeg", 0, 40, 30, 1);
        byte[] small = jpeg(300, 200);
        GalleryStore.add("small.jpg", small, "image/jpeg", 0, 300, 200, 1);
        GalleryStore.add("clip.mp4", new byte[2048], "video/mp4", 65000, 1920, 1080, 2);
        GalleryStore.add("big.jpg", jpeg(2400, 1600), "image/jpeg", 0, 2400, 1600, 2);

        // images only, at most 2, compressed: the grid lists the images; a third is refused with the limit
        MediaContentActivity album = open("{\"mediaType\":[\"image\"],\"count\":2,\"sourceType\":[\"album\"],\"sizeType\":[\"compressed\"]}");
        assertEquals("image/jpeg image/jpeg image/jpeg", listed(album));
        tapSelect(album, 0);
        tapSelect(album, 1);
        tapSelect(album, 2);
        assertEquals("你最多只能选择2个", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", confirmText(album));
        JSONObject images = leave(album, true);
        assertEquals(images.toString(), "0", images.getJSONObject("info").getString("error_code"));
        JSONObject data = images.getJSONObject("data");
        assertEquals("image", data.getString("type"));
        assertEquals(0, data.getInt("failedCount"));
        JSONArray files = data.getJSONArray("tempFiles");
        assertEquals(2, files.length());
        // the big image is scaled to a short side of 1080 and saved as a JPEG
        File big = new File(GmuUtils.getCommonFilePath(files.getJSONObject(0).getString("tempFilePath")));
        assertEquals(big.length(), files.getJSONObject(0).getLong("size"));
        assertEquals(1080, ImageIO.read(big).getHeight());

        // a mix, originals, count over 9 means 9: the image comes back as it is, the video counts as failed
        album = open("{\"mediaType\":[\"mix\"],\"count\":20,\"sizeType\":[\"original\"],\"sourceType\":[\"album\"]}");
        assertEquals("image/jpeg video/mp4 image/jpeg image/jpeg", listed(album));
        tapSelect(album, 1);
        tapSelect(album, 2);
        assertEquals("完成(2/9)", confirmText(album));
        data = leave(album, true).getJSONObject("data");
        assertEquals("mix", data.getString("type"));
        assertEquals(1, data.getInt("failedCount"));
        assertEquals(1, data.getJSONArray("tempFiles").length());
        assertEquals("image", data.getJSONArray("tempFiles").getJSONObject(0).getString("fileType"));
        assertEquals(small.length, data.getJSONArray("tempFiles").getJSONObject(0).getLong("size"));

        // images and videos, not mixed: a video after an image is refused; backing out tells the page
        album = open("{\"sourceType\":[\"album\"]}");
        assertEquals("image/jpeg video/mp4 image/jpeg image/jpeg", listed(album));
        tapSelect(album, 0);
        tapSelect(album, 1);
        assertEquals("不能同时选择图片和视频", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(1/9)", confirmText(album));
        assertEquals("API内部错误:cancel", leave(album, false).getJSONObject("info").getString("error_extinfo"));

        // videos only, count no number (9): the grid lists the video; it fails on the way and nothing comes back
        album = open("{\"mediaType\":[\"video\"],\"count\":\"many\",\"sourceType\":[\"album\"]}");
        assertEquals("video/mp4", listed(album));
        tapSelect(album, 0);
        assertEquals("完成(1/9)", confirmText(album));
        assertEquals("API内部错误:media handle failed", leave(album, true).getJSONObject("info").getString("error_extinfo"));

        // images from the camera: it writes the photo where the app asks; the page gets it (original: no compressed)
        callJsapi(web, "videogmu.chooseMedia", "{\"mediaType\":[\"image\"],\"sourceType\":[\"camera\"],\"sizeType\":[\"original\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] shot = jpeg(64, 48);
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(shot);
        }
        data = Answers.next(web, () -> shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null)).getJSONObject("data");
        assertEquals(1, data.getJSONArray("tempFiles").length());
        assertEquals(shot.length, data.getJSONArray("tempFiles").getJSONObject(0).getLong("size"));
    }
}
