package com.wellebex.gmubase.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A web page's <input type=file>: the chrome client's chooser, and the chosen file handed back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class FileChooserTest {

    @Test
    public void anImageInputOffersTheSheetAndTheChosenFileReachesThePage() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("data/upload.html", "<html><body><input type=\"file\" accept=\"image/*\"><input type=\"file\"></body></html>");
        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=upload.html"));
        Activity page = AppStart.follow(home);
        WebView webView = AppStart.findWebView(page.getWindow().getDecorView());
        assertTrue(AppStart.PageEngine.pageOf(webView).endsWith("/data/upload.html"));
        // the user has let the app read storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        // accept="image/*": the engine asks the chrome client, which shows 拍照 / 选择照片
        List<Uri[]> answers = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(webView, answers::add, params("image/*")));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        AppStart.find(sheet.getWindow().getDecorView(), TextView.class, view -> "选择照片".contentEquals(view.getText())).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{chosen}, answers.get(0));
        assertFalse("the sheet closes once the file is handed back", sheet.isShowing());

        // no accept type: straight to the document picker for any file; backing out hands the page nothing
        answers.clear();
        assertTrue(chrome.onShowFileChooser(webView, answers::add, params()));
        picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("*/*", picker.getType());
        shadowOf(page).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    private static WebChromeClient.FileChooserParams params(String... accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

}
