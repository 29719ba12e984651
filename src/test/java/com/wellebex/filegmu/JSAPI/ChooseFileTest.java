package com.wellebex.filegmu.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import com.wellebex.filegmu.FileChooseActivity;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** file.chooseFile on SDK > 29: FileChooseActivity asks the documents app (SAF) and the chosen file is copied into commonFile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class ChooseFileTest {

    /** The documents app's side: one document with its display name and MIME type, readable by URI. */
    public static class Documents extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "mime_type"});
            cursor.addRow(new Object[]{"minutes.pdf", "application/pdf"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The app opens FileChooseActivity, which asks for a document; the documents app answers with resultCode/data. */
    private static String choose(Activity home, WebView web, int before, int resultCode, Intent data) throws Exception {
        AppStart.callJsapi(web, "file.chooseFile", "{}");
        Intent next = AppStart.awaitStarted(home);
        assertEquals(FileChooseActivity.class.getName(), next.getComponent().getClassName());
        Activity chooser = AppStart.launch(next);
        IntentForResult open = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        assertTrue(open.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        shadowOf(chooser).receiveResult(open.intent, resultCode, data);
        assertTrue(chooser.isFinishing());
        List<String> callbacks = PageEngine.awaitCallbacks(web, before + 1);
        return callbacks.get(before);
    }

    @Test
    public void chooseThroughDocumentsApp() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Documents.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.pdf");
        Files.write(Documents.file.toPath(), "%PDF-1.4 minutes".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(Documents.class, "com.android.externalstorage.documents");

        // a chosen document: copied into files/commonFile/<md5>.pdf, answered as its LightResource path and its own name
        JSONObject chosen = answerOf(choose(home, web, 0, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aminutes.pdf")))).getJSONObject("data");
        assertEquals("minutes.pdf", chosen.getString("originalFileName"));
        String path = chosen.getString("filePath");
        assertTrue(path, path.matches("LightResource://[0-9a-f]{1,32}\\.pdf"));
        assertEquals("%PDF-1.4 minutes", new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "commonFile/" + path.substring(16)).toPath()), StandardCharsets.UTF_8));

        // the user backs out of the documents app
        JSONObject cancelled = answerOf(choose(home, web, 1, Activity.RESULT_CANCELED, null)).getJSONObject("info");
        assertEquals("10004", cancelled.getString("error_code"));
        assertEquals("API内部处理失败:用户取消选择", cancelled.getString("error_extinfo"));
    }
}
