package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.resultOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * social.share without a channel, with a share config: the share dialog lists the widgets that exist in this build
 * (copy link, more = system share; the WeChat widget of the absent sharegmu module is left out), copy puts the URL on
 * the clipboard, more hands the text to the system share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class ShareDialogTest {

    private static final String PAGE = "{\"type\":\"webpage\",\"title\":\"Guide\",\"content\":\"read me\",\"url\":\"https://example.com/guide\"}";

    private static GridView shareGrid(Dialog dialog) {
        return (GridView) dialog.findViewById(R.id.share_gridView);
    }

    @SuppressWarnings("unchecked")
    private static String itemText(GridView grid, int position) {
        return (String) ((Map<String, Object>) grid.getAdapter().getItem(position)).get("itemText");
    }

    @Test
    public void shareDialogCopiesLinkAndOpensSystemShare() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Sandbox.write("gmu/socialsystem.gmu", "{\"config\":{\"showCopyUrl\":true}}");
        Sandbox.write("gmu/socialwechat.gmu", "{\"config\":{\"wechat_appKey\":\"wx0123456789\"}}");
        GmuManager.getInstance().reloadOfflineGmu(); // as after an offline package brings new gmu configs

        // the dialog: copy and more; the page hears "status 0" and keeps its callback for the outcome
        String answer = AppStart.callJsapi(web, "social.share", PAGE);
        assertEquals(0, resultOf(answer).getJSONObject("data").getInt("status"));
        assertTrue(answer.endsWith(",true)"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("分享到", ((TextView) dialog.findViewById(R.id.share_title)).getText().toString());
        GridView grid = shareGrid(dialog);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("复制", itemText(grid, 0));
        assertEquals("更多", itemText(grid, 1));

        // copy link: the URL on the clipboard, "copied" shown
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/guide", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // more: the system share of the title, text and link
        AppStart.callJsapi(web, "social.share", PAGE);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        shareGrid(again).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Guide\nread me\nhttps://example.com/guide", send.getStringExtra(Intent.EXTRA_TEXT));

        // a config without copy and with the system share disabled leaves nothing to show: no dialog
        Sandbox.write("gmu/socialsystem.gmu", "{\"config\":{\"disableSystemShare\":true}}");
        AppStart.callJsapi(web, "social.share", PAGE);
        assertEquals(again, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
