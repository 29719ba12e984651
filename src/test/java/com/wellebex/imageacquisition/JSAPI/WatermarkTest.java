package com.wellebex.imageacquisition.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.webkit.WebView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.imageacquisition.Images;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

/** image.watermarkText and image.watermarkLogo: the mark lands where direction/fillType put it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {

    private static JSONObject call(WebView web, String api, JSONObject params) throws Exception {
        return answerOf(AppStart.callJsapi(web, api, params.toString()));
    }

    /** The marked image a success answer names. */
    private static Bitmap result(JSONObject answer) {
        assertTrue(answer.toString(), answer.has("data"));
        return BitmapFactory.decodeFile(GmuUtils.getLightResourceFilePath(answer.optJSONObject("data").optString("tempFilePath")));
    }

    /** How many pixels of the area [x0,x1)x[y0,y1) are near the colour. */
    private static int count(Bitmap bitmap, int x0, int y0, int x1, int y1, int color) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += Images.near(color, bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textAndLogo() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Images.write(Images.lightResource("page.png"), 400, 300, Color.WHITE, Color.WHITE, Bitmap.CompressFormat.PNG);
        Images.write(Images.lightResource("logo.png"), 40, 40, Color.GREEN, Color.GREEN, Bitmap.CompressFormat.PNG);
        String source = "LightResource://page.png";

        // text in the upper left corner, in its colour and size; the rest of the page untouched
        Bitmap marked = result(call(web, "image.watermarkText", new JSONObject().put("sourcePath", source).put("text", "MARK")
                .put("direction", 1).put("textSize", 40).put("textColor", "#FF0000")));
        assertEquals(400, marked.getWidth());
        assertTrue(count(marked, 40, 40, 160, 80, Color.RED) > 100);
        assertEquals(0, count(marked, 200, 0, 400, 300, Color.RED) + count(marked, 0, 100, 200, 300, Color.RED));

        // a logo in the lower right corner, 40 px in from the edges
        marked = result(call(web, "image.watermarkLogo", new JSONObject().put("sourcePath", source)
                .put("image", "LightResource://logo.png").put("direction", 4)));
        assertTrue(count(marked, 320, 220, 360, 260, Color.GREEN) > 1500);
        assertEquals(0, count(marked, 0, 0, 400, 215, Color.GREEN) + count(marked, 0, 0, 315, 300, Color.GREEN));
        // a base64 logo as a background (centred), at half opacity
        String base64 = "base64://" + Base64.encodeToString(Files.readAllBytes(Images.lightResource("logo.png").toPath()), Base64.NO_WRAP);
        marked = result(call(web, "image.watermarkLogo", new JSONObject().put("sourcePath", source).put("image", base64)
                .put("fillType", 2).put("alpha", 0.5)));
        int centre = marked.getPixel(200, 150);
        assertTrue(Integer.toHexString(centre), Images.near(Color.rgb(128, 255, 128), centre));
        assertEquals(0, count(marked, 0, 0, 150, 300, Color.rgb(128, 255, 128)));
        // tiled: the logo repeats across the page
        marked = result(call(web, "image.watermarkLogo", new JSONObject().put("sourcePath", source)
                .put("image", "LightResource://logo.png").put("fillType", 1)));
        assertTrue(count(marked, 0, 0, 400, 300, Color.GREEN) >= 4 * 40 * 40);

        // mistakes: a source outside the app's resources, a missing logo, a missing text
        assertEquals("10002", call(web, "image.watermarkText", new JSONObject().put("sourcePath", "/sdcard/a.png").put("text", "x"))
                .getJSONObject("info").getString("error_code"));
        assertEquals("10004", call(web, "image.watermarkLogo", new JSONObject().put("sourcePath", source)
                .put("image", "LightResource://none.png")).getJSONObject("info").getString("error_code"));
        assertEquals("10001", call(web, "image.watermarkText", new JSONObject().put("sourcePath", source))
                .getJSONObject("info").getString("error_code"));
    }
}
