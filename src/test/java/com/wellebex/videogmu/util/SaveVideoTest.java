package com.wellebex.videogmu.util;

import static com.wellebex.host.AppStart.callJsapi;
import static com.wellebex.videogmu.Answers.error;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.host.AppStart;
import com.wellebex.videogmu.Answers;
import com.wellebex.videogmu.GalleryStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** videogmu.save from the home page: a video the page has (a LightResource temp file) lands in the gallery's DCIM/Camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class SaveVideoTest {

    private WebView web;

    private JSONObject save(String params) throws Exception {
        return Answers.next(web, () -> callJsapi(web, "videogmu.save", params));
    }

    @Test
    public void aVideoOfThePageGoesToTheGallery() throws Exception {
        web = AppStart.findWebView(AppStart.follow(AppStart.launch(AppStart.launcherIntent())).getWindow().getDecorView());
        GalleryStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String clip = LightResourcePathUtils.generateGmuLightResource("tmp_", "clip", ".mp4").getSourcePath();
        File file = new File(LightResourcePathUtils.lightResourceToGmuCommonTempPath(clip));
        file.getParentFile().mkdirs();
        byte[] bytes = "not really a movie".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }

        JSONObject saved = save("{\"filePath\":\"" + clip + "\"}");
        assertEquals(saved.toString(), "0", saved.getJSONObject("info").getString("error_code"));
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "mime_type", "relative_path", "is_pending", "_display_name"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(1));
            assertEquals("DCIM/Camera", row.getString(2));
            assertEquals(0, row.getInt(3));
            assertTrue(row.getString(4), row.getString(4).matches("VID_\\d+\\.mp4"));
            assertArrayEquals(bytes, Files.readAllBytes(new File(row.getString(0)).toPath()));
            assertFalse(row.moveToNext());
        }

        // no filePath, an empty one, a file the app doesn't have
        assertEquals("10001 缺少必要的参数:[filePath]", error(save("{}")));
        assertEquals("10002 参数格式不正确:[filePath]", error(save("{\"filePath\":\"\"}")));
        assertEquals("10004 API内部错误:file doesn't exist", error(save("{\"filePath\":\"LightResource://tmp_none.mp4\"}")));
    }
}
