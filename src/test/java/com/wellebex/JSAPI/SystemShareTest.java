package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.resultOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;

import com.wellebex.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * social.share with channel "system" or, with no share config, without a channel: the Android share sheet gets the text, the image (saved and
 * put in the media store) or the file (through the app's FileProvider); the share-type branches and their refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the saved image with ImageDecoder
public class SystemShareTest {

    private static int status(String answer) throws Exception {
        return resultOf(answer).getJSONObject("data").getInt("status");
    }

    private static String errorCode(String answer) throws Exception {
        return resultOf(answer).getJSONObject("info").getString("error_code");
    }

    @Test
    public void systemShareSheetForTextImageAndFile() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());

        // text without a channel: with no share config the system share takes it, ACTION_SEND text/plain of title, content and link
        assertEquals(0, status(AppStart.callJsapi(web, "social.share",
                "{\"type\":\"text\",\"title\":\"Note\",\"content\":\"hello\",\"url\":\"https://example.com/n\"}")));
        Intent text = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("Note\nhello\nhttps://example.com/n", text.getStringExtra(Intent.EXTRA_TEXT));

        // image (base64): with the storage permission granted, saved, put in the media store and offered in a chooser
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the media store (Robolectric's FakeMediaProvider) files the image as its first entry; the test takes its bytes
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(home.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), stored);
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(0, status(AppStart.callJsapi(web, "social.share", "{\"channel\":\"system\",\"type\":\"image\",\"image\":\"base64://"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}")));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("image/*", image.getType());
        assertEquals("content://media/external/images/media/1", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(stored.size() > 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shot_more_share.png").length() > 0);

        // file under download/: the chooser gets the app FileProvider's uri for it, typed by extension, readable by the receiver
        File downloads = new File(Environment.getExternalStorageDirectory(), "download");
        downloads.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(downloads, "report.pdf"))) {
            out.write("%PDF-1.4 report".getBytes("UTF-8"));
        }
        assertEquals(0, status(AppStart.callJsapi(web, "social.share", "{\"channel\":\"system\",\"type\":\"file\",\"url\":\"/report.pdf\"}")));
        chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent file = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, file.getAction());
        assertEquals("application/pdf", file.getType());
        assertTrue((file.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://com.wellebex.template.filegmu.provider/external/download/report.pdf",
                file.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // refusals: a path out of download/ (10002), a missing file and a remote file (toasts, no sheet)
        assertEquals("10002", errorCode(AppStart.callJsapi(web, "social.share", "{\"channel\":\"system\",\"type\":\"file\",\"url\":\"../secret.txt\"}")));
        AppStart.callJsapi(web, "social.share", "{\"channel\":\"system\",\"type\":\"file\",\"url\":\"gone.pdf\"}");
        assertEquals("打开系统分享有误，原因:文件不存在", ShadowToast.getTextOfLatestToast());
        AppStart.callJsapi(web, "social.share", "{\"channel\":\"system\",\"type\":\"file\",\"url\":\"https://example.com/r.pdf\"}");
        assertEquals("打开系统分享有误，原因:暂不支持远程地址的文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
