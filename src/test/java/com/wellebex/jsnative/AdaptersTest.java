package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.weex.commons.adapter.JSExceptionAdapter;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.glide.hsadapter.ProgressInterceptor;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXHttpAdapter;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.OkHttpWXHttpAdapter;
import org.apache.weex.appfram.storage.IWXStorageAdapter;
import org.apache.weex.appfram.storage.LightWXStorage;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.common.WXJSExceptionInfo;
import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Weex http, storage, image and JS-exception adapters, and a jsnative page from a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class AdaptersTest {

    private static <T> T await(BlockingQueue<T> queue) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(20, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no answer");
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void adaptersServeThePage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png.toByteArray()
                    : path.endsWith(".js") ? "// remote bundle".getBytes("UTF-8") : "gone".getBytes("UTF-8");
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            CommonJsNativeFragment page = Engine.openPage("weex/s.js");

            // a remote bundle: fetched through WXHttpManager and rendered
            GmuManager.getInstance().openGmu(page.getActivity(), "gmu://jsnative?startPage=" + base + "/r.js");
            Activity remoteActivity = AppStart.follow(page.getActivity());
            CommonJsNativeFragment remote = Engine.pageOf(remoteActivity);
            for (int i = 0; i < 200 && remote.mInstance.getRootView() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(base + "/r.js", remote.mInstance.getBundleUrl());
            assertNotNull(remote.mInstance.getRootView());

            // http adapter: body, status and progress; an HTTP error comes back with its code and message
            IWXHttpAdapter http = new OkHttpWXHttpAdapter();
            BlockingQueue<WXResponse> responses = new ArrayBlockingQueue<>(2);
            List<Integer> progress = new ArrayList<>();
            IWXHttpAdapter.OnHttpListener listener = new IWXHttpAdapter.OnHttpListener() {
                public void onHttpStart() { }
                public void onHeadersReceived(int code, Map<String, List<String>> headers) { }
                public void onHttpUploadProgress(int uploadProgress) { }
                public void onHttpResponseProgress(int loaded) { progress.add(loaded); }
                public void onHttpFinish(WXResponse response) { responses.add(response); }
            };
            WXRequest request = new WXRequest();
            request.url = base + "/data.js";
            request.method = "GET";
            request.timeoutMs = 3000;
            http.sendRequest(request, listener);
            WXResponse ok = await(responses);
            assertEquals("200", ok.statusCode);
            assertEquals("// remote bundle", new String(ok.originalData, "UTF-8"));
            assertFalse(progress.isEmpty());
            request.url = base + "/missing.txt";
            http.sendRequest(request, listener);
            WXResponse missing = await(responses);
            assertEquals("404", missing.errorCode);
            assertEquals("gone", missing.errorMsg);

            // storage adapter: values kept per bundle URL through the storage manager
            IWXStorageAdapter storage = new LightWXStorage();
            BlockingQueue<Map<String, Object>> results = new ArrayBlockingQueue<>(1);
            String a = "file:///weex/a.js";
            String b = "file:///weex/b.js";
            storage.setItem("k", "va", a, results::add);
            assertEquals("success", await(results).get("result"));
            storage.setItem("k", "vb", b, results::add);
            await(results);
            storage.getItem("k", a, results::add);
            assertEquals("va", await(results).get("data"));
            storage.length(b, results::add);
            assertEquals(1, await(results).get("data"));
            storage.removeItem("k", b, results::add);
            await(results);
            storage.getItem("k", b, results::add);
            assertEquals("failed", await(results).get("result"));
            storage.getAllKeys(a, results::add);
            assertEquals(java.util.Collections.singletonList("k"), await(results).get("data"));

            // image adapter (the one JsNativeManager configured): Glide through the OkHttp loader with progress
            Field config = WXSDKManager.class.getDeclaredField("mInitConfig");
            config.setAccessible(true);
            Field img = InitConfig.class.getDeclaredField("imgAdapter");
            img.setAccessible(true);
            IWXImgLoaderAdapter images = (IWXImgLoaderAdapter) img.get(config.get(WXSDKManager.getInstance()));
            ImageView view = new ImageView(page.getActivity());
            ((ViewGroup) page.mInstance.getRootView()).addView(view, new FrameLayout.LayoutParams(40, 40));
            BlockingQueue<Boolean> finished = new ArrayBlockingQueue<>(2);
            WXImageStrategy strategy = new WXImageStrategy();
            set(strategy, "imageListener", (WXImageStrategy.ImageListener) (v, result, model) -> finished.add(result));
            List<Integer> percent = new ArrayList<>();
            ProgressInterceptor.addListener(base + "/logo.png", percent::add);
            images.setImage(base + "/logo.png", view, null, strategy);
            assertTrue(await(finished));
            assertNotNull(view.getDrawable());
            assertEquals(Integer.valueOf(100), percent.get(percent.size() - 1));
            images.setImage(base + "/missing.png", view, null, strategy);
            assertFalse(await(finished));
        } finally {
            server.stop(0);
        }

        // JS-exception adapter: logs the page's JS error in a debuggable build only
        WXJSExceptionInfo info = new WXJSExceptionInfo("1", "file:///weex/a.js", "-9400", "callJS", "x is undefined");
        ApplicationInfo app = org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo();
        app.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        new JSExceptionAdapter().onJSException(info);
        assertFalse(ShadowLog.getLogsForTag("weex").stream().anyMatch(l -> l.msg.contains("x is undefined")));
        app.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        new JSExceptionAdapter().onJSException(info);
        assertTrue(ShadowLog.getLogsForTag("weex").stream().anyMatch(l -> l.msg.contains("x is undefined")));
    }
}
