package com.wellebex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.plugin.WellebexJSBridge;

import org.json.JSONException;
import org.json.JSONObject;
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
import java.util.function.Predicate;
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

        /** Runs the main looper until the page has had at least n callback scripts (callbackFromNative), at most 10 s; returns them. */
        public static List<String> awaitCallbacks(WebView webView, int n) throws InterruptedException {
            List<String> found = new ArrayList<>();
            for (int i = 0; i < 500 && found.size() < n; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                found.clear();
                for (String script : new ArrayList<>(scriptsOf(webView))) {
                    if (script.startsWith("LightJSBridge.callbackFromNative(")) {
                        found.add(script);
                    }
                }
                Thread.sleep(found.size() < n ? 20 : 0);
            }
            return found;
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
    public void start() throws Exception {
        Activity shown = follow(launch(launcherIntent()));
        print("home", shown);
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            int code = GmuManager.getInstance().openGmu(shown, url);
            shown = follow(shown);
            print("opened " + url + " (openGmu returned " + code + ")", shown);
        }
        String api = System.getProperty("api");
        if (api != null && !api.isEmpty()) {
            callFromStart(shown == null ? null : findWebView(shown.getWindow().getDecorView()), api,
                    System.getProperty("params", "{}"), Boolean.getBoolean("sync"));
        }
    }

    /** -Dapi: the page calls the JSAPI through its hsbridge (exec, or execSync with -Dsync=true); prints what comes back. */
    private static void callFromStart(WebView webView, String api, String params, boolean sync) throws Exception {
        if (webView == null || shadowOf(webView).getJavascriptInterface("hsbridge") == null) {
            System.out.println("[start] no page with hsbridge is showing");
            return;
        }
        if (sync) {
            System.out.println("[start] hsbridge.execSync " + api + " " + params + " returned " + callJsapiSync(webView, api, params));
            return;
        }
        List<String> scripts = PageEngine.scriptsOf(webView);
        int before = scripts.size();
        callJsapi(webView, api, params);
        // an asynchronous answer may take a while: run the main looper up to -Dwait seconds (10) for the first one,
        // then one more second for kept-alive callbacks
        boolean answered = false;
        long end = System.currentTimeMillis() + Long.getLong("wait", 10) * 1000;
        for (int seen = before; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : new ArrayList<>(scripts.subList(seen, scripts.size()))) {
                if (script.startsWith("LightJSBridge.callbackFromNative('cb1',")) {
                    System.out.println("[start] hsbridge.exec " + api + " " + params + " -> " + script);
                    end = answered ? end : System.currentTimeMillis() + 1000;
                    answered = true;
                }
            }
            seen = scripts.size();
        }
        if (!answered) {
            System.out.println("[start] hsbridge.exec " + api + " " + params + ": no callback");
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
        return find(view, WebView.class);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    /** The first view under view (itself included), depth first, of the type that matches. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the TextViews under view show, in order. */
    public static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        find(view, TextView.class, text -> !texts.add(text.getText().toString()));
        return texts;
    }

    /**
     * Calls a JSAPI as the page's script does, through the WebView's {@code hsbridge} on the bridge's own thread, and
     * returns the callback script the page gets back.
     */
    public static String callJsapi(WebView webView, String action, String params) throws InterruptedException {
        return callJsapi(webView, null, action, params);
    }

    /** The same call, the page's script passing service (null: the page's URL) as exec's first argument. */
    public static String callJsapi(WebView webView, String service, String action, String params) throws InterruptedException {
        WellebexJSBridge bridge = (WellebexJSBridge) shadowOf(webView).getJavascriptInterface("hsbridge");
        // the engine's bridge thread is a looper thread ("JavaBridge"), as plugins that make a Handler there expect
        HandlerThread call = new HandlerThread("JavaBridge");
        call.start();
        new Handler(call.getLooper()).post(() -> {
            bridge.exec(service == null ? webView.getUrl() : service, action, "cb1", params);
            call.quitSafely();
        });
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

    /** Calls a JSAPI as the page's LightJSBridge.callSync does: hsbridge.execSync on the bridge's thread; returns its result. */
    public static String callJsapiSync(WebView webView, String action, String params) throws InterruptedException {
        return callJsapiSync(webView, webView.getUrl(), action, params);
    }

    /** The same call, the page's script passing url as execSync's first argument. */
    public static String callJsapiSync(WebView webView, String url, String action, String params) throws InterruptedException {
        WellebexJSBridge bridge = (WellebexJSBridge) shadowOf(webView).getJavascriptInterface("hsbridge");
        String[] result = new String[1];
        Thread call = new Thread(() -> result[0] = bridge.execSync(url, action, params), "JavaBridge");
        call.start();
        while (call.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            call.join(10);
        }
        return result[0];
    }

    /** The result object of a callback script LightJSBridge.callbackFromNative('id',result,keepAlive). */
    public static JSONObject resultOf(String callbackScript) throws JSONException {
        Matcher m = Pattern.compile("^LightJSBridge\\.callbackFromNative\\('[^']*',(.*),(true|false)\\)$", Pattern.DOTALL)
                .matcher(callbackScript == null ? "" : callbackScript);
        if (!m.matches()) {
            throw new AssertionError("not a callback: " + callbackScript);
        }
        return new JSONObject(m.group(1));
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
