package com.wellebex.filegmu.JSAPI;

import java.util.List;
import static com.wellebex.host.AppStart.answerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;
import com.wellebex.host.Sandbox;
import com.wellebex.plugin.HSJSCallbackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * file.reader: opens gmu://file (FileViewerActivity) on the local file behind a LightResource path, with the forced-read
 * parameters (countDownTime at most 3600), and keeps the page's callback as "pdfPreview" for the reader's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class FileReaderTest {

    private static String error(WebView web, String params) throws Exception {
        return answerOf(AppStart.callJsapi(web, "file.reader", params)).getJSONObject("info").getString("error_extinfo");
    }

    @Test
    public void forcedReadOpensTheViewerAndKeepsTheCallback() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        WebView web = AppStart.findWebView(home.getWindow().getDecorView());
        Sandbox.write("commonTempFile/tmp_terms.txt", "Terms: read to the end");

        AppStart.callJsapi(web, "file.reader", new JSONObject().put("url", "LightResource://tmp_terms.txt").put("title", "Terms")
                .put("forceRead", true).put("countDownTime", 5000).put("canGoBack", false).toString());
        Intent next = AppStart.awaitStarted(home);
        assertEquals(FileViewerActivity.class.getName(), next.getComponent().getClassName());
        FileViewerActivity viewer = (FileViewerActivity) AppStart.launch(next);
        viewer.onWindowFocusChanged(true);
        JSONObject input = viewer.getGMUInputParam();
        assertTrue(input.toString(), input.getString("filePath").endsWith("/files/commonTempFile/tmp_terms.txt"));
        JSONObject param = input.getJSONObject("param");
        assertEquals(3600, param.getInt("countDownTime"));
        assertEquals(true, param.getBoolean("forceRead"));
        assertEquals(false, param.getBoolean("canGoBack"));
        List<String> shown = AppStart.textsIn(viewer.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Terms") && shown.contains("Terms: read to the end"));

        // the reader's answer goes to the page through the kept callback
        HSJSCallbackManager.getInstance().getJSCallback("pdfPreview", "pdfPreview")
                .sendSuccessInfoJavascript(new JSONObject().put("readFinished", true));
        JSONObject answer = answerOf(PageEngine.awaitCallbacks(web, 1).get(0));
        assertEquals(true, answer.getJSONObject("data").getBoolean("readFinished"));

        // mistakes: no url, an unsupported scheme, a missing file
        assertEquals("缺少必要的参数:[url]参数不能为空", error(web, "{}"));
        assertEquals("参数格式不正确:不支持的URL", error(web, "{\"url\":\"ftp://host/a.pdf\"}"));
        assertEquals("API内部处理失败:文件不存在", error(web, "{\"url\":\"LightResource://none.pdf\"}"));

        // a link ending in "pdf" with no extension, no title: the viewer opens, titled by the link's last segment
        AppStart.callJsapi(web, "file.reader", "{\"url\":\"https://example.com/download/getpdf\"}");
        next = AppStart.awaitStarted(home);
        assertEquals(FileViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("getpdf", next.getStringExtra("bundle_key_gmu_title"));
    }
}
