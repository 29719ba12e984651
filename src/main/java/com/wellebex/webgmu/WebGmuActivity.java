/*
 * Hosts one hybrid web page. It loads a start URL, which can first be resolved to files from an
 * offline package, and exposes this object to page script as "callnativemethod". It also passes
 * lifecycle and app-state events to page script through LightJSBridge calls. A load runs from
 * loadUrl to loadMUrl to the web view; LightWebClient then tracks mIsLoading and the loading
 * indicator (addploadFlag, gifimageView), and injects the bridge script once the page finishes. On
 * a main-frame error a second WebView, mErrorPage, renders a local error.html over the page until
 * reloadH5 drops it and loads again. Header buttons keep custom actions in fields or in the button
 * tags, and the click handlers dispatch those actions by URL scheme.
 */
package com.wellebex.webgmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.webview.IConsoleMessage;
import com.wellebex.gmubase.webview.IJsResult;
import com.wellebex.gmubase.webview.ISslError;
import com.wellebex.gmubase.webview.ISslErrorHandler;
import com.wellebex.gmubase.webview.IWebDownloadListener;
import com.wellebex.gmubase.webview.IWebResourceError;
import com.wellebex.gmubase.webview.IWebResourceRequest;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.ValueCallback;
import com.wellebex.gmubase.webview.chromeclient.GmuWebViewChromeClientProxy;
import com.wellebex.gmubase.webview.chromeclient.IWebChromeClient;
import com.wellebex.gmubase.webview.client.IWebViewClient;
import com.wellebex.gmubase.webview.manager.GmuCookieFactory;
import com.wellebex.gmubase.widget.GmuGifView;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.WebViewActivity;
import com.wellebex.plugin.JSFileConstants;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGmuActivity extends WebViewActivity{
    /**
     * Request code passed to startActivityForResult by openImageChooserActivity; onActivityResult
     * and onActivityResultAboveL ignore results with any other code.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * True while a loading indicator view is attached to mXPullRefreshView.
     * processPageStartedAnimation returns early while it is set, so at most one indicator is
     * added; processPageFinishedAnimation clears it. The offline timers read it from a Timer
     * thread.
     */
    private boolean addploadFlag = false;
    /**
     * Makes deviceready fire onPageAppear only on its first call for this instance.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Set to the current time in onPause. onResume and onActivated send now minus this value as
     * the elapsed milliseconds. Before the first pause it is 0, so the value sent is the full
     * current epoch time.
     */
    private long mResumePeriod = 0;
    /**
     * Delay in milliseconds for the timers started in onPageStarted when there is no network:
     * after 1200 ms an indicator that is still showing is removed.
     */
    private int timeout = 1200;
    private View gifimageView;
    /**
     * Single-URI upload callback; onActivityResult answers it only when no array callback is
     * waiting, then sets it to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array upload callback stored by onShowFileChooser. onActivityResultAboveL answers it exactly
     * once and then sets it to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Read and reset by onJsAlert: when true, the next alert message is stored as a console entry
     * and sent to the plugin callback, and the alert counts as handled.
     */
    private boolean flagAlert = false;
    private final static int NEWCONNECT = 0;
    private final static int DISCONNECT = 1;
    /**
     * Receives onLoading(true) and onLoading(false) each time this code sets or clears mIsLoading.
     */
    private OnPageLoadListener pageLoadListener;
    /**
     * Copied from the page config key "observeScreenShot" in onSetContentView; it decides whether
     * onResume and onPause register and unregister the screenshot listener.
     */
    private boolean observeScreenShot = false;

    private ScreenShotListenManager mScreenShotListenManager = null;
    /**
     * Last page URL seen by onPageStarted. When a different URL starts, the pull-refresh colour
     * and switch that the page changed are reset.
     */
    private String mCurNewUrl;
    /**
     * Kept in a field so that showErrorPage and reloadH5 can call clearHistory on the same client
     * instance that the web view uses.
     */
    private LightWebClient myWebViewClient = new LightWebClient();
    /**
     * Script names that the error page client walks through in this order: bridge first, then the
     * console script.
     */
    String[] mJsToInject = {"hsbridge.js", "console.js"};

    /**
     * Wraps the screenshot data as {"screenShot": data} and hands it to
     * LightJSBridge.onScreenShot. A JSONException from put is only printed, so the call still
     * runs, possibly with an empty object.
     */
    private final ScreenShotListenManager.DefaultOnScreenShotListener onScreenShotListener = new ScreenShotListenManager.DefaultOnScreenShotListener() {
        @Override
        public void onShotImageData(final String imageData) {
            final JSONObject data = new JSONObject();
            try {
                data.put("screenShot", imageData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != mWebView) {
                // post queues the loadUrl on the web view's UI thread, whatever thread delivered
                // the screenshot.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The script's try/catch keeps a page without LightJSBridge from raising a
                        // script error.
                        mWebView.loadUrl("javascript:try{LightJSBridge.onScreenShot(" + data.toString() + ");}catch(e){}");
                    }
                });
            }
        }
    };

    @Override
    public Boolean computeScrollVerticalDistance() {
        return mWebView.getScrollY() <= 0;
    }

    /**
     * Chrome client for the page: full-screen custom views, the file chooser, console and alert
     * capture, titles and geolocation prompts.
     */
    class LightChromeClient extends GmuWebViewChromeClientProxy {
        private View mCustomView;
        private IWebChromeClient.CustomViewCallback mCustomViewCallback;
        @Override
        public void onShowCustomView(View view, IWebChromeClient.CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // A second request while one view is showing is refused at once, so mCustomView
                // refers to at most one view.
                callback.onCustomViewHidden();
                return;
            }

            // 1. Stash the current state
            mCustomView = view;
            // Matches the parent in both dimensions so the custom view fills webgmuContentLayout.
            mCustomView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            webgmuContentLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            mXPullRefreshView.setVisibility(View.GONE);
            setImmersiveMode(true);
            if (mSetTabBarStatus != null) {
                // The tab bar is given status 0 here and set back to 1 when the custom view is
                // hidden.
                mSetTabBarStatus.setStatus(0);
            }
            getHeader().setVisibility(View.GONE);
            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            // 2. Change the orientation to landscape
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onGmuHideCustomView() {
            mXPullRefreshView.setVisibility(View.VISIBLE);
            // 1. Notify the callback if there is one
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }

            // 2. Hide the custom view
            mCustomView.setVisibility(View.GONE);

            // 3. Remove the custom view
            webgmuContentLayout.removeView(mCustomView);

            // 4. Notify the callback
            mCustomViewCallback.onCustomViewHidden();

            // 5. Free up memory
            mCustomView = null;
            if (statusBar == 0) {
                setImmersiveMode(false);
            }
            if (mSetTabBarStatus != null) {
                mSetTabBarStatus.setStatus(1);
            }
            if (titlebarStatus == 0) {
                getHeader().setVisibility(View.VISIBLE);
                ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
            }
            // 6. Change the orientation to portrait
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public boolean onShowFileChooser(IWebviewInterface gmuWebview, ValueCallback<Uri[]> filePathCallback,
                                         IWebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }

        @Override
        public boolean onGmuConsoleMessage(IConsoleMessage consoleMessage) {
            try {
                String logJson = "";
                if (consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message())) {
                    if (consoleMessage.messageLevel().toString().equals("ERROR")) {
                        try {
                            String errorMsg = consoleMessage.message();
                            // Drops the 9-character "Uncaught " prefix, so "Uncaught TypeError: x"
                            // becomes "TypeError: x".
                            if (errorMsg.startsWith("Uncaught ")) {
                                errorMsg = errorMsg.substring(9);
                            }
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("msg",errorMsg);
                            errorJson.put("crashSource",consoleMessage.sourceId());
                            errorJson.put("line",consoleMessage.lineNumber());
                            errorJson.put("col","");
                            errorJson.put("error",errorMsg + "\n line:" + consoleMessage.lineNumber() + " \n source:" + consoleMessage.sourceId());
                            long time = System.currentTimeMillis();
                            errorJson.put("crashType", "WEB_JS");
                            errorJson.put("crashTime", time + "");
                            // The collector is reached by reflection. If its class is absent, the
                            // exception is caught just below and only logged, and the error report
                            // is dropped.
                            Class clas = Class.forName("com.wellebex.logcollector.LogCollector");
                            Method method = clas.getMethod("getInstance");
                            Object object = method.invoke(null);
                            Method methodup = clas.getMethod("uploadJsonException", JSONObject.class);
                            methodup.invoke(object, errorJson);
                        } catch (Exception e) {
                            LogUtils.e("WebGmuActivity", e.getMessage());
                        }
                    }
                }

                if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                    // LOG is recorded with level INFO and ERROR under its own name. Any other
                    // level leaves logJson empty, so nothing is stored.
                    if (consoleMessage.messageLevel().toString().equals("LOG")) {
                        logJson = "{\"level\":\"INFO\",\"log\":\"" + consoleMessage.message() + "\"}";
                    } else {
                        if (consoleMessage.messageLevel().toString().equals("ERROR")) {
                            logJson = "{\"level\":\"" + consoleMessage.messageLevel() + "\",\"log\":\"" + consoleMessage.message() + "\"}";
                        }
                    }
                    if (!"".equals(logJson)) {
                        SharedPreferences webinfo = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                        String jsonTemp;
                        SharedPreferences.Editor webInfoEditor;
                        // The stored text is a JSON array. Its final "]" is cut off and ",entry]"
                        // is appended, so "[{a}]" plus {b} becomes "[{a},{b}]". This relies on the
                        // stored value ending in "]".
                        if (!"".equals(webinfo.getString("console", ""))) {
                            jsonTemp = webinfo.getString("console", "").substring(0, webinfo.getString("console", "").length() - 1) + "," + logJson + "]";
                            webInfoEditor = webinfo.edit();
                            webInfoEditor.putString("console", jsonTemp);
                            webInfoEditor.apply();
                        } else {
                            // The first entry starts a new one-element array.
                            jsonTemp = "[" + logJson + "]";
                            webInfoEditor = webinfo.edit();
                            webInfoEditor.putString("console", jsonTemp);
                            webInfoEditor.apply();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return super.onGmuConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(IWebviewInterface view, String url, String message, IJsResult result) {
            try {
                if (flagAlert) {
                    String logJson = "{\"level\":\"INFO\",\"log\":\"" + message + "\"}";
                    if (!"".equals(logJson)) {
                        SharedPreferences webinfo = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                        String jsonTemp;
                        SharedPreferences.Editor webInfoEditor;
                        if (!"".equals(webinfo.getString("console", ""))) {
                            jsonTemp = webinfo.getString("console", "").substring(0, webinfo.getString("console", "").length() - 1) + "," + logJson + "]";
                            webInfoEditor = webinfo.edit();
                            webInfoEditor.putString("console", jsonTemp);
                            webInfoEditor.apply();
                        } else {
                            jsonTemp = "[" + logJson + "]";
                            webInfoEditor = webinfo.edit();
                            webInfoEditor.putString("console", jsonTemp);
                            webInfoEditor.apply();
                        }
                    }
                    JSONObject jsonObj = new JSONObject();
                    JSONObject resultJson = new JSONObject();
                    JSONArray arry = new JSONArray();
                    jsonObj.put("level", "INFO");
                    jsonObj.put("log", message);
                    arry.put(jsonObj);
                    resultJson.put("result", arry);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJson);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.confirm();
            if (flagAlert) {
                flagAlert = false;
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedTitle(IWebviewInterface view, String title) {
            super.onReceivedTitle(view, title);
            if (!isUseCustomTitle && isPage()) {
                if (!isPreLoad()) {
                    setTitle(title);
                }
                save2GmuConfig("title", title);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       IWebChromeClient.GeolocationPermissionsCallback callback) {
            callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Builds the Uri array for the chooser callback. Clip data items are read first; if the
        // intent also has a data string, a single URI parsed from it replaces that list. A
        // cancelled pick or a missing intent delivers null, which still answers the pending
        // request.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // Example: a single pick usually fills only the data string and gives a
                // one-element array; a multi-pick fills clip data and gives one URI per item.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup webContainerLayout) {
        super.onSetContentView(context, webContainerLayout);
        GmuCookieFactory.getInstance().getCookieManager(mWebView).setAcceptCookie(true);
        mWebView.setTag(mPageId);
        mWebView.setWebChromeClient(new LightChromeClient());
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.addJavascriptInterface(this, "callnativemethod");

        if(mGmuConfig != null && mGmuConfig.getConfig() != null){
            // With disableWebCache the cache is never used. Otherwise the mode follows
            // connectivity at setup time: default while online, cache first and network second
            // while offline. The same connectivity rule applies when no config is present.
            if(mGmuConfig != null && mGmuConfig.getConfig().optBoolean("disableWebCache",false)){
                mWebView.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }else {
                if (NetworkManager.getInstance().isNetworkConnected()) {
                    mWebView.getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mWebView.getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
            observeScreenShot = mGmuConfig.getConfig().optBoolean("observeScreenShot", false);
        }else{
            if (NetworkManager.getInstance().isNetworkConnected()) {
                mWebView.getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                mWebView.getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        // API 21 and above: mixed content is set to compatibility mode and third-party cookies are
        // accepted for this view.
        if(Build.VERSION.SDK_INT >= 21){
            mWebView.getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            GmuCookieFactory.getInstance().getCookieManager(mWebView).setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP of the back key is handled and consumed. The down event returns
                // false and passes on. The back press goes through onBackButtonClicked so the page
                // script can veto it.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Registers mAppStateCallback with HybridCore; onDestroy removes it.
        setAPPStateListener();
    }

    @Override
    public void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(url);
        if (!TextUtils.isEmpty(vHostUrl)) {
            if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
                processPageStartedAnimation();
                // The indicator is shown before the asynchronous request and removed in the result
                // callback.
                GmuManager.getInstance().getOfflineUpdateManager().requestOfflineData(this, vHostUrl, new IOfflineUpdateManager.Callback() {
                    @Override
                    public void result(OfflineResultData data) {
                        // The callback can arrive after the page has closed, so it does nothing
                        // once the activity is gone or finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            processPageFinishedAnimation();
                            if (data.getErrorCode() == OfflineResultData.RESULT_SUCCESS) {
                                loadMUrl(url.replace(vHostUrl, "file://" + data.getOfflineFileRootPath()));
                            } else if (data.getErrorCode() == OfflineResultData.RESULT_FAIL) {
                                loadMUrl("");
                            } else if (data.getErrorCode() == OfflineResultData.RESULT_FALLBACK) {
                                // Fallback keeps the directory part of the fallback path:
                                // "/a/b/index.html" gives "/a/b", which replaces the virtual host
                                // in the URL.
                                loadMUrl(url.replace(vHostUrl, data.getFallbackPath().substring(0, data.getFallbackPath().lastIndexOf("/"))));
                            }
                            // When GmuUtils.isFlodingScreen() is true, a forced script reload is
                            // queued after the load.
                            if (GmuUtils.isFlodingScreen()) {
                                mWebView.loadUrl("javascript:window.location.reload( true )");
                            }
                        }
                    }
                });
            } else {
                // With no offline update manager, a virtual-domain URL is loaded as the empty
                // string.
                loadMUrl("");
            }
        } else {
            loadMUrl(url);
        }
    }

    private void loadMUrl(String mUrl) {
        // A path of a type that FileTool.isSupportFile accepts is downloaded instead of rendered.
        // In that case mUrl keeps its previous value and the loading state is not set.
        Uri uri = Uri.parse(mUrl);
        if(uri != null && uri.getPath() != null){
            if (FileTool.isSupportFile(uri.getPath())) {
                processPageStartedAnimation();
                donwloadFile(mUrl);
                return;
            }else{
                this.mUrl = mUrl;
            }
        }else{
            this.mUrl = mUrl;
        }

        // The loading flag and the listener notice are updated together under this instance's
        // lock.
        synchronized (this) {
            if (pageLoadListener != null) {
                pageLoadListener.onLoading(true);
            }
            mIsLoading = true;
        }

        mWebView.loadUrl(this.mUrl);
        LogUtils.d("WebGmuActivity", "loadUrl ms: " + System.currentTimeMillis());
    }

    @TargetApi(19)
    @Override
    public void onBackButtonClicked(View leftBtn) {
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript("try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}", null);
        } else {
            mWebView.loadUrl("javascript:try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}");
        }
    }

    /**
     * Asks the page for document.subtitle. Any script error replies 'undefined', which setSubtitle
     * ignores.
     */
    public void fetchSubtitle() {
        if (mWebView == null)
            return;
        mWebView.loadUrl("javascript:try{window.callnativemethod.setSubtitle(document.subtitle);}catch(e){if(e instanceof ReferenceError){window.callnativemethod.setSubtitle('undefined');}else{window.callnativemethod.setSubtitle('undefined');}}");
    }

    @JavascriptInterface
    public void setSubtitle(String subtitle) {
        boolean validate = !"undefined".equals(subtitle) && !"null".equals(subtitle) && !TextUtils.isEmpty(subtitle);
        if (validate) {
            final String finalSubtitle = subtitle;
            getHeader().post(new Runnable() {
                @Override
                public void run() {
                    getHeader().setSecondTitle(finalSubtitle);
                }
            });
        }
    }

    @JavascriptInterface
    public void handleBackButtonEvent(final String result) {
        LogUtils.d("js返回结果", "js返回结果" + result);
        if (getActivity() != null) {
            SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(getActivity().getWindow().getDecorView(), getActivity());
            softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {

                }

                @Override
                public void onSoftKeyboardClosed() {
                    if (mWebView != null) {
                        mWebView.setFocusableInTouchMode(true);
                        mWebView.requestFocus();
                    }
                }
            });
        }

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "true" goes back; "false" or any other value leaves the
                // page where it is.
                if ("true".equals(result)) {
                    if (getHeader() != null) {
                        // WebGmuActivity.super reaches the parent implementation. Calling this
                        // class's override would ask the script again instead of going back.
                        WebGmuActivity.super.onBackButtonClicked(getHeader().getBackBtn());
                    }
                } else {
                    if ("false".equals(result)) {
                        // js canceld execute back action.
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void handlePulldownRefreshEvent(final String result) {
        LogUtils.d("WebGmuActivity", "onPulldownRefresh=" + result);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(result)) {
                    mWebView.loadUrl("javascript:try{LightJSBridge.onPulldownRefresh(function(){window.callnativemethod.stopPulldownRefresh();})}catch(e){console.log('no defined onPulldownRefresh() function.'); };");
                } else {
                    mWebView.reload();
                }
            }
        });
    }

    @JavascriptInterface
    public void stopPulldownRefresh() {
        LogUtils.d("WebGmuActivity", "stopPulldownRefresh=");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
            }
        });
    }

    @JavascriptInterface
    public void setPulldownRefreshBGColor(final String col) {
        LogUtils.d("WebGmuActivity", "setPulldownRefreshBGColor=" + col);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                setPullBackgroundColor(col);
            }
        });
    }

    @JavascriptInterface
    public void reloadCurrentPage() {
        reloadH5();
    }

    @JavascriptInterface
    public void enablePulldownRefresh(final String enable) {
        LogUtils.d("WebGmuActivity", "enablePulldownRefresh=" + enable);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(enable)){
                    setPullRefreshSwitch(true);
                }else if("false".equals(enable)){
                    setPullRefreshSwitch(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void deviceready(String s) {
        LogUtils.d("WebGmuActivity", "deviceready=" + s);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                    notityPageAppear();
                }
            }
        });
    }

    /**
     * Set when the page changes the pull switch or background colour, so the recover methods reset
     * only what was changed when a new URL starts.
     */
    private boolean mIsModifyPullSwitch;
    private boolean mIsModifyPullBackgroundColor;

    private void recoverBackgroundColor() {
        // Resets to transparent, not to a stored earlier colour.
        if (mIsModifyPullBackgroundColor) {
            mIsModifyPullBackgroundColor = false;
            mXPullRefreshView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setPullBackgroundColor(String col) {
        // Color.parseColor accepts forms such as "#FF0000", "#80FF0000" or colour names. A bad
        // value throws, is caught, and leaves mIsModifyPullBackgroundColor unchanged.
        boolean validate = col != null && !"undefined".equals(col) && !"null".equals(col);
        if (validate) {
            try {
                mXPullRefreshView.setBackgroundColor(Color.parseColor(col));
                mIsModifyPullBackgroundColor = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void recoverPulldonwRfreshSwitch() {
        // Restores the pull switch to mPullRefreshEnabled, the page's configured value.
        if (mIsModifyPullSwitch) {
            mIsModifyPullSwitch = false;
            mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        }
    }

    private void setPullRefreshSwitch(boolean enable){
        // Marks the switch as changed so the next navigation to another URL restores it.
        mIsModifyPullSwitch = true;
        mXPullRefreshView.setPullRefreshEnable(enable);
    }
    @Override
    public void onRefresh() {
        if (mFailingUrl != null) {
            mWebView.loadUrl(mFailingUrl);
        } else {
            mWebView.loadUrl("javascript:try{if (typeof(LightJSBridge) !== \"undefined\" && LightJSBridge.onPulldownRefresh != undefined ){window.callnativemethod.handlePulldownRefreshEvent(\"true\");}else{window.callnativemethod.handlePulldownRefreshEvent(\"false\");}}catch(e){window.callnativemethod.handlePulldownRefreshEvent(\"false\");}");
        }
    }


    @Override
    public Object onMessage(String action, Object obj) {
        if (isFinishing()) {
            return super.onMessage(action, obj);
        } else {
            if ("exit".equals(action)) {
                synchronized (this) {
                    if (pageLoadListener != null) {
                        pageLoadListener.onLoading(false);
                    }
                    mIsLoading = false;
                }
                HybridCore.getInstance().getPageManager().back(0);
            }
        }

        return super.onMessage(action, obj);
    }

    /*
 * Page加载时的动画
 */
    protected void processPageStartedAnimation() {
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            if (mGmuConfig.getConfig().has("disableShowLoading")) {
                // optString turns a JSON boolean true into "true", so both true and "true" disable
                // the indicator.
                if (mGmuConfig.getConfig().optString("disableShowLoading").equals("true")) {
                    return;
                }
            }
        }
        if (addploadFlag || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        addploadFlag = true;

        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("preload_icon")) {
            String preload_icon = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + mGmuConfig.getConfig().optString("preload_icon");
            File mfile = new File(preload_icon);

            if (!mfile.exists()) {
                String assetDir = GmuUtils.constructAssetName("gmu/gmu_icon");
                preload_icon = "file:///android_asset/" + assetDir + "/" + mGmuConfig.getConfig().optString("preload_icon");

                if (!GmuUtils.assetExists(assetDir, mGmuConfig.getConfig().optString("preload_icon"))) {
                    processPageShowDefaultAnimation();
                    return;
                }
            }
            FrameLayout.LayoutParams frameLayout = null;
            try {
                InputStream is;
                // Asset paths are opened relative to the asset root, so the file URL prefix is
                // removed first.
                if (preload_icon.startsWith("file:///android_asset")) {
                    is = getActivity().getAssets().open(preload_icon.replace("file:///android_asset/", ""));
                } else {
                    is = new FileInputStream(preload_icon);
                }
                if (preload_icon.toLowerCase().endsWith(".gif")) {
                    gifimageView = new GmuGifView(getActivity());
                    // The GIF view supplies its own layout parameters, sized from the stream.
                    frameLayout = ((GmuGifView) gifimageView).setImage(is);
                } else {
                    gifimageView = new ImageView(getActivity());
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        int mh;
                        int mw = bitmap.getWidth();
                        int mwh = bitmap.getHeight();
                        // h is 50 dp in pixels. An image smaller than h in both dimensions keeps
                        // its own size. Otherwise the width becomes h and the height keeps the
                        // aspect ratio: 200x100 with h=150 gives 150x75.
                        int h = GmuUtils.dip2px(this, 50);
                        if (mw < h && mwh < h) {

                        } else {
                            mh = (int) ((float) mwh / mw * h);
                            mw = h;
                            mwh = mh;
                        }
                        frameLayout = new FrameLayout.LayoutParams(mw,
                                mwh);
                    }
                }
                // If the bitmap cannot be decoded, no layout parameters are set and the view is
                // added with its default ones.
                if (frameLayout != null) {
                    frameLayout.gravity = Gravity.CENTER;
                    gifimageView.setLayoutParams(frameLayout);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mXPullRefreshView.addView(gifimageView);
        } else {
            processPageShowDefaultAnimation();
        }
    }

    private void processPageShowDefaultAnimation() {
        // Default indicator: a 30 dp square animated GIF centred in the pull view.
        gifimageView = new GmuGifView(
                getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (getResources().getDisplayMetrics().density * 30),
                (int) (getResources().getDisplayMetrics().density * 30));
        layoutParams.gravity = Gravity.CENTER;
        gifimageView.setLayoutParams(layoutParams);
        ((GmuGifView) gifimageView).setMovieMovieResourceId(R.drawable.hlwg_loading);
        mXPullRefreshView.addView(gifimageView);
    }

    /**
     * Page加载完成，取消对应的动画
     */
    private void processPageFinishedAnimation() {
        // Clears the flag before removing the view, so the next page start can add a fresh
        // indicator. The offline timers post this method to the main looper because it touches
        // views.
        addploadFlag = false;
        if (gifimageView != null && mXPullRefreshView != null) {
            mXPullRefreshView.removeView(gifimageView);
            gifimageView = null;
        }
    }

    /**
     * 判断url是否和当前结合的url一致，若一致则不能覆盖
     */
    public void setTitle(String title) {
        // Titles that are null, the fixed page-not-found text, or that start with "http" are
        // dropped. A title applies only while this page is the page manager's current page.
        if (title == null) {
            return;
        }
        if ("找不到网页".equals(title)) {
            return;
        }
        if (title.startsWith("http") || title.startsWith("https")) {
            return;
        } else {
            Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
            String id = mPageId;
            if (currentPage instanceof IHybridPage) {
                id = ((IHybridPage) currentPage).getPageId();
            }
            if (id.equals(mPageId)) {
                if (mWebView != null && mWebView.getUrl() != null) {
                    if (mWebView.getUrl().equals("http://" + title) || mWebView.getUrl().equals("https://" + title)) {
                        super.setTitle("");
                        return;
                    } else if (mWebView.getUrl().startsWith("file://")
                            && mWebView.getUrl().endsWith(title)) {
                        super.setTitle("");
                        return;
                    }
                }
                super.setTitle(title);
            } else {
                return;
            }
        }
    }

    @Override
    public void onLeft1ButtonClicked(View v) {
        String mCustomLeftButtonAction = this.mCustomLeftButtonAction;
        if (mCustomLeftButtonAction == null) {
            mCustomLeftButtonAction = (String) v.getTag();
        }
        if (!TextUtils.isEmpty(mCustomLeftButtonAction)) {
            if (mCustomLeftButtonAction.startsWith("http:") || mCustomLeftButtonAction.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomLeftButtonAction, null, null);
            } else if (mCustomLeftButtonAction.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomLeftButtonAction, null, null);
            } else if (mCustomLeftButtonAction.startsWith("javascript:")) {
                mWebView.loadUrl(mCustomLeftButtonAction);
            }

            informationCollect(mCustomLeftButtonAction, "navi_left_0");
        } else {
            HybridCore.getInstance().getPageManager().back();
        }
    }

    @Override
    public void onRight1ButtonClicked(View v) {
        String mCustomRightButtonAction = this.mCustomRightButtonAction;
        if (mCustomRightButtonAction == null) {
            mCustomRightButtonAction = (String) v.getTag();
        }

        if (!TextUtils.isEmpty(mCustomRightButtonAction)) {
            if (mCustomRightButtonAction.startsWith("http:") || mCustomRightButtonAction.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomRightButtonAction, null, null);
            } else if (mCustomRightButtonAction.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomRightButtonAction, null, null);
            } else if (mCustomRightButtonAction.startsWith("javascript:")) {
                mWebView.loadUrl(mCustomRightButtonAction);
            }
            informationCollect(mCustomRightButtonAction, "navi_right_0");
        } else {
            String title = getHeader().getTitle().toString();
            String url = mUrl;
            // Costs 4 bytes per pixel: a 1080x1920 view needs about 8.3 MB. The negative scroll
            // translation makes the visible region land at the bitmap origin.
            Bitmap bitmap = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
            mWebView.draw(canvas);
            try {
                Class<?> calzz = null;
                // When the "share" GMU config loads, the sharegmu manager class is used; otherwise
                // the share manager class is used. If neither class exists, a toast appears.
                if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                    calzz = Class.forName("com.wellebex.sharegmu.manager.ShareManager");
                } else {
                    calzz = Class.forName("com.wellebex.share.manager.ShareManager");
                }
                Method getInstanceMethod = calzz.getMethod("getInstance");
                Object instance = getInstanceMethod.invoke(null);
                Method setShareParams = calzz.getMethod("setShareParams", Context.class, String.class, String.class, String.class, Bitmap.class);
                setShareParams.invoke(instance, getActivity(), title, url, "", bitmap);
                Method showShareDialog = calzz.getMethod("showShareDialog");
                showShareDialog.invoke(instance);
            } catch (ClassNotFoundException e) {
                Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void informationCollect(String result, String position) {
        try {
            if (InformationCollection.getInstance() != null) {
                HashMap map = new HashMap<>();
                map.put("position", position);
                if (result != null && result.startsWith("http")) {
                    map.put("startpage", result);
                    InformationCollection.getInstance().sendEvent("enter_web_external", map);
                } else {
                    URI uri = URI.create(result);
                    String host = uri.getAuthority();
                    String fragment = uri.getFragment();
                    if (fragment == null || TextUtils.isEmpty(fragment)) {
                        InformationCollection.getInstance().sendEvent("enter_" + host, map);
                    } else {
                        InformationCollection.getInstance().sendEvent("enter_" + host + "_" + fragment, map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {
            @Override
            public void onConnect(String s) {

            }

            @Override
            public void onDisConnect(String s) {

            }
        });
        try {
            // getBoolean throws JSONException for values it cannot read as a boolean; the catch
            // below then skips both share setups.
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("showshare") && mGmuConfig.getInputParams().getBoolean("showshare")) {
                String shareIcon = "base64://" + ImageTool.bitmapToBase64(BitmapFactory.decodeResource(getResources(), R.drawable.hlwg_share));
                JSONObject shareItem = new JSONObject();
                shareItem.putOpt("icon", shareIcon);
                JSONObject leftItem = mGmuConfig.getJsonValue("navigationbar", "left_item");
                mGmuConfig.setStringValue("navigationbar", "left_item", shareItem);
                mGmuConfig.setStringValue("navigationbar", "left_item2", leftItem);
            } else if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("showShareButton") && mGmuConfig.getConfig().getBoolean("showShareButton")) {
                JSONObject rightItem = mGmuConfig.getJsonValue("navigationbar", "right_item");
                JSONObject shareItem = new JSONObject();
                shareItem.putOpt("title", "分享");
                mGmuConfig.setStringValue("navigationbar", "right_item", shareItem);
                mGmuConfig.setStringValue("navigationbar", "right_item2", rightItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Title, bitmap and action for each of the two left and two right header slots. The click
     * handlers read the action fields first and fall back to the button tags.
     */
    private Bitmap mCustomLeftButtonBitmap;
    private String mCustomLeftButtonTitle;
    private String mCustomLeftButtonAction;
    private Bitmap mCustomLeftButtonBitmap2;
    private String mCustomLeftButtonTitle2;
    private String mCustomLeftButtonAction2;
    private Bitmap mCustomRightButtonBitmap2;
    private String mCustomRightButtonTitle2;
    private String mCustomRightButtonAction2;
    private Bitmap mCustomRightButtonBitmap;
    private String mCustomRightButtonTitle;
    private String mCustomRightButtonAction;

    public void addLeftButton(JSONObject jsonObj, String images, String title, Bitmap bitmap, String action) {
        // Fills left slot 1 if it is hidden, otherwise slot 2, overwriting what slot 2 held. A
        // bitmap wins over a title. With no images the action is also stored as the tag, which
        // removeLeftButton checks.
        if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
            mCustomLeftButtonTitle = title;
            mCustomLeftButtonBitmap = bitmap;
            mCustomLeftButtonAction = action;
            if (mCustomLeftButtonBitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomLeftButtonBitmap);
                getHeader().getLeftBtn1().setBackgroundDrawable(bitmapDrawable);
                getHeader().getLeftBtn1().setText(null);
            } else if (mCustomLeftButtonTitle != null) {
                getHeader().getLeftBtn1().setText(mCustomLeftButtonTitle);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(images)) {
                if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getLeftBtn1().setTag(mCustomLeftButtonAction);
            }
            getHeader().getLeftBtn1().requestLayout();
        } else {
            if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
            mCustomLeftButtonTitle2 = title;
            mCustomLeftButtonBitmap2 = bitmap;
            mCustomLeftButtonAction2 = action;
            if (mCustomLeftButtonBitmap2 != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomLeftButtonBitmap2);
                getHeader().getLeftBtn2().setBackgroundDrawable(bitmapDrawable);
                getHeader().getLeftBtn2().setText(null);
            } else if (mCustomLeftButtonTitle2 != null) {
                getHeader().getLeftBtn2().setText(mCustomLeftButtonTitle2);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(images)) {
                if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getLeftBtn2().setTag(mCustomLeftButtonAction2);
            }
            getHeader().getLeftBtn2().requestLayout();
        }
    }

    public void addRightButton(JSONObject jsonObj, String images, String title, Bitmap bitmap, String action) {
        // Same slot logic as addLeftButton, for the right header buttons.
        if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
            if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            mCustomRightButtonTitle = title;
            mCustomRightButtonBitmap = bitmap;
            mCustomRightButtonAction = action;
            if (mCustomRightButtonBitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomRightButtonBitmap);
                getHeader().getRightBtn1().setBackgroundDrawable(bitmapDrawable);
                getHeader().getRightBtn1().setText(null);
            } else if (mCustomRightButtonTitle != null) {
                getHeader().getRightBtn1().setText(mCustomRightButtonTitle);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(images)) {
                if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getRightBtn1().setTag(mCustomRightButtonAction);
            }
        } else {
            if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout) getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
            mCustomRightButtonTitle2 = title;
            mCustomRightButtonBitmap2 = bitmap;
            mCustomRightButtonAction2 = action;
            if (mCustomRightButtonBitmap2 != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mCustomRightButtonBitmap2);
                getHeader().getRightBtn2().setBackgroundDrawable(bitmapDrawable);
                getHeader().getRightBtn2().setText(null);
            } else if (mCustomRightButtonTitle2 != null) {
                getHeader().getRightBtn2().setText(mCustomRightButtonTitle2);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }
            if (!TextUtils.isEmpty(images)) {
                if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout) getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getRightBtn2().setTag(mCustomRightButtonAction2);
            }
        }
    }

    @Override
    public void onLeft2ButtonClicked(View v) {
        String mCustomLeftButtonAction2 = this.mCustomLeftButtonAction2;
        if (mCustomLeftButtonAction2 == null) {
            mCustomLeftButtonAction2 = (String) v.getTag();
        }
        if (mCustomLeftButtonAction2 != null) {
            if (mCustomLeftButtonAction2.startsWith("http:") || mCustomLeftButtonAction2.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomLeftButtonAction2, null, null);
            } else if (mCustomLeftButtonAction2.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomLeftButtonAction2, null, null);
            } else if (mCustomLeftButtonAction2.startsWith("javascript:")) {
                mWebView.loadUrl(mCustomLeftButtonAction2);
            }
            informationCollect(mCustomLeftButtonAction2, "navi_left_1");
        } else {
            super.onLeft2ButtonClicked(v);
        }
    }

    @Override
    public void onRight2ButtonClicked(View v) {
        String mCustomRightButtonAction2 = this.mCustomRightButtonAction2;
        if (mCustomRightButtonAction2 == null) {
            mCustomRightButtonAction2 = (String) v.getTag();
        }
        if (mCustomRightButtonAction2 != null) {
            if (mCustomRightButtonAction2.startsWith("http:") || mCustomRightButtonAction2.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomRightButtonAction2, null, null);
            } else if (mCustomRightButtonAction2.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), mCustomRightButtonAction2, null, null);
            } else if (mCustomRightButtonAction2.startsWith("javascript:")) {
                mWebView.loadUrl(mCustomRightButtonAction2);
            } else {
                super.onRight2ButtonClicked(v);
            }
            informationCollect(mCustomRightButtonAction2, "navi_right_1");
        } else {
            super.onRight2ButtonClicked(v);
        }
    }

    /**
     * Removes the most recently added left button: slot 2 if it is visible. Otherwise slot 1 is
     * cleared, but only if its tag was set.
     */
    public void removeLeftButton() {

        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            mCustomLeftButtonTitle2 = null;
            mCustomLeftButtonBitmap2 = null;
            mCustomLeftButtonAction2 = null;
        } else {
            String tempString = (String) getHeader().getLeftBtn1().getTag();
            if (tempString != null) {
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText(null);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
                mCustomLeftButtonTitle = null;
                mCustomLeftButtonBitmap = null;
                mCustomLeftButtonAction = null;
            }
        }
    }

    /**
     * Removes right slot 2 if it is visible; otherwise clears slot 1 without checking its tag.
     */
    public void removeRightButton() {
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            mCustomRightButtonTitle2 = null;
            mCustomRightButtonBitmap2 = null;
            mCustomRightButtonAction2 = null;
        } else {
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn1().setText(null);
            getHeader().getRightBtn1().setBackgroundDrawable(null);
            mCustomRightButtonTitle = null;
            mCustomRightButtonBitmap = null;
            mCustomRightButtonAction = null;

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the time spent paused: paused at T and resumed at T+5000 gives onAppResume(5000).
        mWebView.loadUrl("javascript:try{" +
                "LightJSBridge.onAppResume(" + (System.currentTimeMillis() - mResumePeriod) + ");" +
                "}catch(e){}");

        String title = null;
        // While the error page is showing, the title is read from it rather than from the hidden
        // page.
        if (mErrorPage != null && mErrorPage.getVisibility() == View.VISIBLE) {
            title = mErrorPage.getTitle();
        } else {
            title = mWebView.getTitle();
        }

        if (!isUseCustomTitle && isPage()) {
            if (!isPreLoad()) {
                setTitle(title);
            }
            save2GmuConfig("title", title);
        }
        if (getActivity() instanceof PageBaseActivity) {
            if (!isUseCustomTitle) {
                fetchSubtitle();
            }

            if (getActivity() instanceof PageBaseActivity) {
                // onPageAppear is skipped when the host activity reports isStartedActivity().
                if (!((PageBaseActivity) getActivity()).isStartedActivity()) {
                    notityPageAppear();
                }
            }
        }

        // The back button shows when the web history or the page manager can go back.
        if ((mWebView != null && mWebView.canGoBack()) || HybridCore.getInstance().getPageManager().canGoBack()) {
            if (getHeader() != null) {
                getHeader().getBackBtn().setVisibility(View.VISIBLE);
            }
        } else {
            getHeader().getBackBtn().setVisibility(View.GONE);
            getHeader().getBackBtn().requestLayout();
        }
        if (observeScreenShot) {
            ScreenShotListenManager.getInstance().registerScreeShotListening(onScreenShotListener);
        }

        // A pending jump is handled here only when no load is in progress; otherwise
        // onPageFinished delivers it. The key name is stored under "urlSchemeKey" in the "gmu"
        // preferences and its value under that name. Both are removed right after the call is
        // scheduled for 1000 ms later, so a jump is sent once.
        if (!mIsLoading) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                final SharedPreferences prefs = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
                String urlSchemeKey = prefs.getString("urlSchemeKey", "");
                if (!TextUtils.isEmpty(urlSchemeKey)) {
                    final JSONObject jsonob = new JSONObject();
                    try {
                        jsonob.put(urlSchemeKey, prefs.getString(urlSchemeKey, ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String js = "try{LightJSBridge.onAppJump(" + jsonob.toString() + ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= 19) {
                                mWebView.evaluateJavascript(js, null);
                            } else {
                                mWebView.loadUrl("javascript:" + js);
                            }
                        }
                    }, 1000);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("urlSchemeKey");
                    editor.remove(urlSchemeKey);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumePeriod = System.currentTimeMillis();
        try {
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("noWebCache") && "true".equals(mGmuConfig.getInputParams().getString("noWebCache"))) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    // Moves back by size minus one: with 4 history entries and the current one
                    // last, goBackOrForward(-3) lands on the first.
                    int historyCount = mWebView.copyWebBackForwardList().getSize();
                    mWebView.goBackOrForward(-(historyCount - 1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onPageDisappear is sent only for a page that is not hidden and whose activity is not
        // marked as started.
        if (getActivity() instanceof PageBaseActivity) {
            if (!HybridCore.getInstance().getPageManager().isHiddenPage(this)) {
                if (getActivity() instanceof PageBaseActivity) {
                    if (!((PageBaseActivity) getActivity()).isStartedActivity()) {
                        mWebView.loadUrl("javascript:try{LightJSBridge.onPageDisappear();}catch(e){}");
                    }
                }
            }
        }

        if (observeScreenShot) {
            ScreenShotListenManager.getInstance().unRegisterScreenShotListening(onScreenShotListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }


    private void notityPageAppear() {
        mWebView.loadUrl("javascript:try{LightJSBridge.onPageAppear();}catch(e){}");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HybridCore.getInstance().removeAppStateCallBacks(mAppStateCallback);
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
        if (mPluginCallback != null) {
            mPluginCallback = null;
        }
    }


    /**
     * Cookie string passed to startDownLoadFIile by the download listener.
     */
    private String cookieStr;
    /**
     * Static, so one callback serves every instance; setPluginCallback replaces it and onDestroy
     * of any instance clears it.
     */
    private static IPluginCallback mPluginCallback;

    /**
     * Client for the main web view. It runs the indicator, loading state, bridge injection, error
     * page, local resources and link routing.
     */
    private class LightWebClient extends LightWebViewClient {
        @Override
        public void onPageStarted(IWebviewInterface view, String url, Bitmap favicon) {
            LogUtils.d("WebGmuActivity", "onPageStarted ms: " + System.currentTimeMillis());
            super.onPageStarted(view, url, favicon);
            processPageStartedAnimation();

            // Offline only: a one-shot Timer removes the indicator after timeout ms if it is still
            // up. The Timer runs on its own thread, so removal is posted to the main looper.
            if (!NetworkManager.getInstance().isNetworkConnected()) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (addploadFlag) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                }, timeout);
            }
            synchronized (this) {
                if (pageLoadListener != null) {
                    pageLoadListener.onLoading(true);
                }
                mIsLoading = true;
            }
            if (mCurNewUrl == null) {
                mCurNewUrl = mUrl;
            } else if (mCurNewUrl != null && !mCurNewUrl.equals(url)) {
                recoverBackgroundColor();
                recoverPulldonwRfreshSwitch();
                mCurNewUrl = url;
            }
        }

        @Override
        public void onPageFinished(IWebviewInterface view, String url) {
            LogUtils.d("WebGmuActivity", "onPageFinished ms: " + System.currentTimeMillis());
            super.onPageFinished(view, url);

            //单页面
            if (url.contains("#")) {
                onMessage("onSinglePageFinished", url);
            }

            if (mGmuConfig != null) {
                //加载window.LightJSBridge相关代码
                JSONObject config = mGmuConfig.getConfig();
                // Injection happens when a config exists, unless injectHybridJs is present and
                // false; a missing key means inject.
                if (config != null && !(config.has("injectHybridJs") && !config.optBoolean("injectHybridJs"))) {
                    // The bridge script returns early if window.LightJSBridge already exists, so
                    // repeat finishes keep pending callbacks. call stores each callback under ids
                    // "hsbcb_1", "hsbcb_2" and so on and calls hsbridge.exec. callSync parses the
                    // result of hsbridge.execSync. callbackFromNative deletes a callback unless
                    // keepalive is passed. pageShouldBack answers "true". The script ends by
                    // dispatching a DOM "deviceready" event.
                    String js = "(function(){" + "var url=window.location.href;" + "if(window.LightJSBridge){" + "console.log(\"hsbridge,has loaded hsbridge.js!\"+url);" + "return" + "}else{" + "console.log(\"hsbridge,first load hsbridge.js!\"+url)" + "}" + "window.LightJSBridge={" + "call:call," + "callSync:callSync," + "callbackFromNative:callbackFromNative," + "pageShouldBack:pageShouldBack," + "setPulldownRefreshBGColor:setPulldownRefreshBGColor," + "switchPulldownRefresh:switchPulldownRefresh," + "reloadCurrentPage:reloadCurrentPage" + "};" + "var callbacks={};" + "var uniqueId=1;" + "function call(action,param,callback){" + "var callbackId=\"hsbcb_\"+(uniqueId++);" + "callbacks[callbackId]=callback;" + "hsbridge.exec(url,action,callbackId,JSON.stringify(param))" + "}" + "function callSync(action,param){" + "var data=hsbridge.execSync(url,action,JSON.stringify(param));" + "var result=JSON.parse(data);" + "return result" + "}" + "function callbackFromNative(callbackid,result,keepalive){" + "if(callbackid){" + "var callback=callbacks[callbackid];" + "if(!callback){" + "return" + "}" + "callback(result);" + "if(!keepalive){" + "delete callbacks[callbackid]" + "}" + "}" + "}" + "function pageShouldBack(){" + "return\"true\"" + "}" + "function setPulldownRefreshBGColor(color){" + "try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}" + "}" + "function switchPulldownRefresh(on){" + "try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}" + "}" + "function reloadCurrentPage(){" + "try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}" + "}" + "function sendDeviceReadyEvent(){" + "var event=document.createEvent(\"Events\");" + "event.initEvent(\"deviceready\",false,false);" + "document.dispatchEvent(event)" + "}" + "sendDeviceReadyEvent()" + "})();";
                    if (Build.VERSION.SDK_INT >= 19) {
                        view.evaluateJavascript(js, null);
                    } else {
                        view.loadUrl("javascript:" + js);
                    }
                    //如果需要在页面使用console信息，需加载console.js
                    if (config.has("enableConsole") && config.optBoolean("enableConsole")) {
                        if (Build.VERSION.SDK_INT >= 19) {
                            view.evaluateJavascript(JSFileConstants.Console, null);
                        } else {
                            view.loadUrl("javascript:" + JSFileConstants.Console);
                        }
                    }
                }
            }

            Intent intent = new Intent("LIGHTVIEV_PREVIEW_COMPLETE");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            processPageFinishedAnimation();

            synchronized (this) {
                if (pageLoadListener != null) {
                    pageLoadListener.onLoading(false);
                }
                mIsLoading = false;
            }

            mXPullRefreshView.stopRefresh();
            mXPullRefreshView.stopLoadMore();

            // A final local copy so the delayed runnable below can capture the web view.
            final IWebviewInterface mWebView = WebGmuActivity.this.mWebView;
            String title = mWebView.getTitle();
            if (!isUseCustomTitle) {
                // The title is skipped when the URL contains it, as when the engine reports the
                // URL itself as the title.
                if (mWebView.getUrl() != null && !TextUtils.isEmpty(title) && !mWebView.getUrl().contains(title)) {
                    if (!isUseCustomTitle && isPage()) {
                        if (!isPreLoad()) {
                            setTitle(title);
                        }
                        save2GmuConfig("title", title);
                    }
                }
                fetchSubtitle();
            }


            if (getActivity() != null && !getActivity().isFinishing()) {
                final SharedPreferences prefs = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
                String urlSchemeKey = prefs.getString("urlSchemeKey", "");
                if (!TextUtils.isEmpty(urlSchemeKey)) {
                    final JSONObject jsonob = new JSONObject();
                    try {
                        jsonob.put(urlSchemeKey, prefs.getString(urlSchemeKey, ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Here the pending jump is cleared from preferences before the call is
                    // scheduled, 1000 ms later.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("urlSchemeKey");
                    editor.remove(urlSchemeKey);
                    editor.apply();
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String js = "try{LightJSBridge.onAppJump(" + jsonob.toString() + ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= 19) {
                                mWebView.evaluateJavascript(js, null);
                            } else {
                                mWebView.loadUrl("javascript:" + js);
                            }
                        }
                    }, 1000);
                }
            }
        }

        @Override
        public void onReceivedError(IWebviewInterface view, IWebResourceRequest request, IWebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                showErrorPage();
            }
        }

        @Override
        public void onReceivedError(IWebviewInterface view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.d("dfy", "onReceivedError failingUrl= " + failingUrl );
            if (Build.VERSION.SDK_INT >= 23) {
                return;
            }
            showErrorPage();
        }

        @Override
        public IWebViewClient.WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, IWebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public IWebViewClient.WebResourceResponseData shouldInterceptRequest(final IWebviewInterface view, String url) {
            // URLs starting with LightResource or lightresource are served from the local file
            // given by GmuUtils.getLightResourceFilePath. The MIME type comes from the URL
            // extension and the encoding is UTF-8. A missing file falls through to the default
            // handling.
            if (url.startsWith("LightResource") || url.startsWith("lightresource")) {
                try {
                    String filePath = GmuUtils.getLightResourceFilePath(url);

                    File file = new File(filePath);
                    if (file.exists()) {
                        InputStream inputStream = new FileInputStream(file);
                        IWebViewClient.WebResourceResponseData responseData = new IWebViewClient.WebResourceResponseData(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", inputStream);
                        return responseData;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
            if (url != null) {
                Uri uri = Uri.parse(url);
                if (url.startsWith("gmu://")) {
                    GmuManager.getInstance().openGmu(getActivity(), url);
                    return true;
                }
                if (uri != null && uri.getPath() != null) {
                    String filePath = uri.getPath();
                    if (FileTool.isSupportFile(filePath) || filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".jpeg") || filePath.toLowerCase().endsWith(".png") || filePath.toLowerCase().endsWith(".gif")) {
                        if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment) {
                            processPageStartedAnimation();
                            ((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).donwloadFile(url);
                        }
                        return true;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(IWebviewInterface view, ISslErrorHandler handler, ISslError error) {
            String pkName = getActivity().getPackageName();
            PackageManager packageManager = getActivity().getPackageManager();
            boolean isDebug = false;
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
                isDebug = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                if (isDebug) {
                    LogUtils.e("WebGmuActivity", "onReceivedSslError");
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            } catch (PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(view, handler, error);
            }

        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void showErrorPage() {
            LogUtils.d("WebGmuActivity", "onReceivedError");
            if (mErrorPage == null) {
                if (getActivity() != null) {
                    mErrorPage = new WebView(getActivity());
                    mErrorPage.setVisibility(View.VISIBLE);
                    // Integer.MIN_VALUE is the value getStyleColor returns for an unset colour. If
                    // that applies and no main config exists, no background is set.
                    if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
                        mErrorPage.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
                    } else {
                        GmuConfig config = GmuManager.getInstance().getMainGmuConfig();
                        if (config != null) {
                            int color = config.getStyleColor("content", "backgroundColor");
                            if (color != Integer.MIN_VALUE) {
                                mErrorPage.setBackgroundColor(color);
                            } else {
                                mErrorPage.setBackgroundColor(Color.WHITE);
                            }
                        }
                    }
                    mErrorPage.setLayoutParams(new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    WebSettings settings = mErrorPage.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    settings.setDomStorageEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    settings.setTextZoom(100);
                    settings.setSupportZoom(true);
                    mErrorPage.setWebViewClient(new MyErrorPageWebViewClient());
                    mErrorPage.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                            if (!isUseCustomTitle && isPage()) {
                                if (!isPreLoad()) {
                                    setTitle(title);
                                }
                                save2GmuConfig("title", title);
                            }
                        }

                    });
                    mContainerLayout.addView(mErrorPage);
                    mXPullRefreshView.stopRefresh();
                    mXPullRefreshView.stopLoadMore();

                    synchronized (this) {
                        if (pageLoadListener != null) {
                            pageLoadListener.onLoading(false);
                        }
                        mIsLoading = false;
                    }
                    try {
                        // The first failing URL is kept; onRefresh retries it, and it is the base
                        // URL for the error HTML.
                        if (mFailingUrl == null) {
                            mFailingUrl = mWebView.getUrl();
                        }
                        String path = AppConfig.QII_LOCAL_PATH + "error.html";
                        File file = new File(path);
                        if (file.exists()) {
                            String filePath = AppConfig.QII_LOCAL_PATH + "error.html";
                            InputStream is = new FileInputStream(filePath);
                            // Reads the whole file at once, taking available() as its size for
                            // this local file.
                            int size = is.available();
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            String result = EncodingUtils.getString(buffer, "UTF-8");
                            if (result != null && result.length() > 0) {
                                int len = result.length();
                                // The bridge goes in right before the last "</html>". A file
                                // without that tag gives index -1, substring throws, and the catch
                                // leaves the error view without content.
                                int index = result.lastIndexOf("</html>");
                                // Leaner bridge than the main page's: it has no callSync, and
                                // callbacks are never deleted after they run.
                                String headJs = "<script>(function(){"
                                        + "var url=window.location.href;"
                                        + "if(window.LightJSBridge){"
                                        + "console.log(\"hsbridge,has loaded hsbridge.js!\"+url);"
                                        + "return"
                                        + "}else{"
                                        + "console.log(\"hsbridge,first load hsbridge.js!\"+url)"
                                        + "}"
                                        + "window.LightJSBridge={"
                                        + "call:call,"
                                        + "callbackFromNative:callbackFromNative,"
                                        + "pageShouldBack:pageShouldBack,"
                                        + "setPulldownRefreshBGColor:setPulldownRefreshBGColor,"
                                        + "switchPulldownRefresh:switchPulldownRefresh,"
                                        + "reloadCurrentPage:reloadCurrentPage"
                                        + "};"
                                        + "var callbacks={};"
                                        + "var uniqueId=1;"
                                        + "function call(action,param,callback){"
                                        + "var callbackId=\"hsbcb_\"+(uniqueId++);"
                                        + "callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))"
                                        + "}"
                                        + "function callbackFromNative(callbackid,result){"
                                        + "if(callbackid){"
                                        + "var callback=callbacks[callbackid];"
                                        + "if(!callback){"
                                        + "return"
                                        + "}"
                                        + "callback(result)"
                                        + "}"
                                        + "}"
                                        + "function pageShouldBack(){"
                                        + "return\"true\""
                                        + "}"
                                        + "function setPulldownRefreshBGColor(color){"
                                        + "try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}"
                                        + "}"
                                        + "function switchPulldownRefresh(on){"
                                        + "try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}"
                                        + "}"
                                        + "function reloadCurrentPage(){"
                                        + "try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}"
                                        + "}"
                                        + "function sendDeviceReadyEvent(){"
                                        + "var event=document.createEvent(\"Events\");"
                                        + "event.initEvent(\"deviceready\",false,false);"
                                        + "document.dispatchEvent(event)"
                                        + "}"
                                        + "sendDeviceReadyEvent()"
                                        + "})();</script>";
                                result = result.substring(0, index) + headJs + result.substring(index, len);
                            }
                            myWebViewClient.clearHistory();
                            // The failing URL is both the base and the history URL, so relative
                            // links and the page origin match the page that failed.
                            mErrorPage.loadDataWithBaseURL(mFailingUrl, result, "text/html", "UTF-8", mFailingUrl);
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This object exposes only reloadCurrentPage, so the error page's script can
                    // ask for a reload and nothing else.
                    mErrorPage.addJavascriptInterface(new Object() {
                        @JavascriptInterface
                        public void reloadCurrentPage() {
                            reloadH5();
                        }
                    }, "callnativemethod");
                }
            } else {
                mErrorPage.setVisibility(View.VISIBLE);
            }
        }
    }

    private class MyErrorPageWebViewClient extends WebViewClient {
        /**
         * Client for the error WebView. Page start shows the indicator, turns pull refresh off and
         * starts the offline timer. Page finish injects the scripts named in mJsToInject and
         * optionally a remote script.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            processPageStartedAnimation();

            mXPullRefreshView.setPullRefreshEnable(false);

            if (!NetworkManager.getInstance().isNetworkConnected()) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (addploadFlag) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                }, timeout);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            processPageFinishedAnimation();
            try {
                JSONObject config = mGmuConfig.getConfig();
                // Injects unless injectHybridJs is present and false; a null config also injects.
                // When console.js is skipped because enableConsole is off, an empty script is
                // evaluated for it.
                if (config == null || !mGmuConfig.getConfig().has("injectHybridJs") || mGmuConfig.getConfig().getBoolean("injectHybridJs")) {
                    for (int i = 0; i < mJsToInject.length; i++) {
                        String js = "";
                        if (mJsToInject[i].equals("console.js") && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                            js = JSFileConstants.Console;
                        } else if (mJsToInject[i].equals("hsbridge.js")) {
                            js = "(function(){" + "var url=window.location.href;" + "if(window.LightJSBridge){" + "console.log(\"hsbridge,has loaded hsbridge.js!\"+url);" + "return" + "}else{" + "console.log(\"hsbridge,first load hsbridge.js!\"+url)" + "}" + "window.LightJSBridge={" + "call:call," + "callSync:callSync," + "callbackFromNative:callbackFromNative," + "pageShouldBack:pageShouldBack," + "setPulldownRefreshBGColor:setPulldownRefreshBGColor," + "switchPulldownRefresh:switchPulldownRefresh," + "reloadCurrentPage:reloadCurrentPage" + "};" + "var callbacks={};" + "var uniqueId=1;" + "function call(action,param,callback){" + "var callbackId=\"hsbcb_\"+(uniqueId++);" + "callbacks[callbackId]=callback;" + "hsbridge.exec(url,action,callbackId,JSON.stringify(param))" + "}" + "function callSync(action,param){" + "var data=hsbridge.execSync(url,action,JSON.stringify(param));" + "var result=JSON.parse(data);" + "return result" + "}" + "function callbackFromNative(callbackid,result,keepalive){" + "if(callbackid){" + "var callback=callbacks[callbackid];" + "if(!callback){" + "return" + "}" + "callback(result);" + "if(!keepalive){" + "delete callbacks[callbackid]" + "}" + "}" + "}" + "function pageShouldBack(){" + "return\"true\"" + "}" + "function setPulldownRefreshBGColor(color){" + "try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}" + "}" + "function switchPulldownRefresh(on){" + "try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}" + "}" + "function reloadCurrentPage(){" + "try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}" + "}" + "function sendDeviceReadyEvent(){" + "var event=document.createEvent(\"Events\");" + "event.initEvent(\"deviceready\",false,false);" + "document.dispatchEvent(event)" + "}" + "sendDeviceReadyEvent()" + "})();";
                        }
                        if (Build.VERSION.SDK_INT >= 19) {
                            mErrorPage.evaluateJavascript(js, null);
                        } else {
                            mErrorPage.loadUrl("javascript:" + js);
                        }
                    }
                }


                JSONObject gmuConfig = mGmuConfig.getConfig();
                // A remote script is appended only when the input parameters contain
                // "append_script" and enableInjectRemoteScript is missing or true. Its src is the
                // parameter value.
                boolean appendScript = (gmuConfig == null || !gmuConfig.has("enableInjectRemoteScript")||gmuConfig.getBoolean("enableInjectRemoteScript")) && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("append_script");
                String js = "var newscript = document.createElement(\"script\");";
                if(appendScript){
                    js = js + "newscript.src=\"" + mGmuConfig.getInputParams().optString("append_script")  + "\";";
                    js = js + "document.body.appendChild(newscript);";
                    if (Build.VERSION.SDK_INT >= 19) {
                        mErrorPage.evaluateJavascript(js, null);
                    } else {
                        mErrorPage.loadUrl("javascript:" + js);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }


    private class MyWebViewDownLoadListener implements IWebDownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogUtils.d("dfy", "url = " + url);
            if (url.startsWith("http")) {
                setDownLoadFinishListener(new DownLoadFinishListener() {
                    @Override
                    public void downLoadFinish() {
                        processPageFinishedAnimation();
                    }
                });
                try {
                    if (!TextUtils.isEmpty(contentDisposition)) {
                        // The file name comes from the decoded Content-Disposition. For
                        // filename="report.pdf" the text after the last "=", without quotes, gives
                        // report.pdf. For filename*=UTF-8''a.pdf, splitting on "'" gives
                        // ["filename*=UTF-8", "", "a.pdf"] and index 2 is a.pdf.
                        contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
                        String[] s = contentDisposition.split(";");
                        for (int i = 0, len = s.length; i < len; i++) {
                            if (s[i].contains("filename")) {
                                //获取filename
                                if (s[i].contains("*=")) {
                                    contentDisposition = s[i].split("'")[2];
                                } else {
                                    contentDisposition = s[i].substring(s[i].lastIndexOf("=") + 1).replace("\"", "");
                                }
                            }
                        }
                    }
                    Uri uri = Uri.parse(url);
                    // Without a disposition the name is the last segment of the URL path;
                    // otherwise only the part after the last "/" of the disposition name is kept.
                    String fileName = TextUtils.isEmpty(contentDisposition) ? uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length()) : contentDisposition.substring(contentDisposition.lastIndexOf("/") + 1, contentDisposition.length());
                    startDownLoadFIile(cookieStr, url, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    processPageFinishedAnimation();
                    Toast toast = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                Toast toast = Toast.makeText(getActivity(), "暂不支持本地预览......",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }

    @Override
    public IWebviewInterface getWebView() {
        return mWebView;
    }

    @Override
    public Map<String, String> outputParams() {
        Map<String, String> params = new HashMap<>();
        String url = getWebView().getUrl();
        String[] requestParamsArr = url.split("\\?");
        if (requestParamsArr.length > 1) {
            String[] requestParams = requestParamsArr[1].split("&");
            for (String s : requestParams) {
                String[] params_tmp = s.split("=");
                if (params_tmp.length > 1) {
                    params.put(params_tmp[0], URLDecoder.decode(params_tmp[1]));
                } else {
                    params.put(params_tmp[0], "");
                }
            }
        }
        return params;
    }

    public void setPageLoadingListener(OnPageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    /**
     * Sends foreground events with the milliseconds since the last pause, and background events,
     * to page script. Registered in onSetContentView and removed in onDestroy.
     */
    private HybridCore.IAppStateCallback mAppStateCallback = new HybridCore.IAppStateCallback() {
        @Override
        public void onActivated() {
            if (null != mWebView) {
                mWebView.loadUrl("javascript:try{ LightJSBridge.AppWillEnterForeground(" + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");
            }
        }

        @Override
        public void onDeactivated() {
            if (null != mWebView) {
                mWebView.loadUrl("javascript:try{LightJSBridge.AppDidEnterBackground();}catch(e){}");
            }
        }
    };

    private void setAPPStateListener() {
        HybridCore.getInstance().registerAppStateCallbacks(mAppStateCallback);
    }

    /**
     * Static setter; the callback it sets is shared by every instance and is used by onJsAlert.
     */
    public static void setPluginCallback(IPluginCallback mPluginCallback) {
        WebGmuActivity.mPluginCallback = mPluginCallback;
    }

    private void openImageChooserActivity() {
        // Opens a chooser for any openable content type; the result comes back with
        // FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    private String prurl() {
        // Returns mUrl when it is set. Otherwise it builds the URL from the input "startPage" and
        // the page config, registers the input display adapter and stores the URL in mUrl. Returns
        // null with no input parameters or when composing fails.
        String url = "";
        if (!TextUtils.isEmpty(mUrl)) {
            url = mUrl;
        } else {
            if (mInputParam == null) {
                return null;
            }

            url = mInputParam.optString("startPage");
            url = mWebView.composeUrl(url, mGmuConfig);
            if (url != null) {
                registerInputDisplayAdapter();
                mUrl = url;
            } else {
                return null;
            }
        }
        return url;
    }

    //刷新H5页面
    protected void reloadH5(){
        // Runs on the UI thread. It hides and drops the error page, so the next error builds a
        // fresh one, and clears history. A start page under an offline virtual domain is resolved
        // again through loadUrl; any other page reloads mUrl and then forces a script reload.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorPage != null) {
                    mErrorPage.setVisibility(View.GONE);
                }
                mErrorPage = null;
                myWebViewClient.clearHistory();
                if(!TextUtils.isEmpty(GmuOfflinePackManager.getInstance().getVirtualDomain(mInputParam.optString("startPage")))){
                    loadUrl(prurl());
                }else {
                    mUrl = prurl();
                    loadUrl(mUrl);
                    mWebView.loadUrl("javascript:window.location.reload( true )");
                }
            }
        });
    }
}
