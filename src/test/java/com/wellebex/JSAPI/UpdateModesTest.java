package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.servicegmu.download.UpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Update modes of update.showUpgradeDialog without an H5 upgrade page: forced (isFocus) shows a dialog that only
 * offers the update and stays up while it downloads; optional offers "暂不更新", which closes it; a version not above
 * the app's is refused with 10003 on the page's updateFail event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class UpdateModesTest {

    @Test
    public void forcedOptionalAndLatestVersion() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String apk = "http://127.0.0.1:9/app-99.apk";

        // already the latest: refused on the page's updateFail event
        AppStart.callJsapi(web, "update.onUpgradeFail", "{}");
        AppStart.callJsapi(web, "update.showUpgradeDialog", "{\"version\":\"0.0.1\",\"desc\":\"old\",\"url\":\"" + apk + "\"}");
        assertTrue(PageEngine.scriptsOf(web).toString(), PageEngine.scriptsOf(web).toString().contains("\"code\":\"10003\""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // forced: one button, the dialog stays while the download starts
        AppStart.callJsapi(web, "update.showUpgradeDialog", "{\"version\":\"99.0\",\"desc\":\"must\",\"url\":\"" + apk + "\",\"isFocus\":true}");
        Activity forced = AppStart.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(forced instanceof UpdateDialogActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("当前版本过低", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(forced.isFinishing());
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());

        // optional: "not now" closes the dialog, nothing downloads
        AppStart.callJsapi(web, "update.showUpgradeDialog", "{\"version\":\"99.0\",\"desc\":\"may\",\"url\":\"" + apk + "\"}");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity optional = AppStart.launch(next);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("暂不更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(optional.isFinishing());
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("0", answerOf(AppStart.callJsapi(web, "update.upgradeCancel", "{}")).getJSONObject("info").getString("error_code"));
    }
}
