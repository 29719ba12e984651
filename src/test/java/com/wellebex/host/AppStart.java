package com.wellebex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.plugin.WellebexJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a device, for the start command:
 * {@code mvn -q test -Dtest=AppStart [-Durl=gmu://name?startPage=page.html]}.
 * Launches the manifest's launcher activity in the manifest's Application, runs the main looper and starts each
 * activity the app asks for, as Android would, then prints which activity and page are showing. With {@code -Durl}
 * it opens that URL from the page that is showing, as a link would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PageEngine.class)
public class AppStart {

    /** The device's WebView engine, as far as the host needs it: remembers the page each WebView loads (not the scripts run in it). */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        private static final Map<WebView, String> PAGES = new WeakHashMap<>();
        @RealObject
        private WebView webView;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (!url.startsWith("javascript:")) {
                PAGES.put(webView, url);
            }
        }

        private final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            scripts.add(script);
        }

        /** The scripts the app has run in the WebView's pages. */
        public static List<String> scriptsOf(WebView webView) {
            return ((PageEngine) Shadow.extract(webView)).scripts;
        }

        /** The page's URL: a script run in the page (javascript:) does not change it. */
        @Implementation
        @Override
        protected String getUrl() {
            String url = super.getUrl();
            return url != null && url.startsWith("javascript:") ? PAGES.get(webView) : url;
        }

        public static String pageOf(WebView webView) {
            return PAGES.get(webView);
        }

        /** The engine's report of a page load: started, then finished. */
        public static void loaded(WebView webView, String url) {
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The page's script calling window.name.method(args): only @JavascriptInterface methods, on the engine's bridge thread. */
        public static void callFromPage(WebView webView, String name, String method, String... args) throws Exception {
            Object bridge = shadowOf(webView).getJavascriptInterface(name);
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            Method m = bridge.getClass().getMethod(method, types);
            if (m.getAnnotation(JavascriptInterface.class) == null) {
                throw new NoSuchMethodException(method + " is not visible to the page");
            }
            Throwable[] failure = new Throwable[1];
            Thread thread = new Thread(() -> {
                try {
                    m.invoke(bridge, (Object[]) args);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }, "JavaBridge");
            thread.start();
            thread.join(5000);
            if (failure[0] != null) {
                throw new AssertionError(method, failure[0]);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The title a browser would show: the page's <title>, for a local page. */
        public static String titleOf(String url) {
            if (url == null || !url.startsWith("file://")) {
                return null;
            }
            try {
                String html = new String(Files.readAllBytes(Paths.get(Uri.parse(url).getPath())), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
                return m.find() ? m.group(1).trim() : null;
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Test
    public void start() {
        Activity shown = follow(launch(launcherIntent()));
        print("home", shown);
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            int code = GmuManager.getInstance().openGmu(shown, url);
            print("opened " + url + " (openGmu returned " + code + ")", follow(shown));
        }
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper (and lets background work finish) until the app starts an activity; null if none. */
    public static Intent awaitStarted(Activity from) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && from != null) {
                next = shadowOf(from).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // an activity started from the launcher is its task's root, as on a device
            shadowOf(controller.get()).setIsTaskRoot(Intent.ACTION_MAIN.equals(intent.getAction()));
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("[start] not in this build: " + intent.getComponent().getClassName());
            return null;
        }
    }

    /** Starts each activity the app asks for until it asks for none. */
    public static Activity follow(Activity current) {
        Intent next;
        while (current != null && (next = awaitStarted(current)) != null) {
            Activity started = launch(next);
            if (started == null) {
                break;
            }
            current = started;
        }
        return current;
    }

    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Calls a JSAPI as the page's script does, through the WebView's {@code hsbridge} on the bridge's own thread, and
     * returns the callback script the page gets back.
     */
    public static String callJsapi(WebView webView, String action, String params) throws InterruptedException {
        WellebexJSBridge bridge = (WellebexJSBridge) shadowOf(webView).getJavascriptInterface("hsbridge");
        Thread call = new Thread(() -> bridge.exec(webView.getUrl(), action, "cb1", params));
        call.start();
        while (call.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            call.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The answer a callback script hands the page: LightJSBridge.callbackFromNative('id', answer, keepAlive). */
    public static org.json.JSONObject answerOf(String script) throws org.json.JSONException {
        return new org.json.JSONObject(script.substring(script.indexOf(',') + 1, script.lastIndexOf(',')));
    }

    private static void print(String what, Activity activity) {
        System.out.println("[start] " + what + ": activity " + (activity == null ? "none" : activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "")));
        WebView webView = activity == null ? null : findWebView(activity.getWindow().getDecorView());
        if (webView != null) {
            String page = PageEngine.pageOf(webView);
            System.out.println("[start] page " + page + " title " + PageEngine.titleOf(page));
        }
    }
}
