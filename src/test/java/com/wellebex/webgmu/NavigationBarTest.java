package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

/** A web page's navigation bar from its gmu config: title, colour, back, left/right buttons running their actions, search header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class NavigationBarTest {

    @Test
    public void theNavigationBarFollowsThePagesGmuConfig() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("data/news.html", "<html><title>News page</title></html>");
        Sandbox.write("gmu/news.gmu", "{\"template\":\"web\",\"config\":{\"disableHTMLTitle\":true},"
                + "\"inputParams\":{\"startPage\":\"news.html\",\"title\":\"News\"},"
                + "\"style\":{\"navigationbar\":{\"backgroundColor\":\"#336699\"}},"
                + "\"navigationbar\":{"
                + "\"left_item\":{\"icon\":\"base64://" + pngBase64() + "\",\"action\":\"gmu://web?startPage=left.html\"},"
                + "\"right_item\":{\"title\":\"More\",\"action\":\"gmu://web?startPage=more.html\"}}}");
        Sandbox.write("gmu/find.gmu", "{\"template\":\"web\",\"inputParams\":{\"startPage\":\"news.html\"},"
                + "\"navigationbar\":{\"title\":{\"type\":\"search\","
                + "\"search\":{\"placeholderText\":\"Search news\",\"action\":\"gmu://web?startPage=results.html\"}}}}");

        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://news"));
        Activity news = AppStart.follow(home);
        NavBarLayout bar = ((PageBaseActivity) news).getHeader();
        assertEquals("News", bar.getTitle().toString());
        assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(View.VISIBLE, bar.getBackBtn().getVisibility());
        assertEquals(View.VISIBLE, bar.getLeftBtn1().getVisibility());
        assertTrue(bar.getLeftBtn1().getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, bar.getRightBtn1().getVisibility());
        assertEquals("More", bar.getRightBtn1().getText().toString());

        bar.getRightBtn1().performClick();
        Activity more = AppStart.follow(news);
        assertTrue(pageOf(more).endsWith("/data/more.html"));
        HybridCore.getInstance().getPageManager().back();
        assertTrue(more.isFinishing());
        assertSame(news, HybridCore.getInstance().getPageManager().getCurrentActivity());

        bar.getLeftBtn1().performClick();
        assertTrue(pageOf(AppStart.follow(news)).endsWith("/data/left.html"));

        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://find"));
        Activity find = AppStart.follow(home);
        View search = ((PageBaseActivity) find).getHeader().getCustomTitleView();
        assertNotNull(search);
        EditText box = search.findViewById(R.id.searchInitEditText);
        assertEquals("Search news", box.getText().toString());
        box.performClick();
        assertTrue(pageOf(AppStart.follow(find)).endsWith("/data/results.html"));
    }

    private static String pngBase64() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static String pageOf(Activity activity) {
        WebView webView = AppStart.findWebView(activity.getWindow().getDecorView());
        return AppStart.PageEngine.pageOf(webView);
    }
}
