package com.wellebex.filegmu.fileselect;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.wellebex.filegmu.JSAPI.LightJSAPI;
import com.wellebex.gmubase.R;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * file.chooseFile on SDK <= 29: the page's activity starts FileSelectorActivity (request 101), the user opens a folder
 * and taps a file, the browser answers 102 with its path, and the file is copied into commonFile. The build runs
 * SDK 35 only, so Build.VERSION.SDK_INT reads 29 while the page calls chooseFile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class FileSelectorTest {

    @Test
    public void chooseInTheInAppBrowser() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        Files.write(new File(folder, "contract.docx").toPath(), "contract text".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(Environment.getExternalStorageDirectory(), "readme.txt").toPath(), new byte[]{1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            AppStart.callJsapi(web, "file.chooseFile", "{\"isolationPath\":\"app1\"}");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FileSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(LightJSAPI.REQUEST_SELECT_FILE, started.requestCode);
        assertEquals("app1", started.intent.getStringExtra("isolationPath"));

        // the browser lists external storage, folders first; into Download (row 0), then its file (row 1, after "..")
        Activity selector = Robolectric.buildActivity(FileSelectorActivity.class, started.intent).setup().get();
        ListView list = selector.findViewById(R.id.hlfg_selector_list);
        assertEquals(folder, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(new File(folder, "contract.docx"), list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertTrue(selector.isFinishing());
        assertEquals(LightJSAPI.RESULT_SELECT_FILE, shadowOf(selector).getResultCode());
        Intent answer = shadowOf(selector).getResultIntent();
        assertEquals(new File(folder, "contract.docx").getAbsolutePath(), answer.getStringExtra("filePath"));

        // the page's activity gets the answer: the file is copied into commonFile and named to the page
        shadowOf(home).receiveResult(started.intent, LightJSAPI.RESULT_SELECT_FILE, answer);
        JSONObject chosen = answerOf(PageEngine.awaitCallbacks(web, 1).get(0)).getJSONObject("data");
        assertEquals("contract.docx", chosen.getString("originalFileName"));
        String path = chosen.getString("filePath");
        assertTrue(path, path.matches("LightResource://[0-9a-f]{1,32}\\.docx"));
        assertEquals("contract text", new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "commonFile/" + path.substring(16)).toPath()), StandardCharsets.UTF_8));
    }
}
