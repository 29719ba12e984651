package com.wellebex.filegmu.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A temp file (LightResource://tmp_…, files/commonTempFile/) kept with file.saveFile, then found with getSavedFileList /
 * getSavedFileInfo, read with readFile (position, length) and removed with removeSavedFile; getFileInfo for the temp file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class SavedFileTest {

    private static JSONObject call(WebView web, String api, String params) throws Exception {
        return answerOf(AppStart.callJsapi(web, api, params));
    }

    private static String data(WebView web, String api, String params) throws Exception {
        return call(web, api, params).getJSONObject("data").toString();
    }

    private static String error(WebView web, String api, String params) throws Exception {
        return call(web, api, params).getJSONObject("info").getString("error_code");
    }

    @Test
    public void saveListInfoReadRemove() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Sandbox.write("commonTempFile/tmp_report.txt", "0123456789abcdef");
        Sandbox.write("commonTempFile/tmp_notes.txt", "mini app notes");

        // the temp file: its size, a range of it (base64 of "456789")
        assertEquals("{\"size\":16}", data(web, "file.getFileInfo", "{\"filePath\":\"LightResource://tmp_report.txt\"}"));
        assertEquals("{\"data\":\"NDU2Nzg5\"}", data(web, "file.readFile",
                "{\"filePath\":\"LightResource://tmp_report.txt\",\"position\":4,\"length\":6}"));

        // saved: moved to files/commonFile/, named LightResource://<name without tmp_>; with isolationPath under mp_<id>/
        assertEquals("{\"savedFilePath\":\"LightResource:\\/\\/report.txt\"}", data(web, "file.saveFile",
                "{\"filePath\":\"LightResource://tmp_report.txt\"}"));
        assertFalse(new File(files, "commonTempFile/tmp_report.txt").exists());
        assertTrue(new File(files, "commonFile/report.txt").isFile());
        assertEquals("{\"savedFilePath\":\"LightResource:\\/\\/mp_app1\\/notes.txt\"}", data(web, "file.saveFile",
                "{\"filePath\":\"LightResource://tmp_notes.txt\",\"isolationPath\":\"app1\"}"));
        assertTrue(new File(files, "commonFile/mp_app1/notes.txt").isFile());

        // the lists: the common one holds the common file only, the mini app's its own
        JSONArray common = call(web, "file.getSavedFileList", "{}").getJSONObject("data").getJSONArray("fileList");
        assertEquals(1, common.length());
        assertEquals("LightResource://report.txt", common.getJSONObject(0).getString("path"));
        assertEquals(16, common.getJSONObject(0).getLong("size"));
        JSONArray mini = call(web, "file.getSavedFileList", "{\"isolationPath\":\"app1\"}").getJSONObject("data").getJSONArray("fileList");
        assertEquals("LightResource://mp_app1/notes.txt", mini.getJSONObject(0).getString("path"));
        assertEquals("{\"size\":16}", data(web, "file.getSavedFileInfo", "{\"filePath\":\"LightResource://report.txt\"}"));

        // reading: the whole file; ranges past the end and a missing file fail with the file module's error codes
        assertEquals("{\"data\":\"MDEyMzQ1Njc4OWFiY2RlZg==\"}", data(web, "file.readFile", "{\"filePath\":\"LightResource://report.txt\"}"));
        assertEquals("1301009", error(web, "file.readFile", "{\"filePath\":\"LightResource://report.txt\",\"position\":16}"));
        assertEquals("1301006", error(web, "file.readFile", "{\"filePath\":\"LightResource://report.txt\",\"position\":10,\"length\":7}"));
        JSONObject missing = call(web, "file.readFile", "{\"filePath\":\"LightResource://none.txt\"}").getJSONObject("info");
        assertEquals("1300002", missing.getString("error_code"));
        assertEquals("no such file or directory, open:LightResource://none.txt", missing.getString("error_message"));

        // removed: gone from the list and from getSavedFileInfo; the mini app's one with its isolationPath
        assertEquals("0", error(web, "file.removeSavedFile", "{\"filePath\":\"LightResource://report.txt\"}"));
        assertEquals("0", error(web, "file.removeSavedFile", "{\"filePath\":\"LightResource://mp_app1/notes.txt\",\"isolationPath\":\"app1\"}"));
        assertEquals("{\"fileList\":[]}", data(web, "file.getSavedFileList", "{}"));
        assertEquals("10003", error(web, "file.getSavedFileInfo", "{\"filePath\":\"LightResource://report.txt\"}"));
        assertEquals("10003", error(web, "file.removeSavedFile", "{\"filePath\":\"LightResource://report.txt\"}"));

        // mistakes: no filePath, a path that is not a temp file, a path climbing out
        assertEquals("10001", error(web, "file.saveFile", "{}"));
        assertEquals("10002", error(web, "file.saveFile", "{\"filePath\":\"LightResource://report.txt\"}"));
        assertEquals("10002", error(web, "file.readFile", "{\"filePath\":\"LightResource://tmp_a/../../gmu/main.gmu\"}"));

        // kept and also copied to the public Downloads (MediaStore, SDK >= 29) under LightCommonFile/<fileName>
        Sandbox.write("commonTempFile/tmp_copy.txt", "kept twice");
        assertEquals("{\"savedFilePath\":\"LightResource:\\/\\/copy.txt\"}", data(web, "file.saveFile",
                "{\"filePath\":\"LightResource://tmp_copy.txt\",\"is_save_extern\":true,\"fileName\":\"minutes.txt\"}"));
        assertTrue(new File(files, "commonFile/copy.txt").isFile());
        assertFalse(new File(files, "commonTempFile/tmp_copy.txt").exists());
        ContentValues download = shadowOf(home.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("minutes.txt", download.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Download/LightCommonFile/", download.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }
}
