package com.wellebex.webgmu;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.EventBean;
import com.wellebex.gmubase.manager.EventChannelManager;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuKeys;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.manager.SafeResourceLoader;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.ResourceReCoverUtil;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.webview.IConsoleMessage;
import com.wellebex.gmubase.webview.IJsResult;
import com.wellebex.gmubase.webview.ISslError;
import com.wellebex.gmubase.webview.ISslErrorHandler;
import com.wellebex.gmubase.webview.IWebDownloadListener;
import com.wellebex.gmubase.webview.IWebResourceError;
import com.wellebex.gmubase.webview.IWebResourceRequest;
import com.wellebex.gmubase.webview.IWebResourceResponse;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.ValueCallback;
import com.wellebex.gmubase.webview.chromeclient.IWebChromeClient;
import com.wellebex.gmubase.webview.client.IWebViewClient;
import com.wellebex.gmubase.webview.manager.GmuCookieFactory;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GmuGifView;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.LightWebChromeClient;
import com.wellebex.gmubase.widget.LightWebView;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.JSFileConstants;
import com.wellebex.update.GmuOfflinePackManager;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {
    // javascript api结果返回接口
    private static IPluginCallback mPluginCallback = null;
    /**
     * Passed as the cookie argument to startDownLoadFIile whenever the download listener starts an
     * http download.
     */
    private String cookieStr;
    //控制H5加载动画的imageView
    private View gifimageView;
    /**
     * Stream id of the offline package this page was last recorded as entering. While it is empty,
     * recordOfflineUrl calls recordOfflinePageIn; once it is set, later loads only call
     * updateOfflineUsedUrl. onDestroy reports it through recordOfflinePageOut.
     */
    private String hasRecordPageInOfflineId;
    private String mAcceptType;
    /**
     * URL of the last navigation seen by LightWebClient.onPageStarted; it is used to detect that a
     * new page has started so the pull-refresh colour and switch that the old page changed can be
     * put back.
     */
    private String mCurNewUrl;
    /**
     * Fields without the 2 suffix belong to the first left or right header slot and those with it
     * to the second slot. addLeftButton and addRightButton fill them, and the click handlers use a
     * stored action before falling back to the clicked view's tag.
     */
    private String mCustomLeftButtonAction;
    private String mCustomLeftButtonAction2;
    private Bitmap mCustomLeftButtonBitmap;
    private Bitmap mCustomLeftButtonBitmap2;
    private String mCustomLeftButtonTitle;
    private String mCustomLeftButtonTitle2;
    private String mCustomRightButtonAction;
    private String mCustomRightButtonAction2;
    private Bitmap mCustomRightButtonBitmap;
    private Bitmap mCustomRightButtonBitmap2;
    private String mCustomRightButtonTitle;
    private String mCustomRightButtonTitle2;
    /**
     * Set only after a page successfully changed the pull-refresh background, so that
     * recoverBackgroundColor resets it to transparent only when there is something to undo.
     */
    private boolean mIsModifyPullBackgroundColor;
    /**
     * Set whenever page script switched pull-to-refresh on or off, so that
     * recoverPulldonwRfreshSwitch restores mPullRefreshEnabled only after such a change.
     */
    private boolean mIsModifyPullSwitch;
    // 进度条颜色
    private int mProgressBarColor;
    /**
     * Four red-dot slots indexed by the header buttons: 0 is right button 1, 1 is right button 2,
     * 2 is left button 1 and 3 is left button 2, matching the indexes passed to RedPointerManager
     * in the add and remove methods.
     */
    private BadgeRedView[] mRedPointView;
    /**
     * Created in onInitPage; onVisible, addLeftButton, addRightButton and the remove methods call
     * it without a null check, so they depend on onInitPage having run first.
     */
    private RedPointerManager mRedPointerManager;
    /**
     * Told onLoading(true) when a load starts and onLoading(false) when it finishes or the page
     * exits; each notification is paired with a change to mIsLoading inside a synchronized block.
     */
    private OnPageLoadListener pageLoadListener;
    /**
     * True while a loading animation view is attached; it stops processPageStartedAnimation from
     * adding a second view and lets the offline timers check whether the animation still needs
     * removing.
     */
    private Boolean addploadFlag = false;
    /**
     * Lets deviceready fire onPageAppear only the first time it is called for this fragment.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Ensures the scheme extras from AppConfig are delivered to the scheme callbacks at most once
     * per fragment instance, even though schemeCallback runs on every onVisible and
     * onPageFinished.
     */
    private Boolean schemeflag = false;
    //折叠屏标识符
    private boolean mFlodingScreenFlag = false;
    /**
     * Wall-clock time in milliseconds of the last onPause. onResume and the app-activated callback
     * send the difference to the page; before the first pause it is 0, so that difference is the
     * current epoch time.
     */
    private long mResumePeriod = 0L;
    /**
     * Delay in milliseconds after which, while the network is down, the timers started in
     * onPageStarted remove a loading animation that is still showing.
     */
    private int timeout = 1200;
    /**
     * When true, the next JavaScript alert is logged to the web console store and sent through
     * mPluginCallback, after which onJsAlert sets it back to false.
     */
    private Boolean flagAlert = false;
    // 截屏，开启观察者模式
    private Boolean observeScreenShot = false;
    private ScreenShotListenManager mScreenShotListenManager = null;
    // web client
    private LightWebClient myWebViewClient = new LightWebClient();
    /**
     * Makes the first onPageFinished of this fragment fire onPageAppear once; later page finishes
     * skip it.
     */
    private boolean isloadViewAppear = true;
    /**
     * Set by onBackButtonClicked when the user goes back inside the web view while the error page
     * is shown, so that the next onPageFinished hides the error page for the restored history
     * entry.
     */
    private boolean shouldDismissErrorPageOnPageFinish = false;
    private ProgressBar mProgressBar = null;
    /** 判断是否可以显示进度条 */
    //是否显示进度条
    private boolean showProgressBar = false;
    /**
     * Set after a fallback or local-maximum-version URL is loaded; doUpdateVisitedHistory clears
     * the web view history once that URL is committed, so going back does not return to the page
     * that failed.
     */
    private boolean isNeedClear = false;
    /**
     * Set when full-screen video forces an orientation change, so that the configuration change it
     * causes does not reload the page in onConfigurationChanged.
     */
    private boolean videoFullScreenAction = false;

    /**
     * Registered in registEventBroadCast for the EVENTCHANNEL_EMIT and EVENTCHANNEL_OFF actions;
     * it forwards the action, the event name and the JSON result string to dispatchEvents on the
     * thread that delivers local broadcasts.
     */
    public BroadcastReceiver eventChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getStringExtra("eventName");
            String result = intent.getStringExtra("result");
            dispatchEvents(intent.getAction(), eventName, result);
        }
    };

    /**
     * Installed on the hosting activity by onVisible. Before a tab switch it tells the page the
     * target index and always returns false. When the switch was requested through the JS API, the
     * marker in AppConfig is cleared and the change script is not sent; otherwise onTabBarChange
     * is always sent. Example: a normal tap on tab 2 with a non-jutting extra runs
     * LightJSBridge.onTabBarChange({"index":2}) only.
     */
    FragmentGroup.ITabBarCallback mTabBarCallback = new FragmentGroup.ITabBarCallback() {
        @Override
        public boolean beforeTabChange(int index, int extra) {
            if (mRealWebView != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("index", index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String changeJs = "LightJSBridge.onTabBarChange(" + object.toString() + ");";
                String clickJs = "LightJSBridge.onTabBarClick(" + object.toString() + ");";
                // 只有标记值为 -20121104 时才保留点击回调；非 JSAPI 切换时再追加切换回调
                if (!TextUtils.isEmpty(AppConfig.getConfig("switchTabByJSAPI"))) {
                    AppConfig.setConfig("switchTabByJSAPI", "");
                    if (extra != GmuKeys.KEY_JUTTINGBUTTON) {
                        clickJs = "";
                    }
                } else {
                    if (extra != GmuKeys.KEY_JUTTINGBUTTON) {
                        clickJs = "";
                    }
                    clickJs = clickJs + changeJs;
                }
                if (!TextUtils.isEmpty(clickJs)) {
                    String js = "javascript:try{" + clickJs + "}catch(e){}";
                    // The same string, including its javascript: prefix, goes to both paths;
                    // inside evaluateJavascript that prefix parses as a statement label, so the
                    // try block still runs.
                    if (Build.VERSION.SDK_INT >= 19) {
                        mRealWebView.evaluateJavascript(js, null);
                    } else {
                        mRealWebView.loadUrl(js);
                    }
                }
            }
            return false;
        }

        @Override
        public void afterTabChanged(FragmentGroup group) {
        }
    };

    // 获取系统截图之后，该用的接口回调处理
    /**
     * 截屏监听器
     */
    private final ScreenShotListenManager.DefaultOnScreenShotListener onScreenShotListener = new ScreenShotListenManager.DefaultOnScreenShotListener() {
        @Override
        public void onShotImageData(String imageData) {
            final JSONObject data = new JSONObject();
            try {
                data.put("screenShot", imageData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mRealWebView != null) {
                mRealWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRealWebView.loadUrl("javascript:try{LightJSBridge.onScreenShot("
                                + data.toString() + ");}catch(e){}");
                    }
                });
            }
        }
    };

    /**
     * Scripts injected into the error page by MyErrorPageWebViewClient in this order, so the
     * bridge is defined before the console script runs.
     */
    String[] mJsToInject = new String[]{"hsbridge.js", "console.js"};

    //APP生命周期
    private HybridCore.IAppStateCallback mAppStateCallback = new HybridCore.IAppStateCallback() {
        @Override
        public void onActivated() {
            if (mRealWebView != null) {
                mRealWebView.loadUrl("javascript:try{ LightJSBridge.AppWillEnterForeground("
                        + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");
            }
        }

        @Override
        public void onDeactivated() {
            if (mRealWebView != null) {
                mRealWebView.loadUrl("javascript:try{LightJSBridge.AppDidEnterBackground();}catch(e){}");
            }
        }
    };

    /**
     * Stores the callback in the static field, so it replaces the value used by every instance
     * until the next call or until any instance is destroyed.
     */
    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * @return true：WebView 已滚动到顶部或不可见
     */
    @Override
    public Boolean computeScrollVerticalDistance() {
        // canScrollVertically(-1) is false once the content cannot scroll further up, so the
        // result is true at the top of the page or whenever the web view is not VISIBLE.
        return !mRealWebView.canScrollVertically(-1) || (mRealWebView.getVisibility() != View.VISIBLE);
    }

    /**
     * The base class creates mRealWebView, so everything after the super call may use it. For the
     * progress bar, its colour and the cache mode, input parameters override the page config,
     * which overrides the defaults. The chrome client is created only after showProgressBar and
     * mProgressBarColor are resolved because its constructor copies both values.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        if(mGmuConfig != null && mGmuConfig.getConfig() != null){
            showProgressBar = mGmuConfig.getConfig().optBoolean("showProgressBar");
        }
        if(mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("showProgressBar")){
            // has() is checked first so that an input parameter explicitly set to false can switch
            // off a progress bar enabled in the config.
            showProgressBar = mGmuConfig.getInputParams().optBoolean("showProgressBar");
        }
        if(mGmuConfig != null && mGmuConfig.getStyleColor("progressBarColor") != Integer.MIN_VALUE){
            mProgressBarColor = mGmuConfig.getStyleColor("progressBarColor",Color.parseColor("#3F8EF0"));
        }else{
            mProgressBarColor = Color.parseColor("#3F8EF0");
        }
        // An input colour string that Color.parseColor rejects, such as a misspelled hex value,
        // throws and falls back to #3F8EF0 instead of keeping the style colour.
        if(mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("progressBarColor")){
            try{
                mProgressBarColor = Color.parseColor(mGmuConfig.getInputParams().optString("progressBarColor", "#3F8EF0"));
            }catch (Exception e){
                mProgressBarColor =  Color.parseColor("#3F8EF0");
            }
        }
        GmuCookieFactory.getInstance().getCookieManager(mRealWebView).setAcceptCookie(true);

        // Four slots: two left and two right header buttons, filled by RedPointerManager once
        // onInitPage registers them.
        mRedPointView = new BadgeRedView[4];
        mRealWebView.setTag(mPageId);
        mRealWebView.setWebChromeClient(new LightChromeClient());
        mRealWebView.setWebViewClient(myWebViewClient);
        mRealWebView.setDownloadListener(new MyWebViewDownLoadListener());
        // Exposes this fragment's @JavascriptInterface methods to page script under the name
        // callnativemethod, which the injected scripts and the back, subtitle and pull-refresh
        // scripts call.
        mRealWebView.addJavascriptInterface(this, "callnativemethod");
        // Cache mode rule: disableWebCache true gives LOAD_NO_CACHE; otherwise LOAD_DEFAULT when
        // the network is connected and LOAD_CACHE_ELSE_NETWORK when it is not. The input-parameter
        // block below applies the same rule again when the key is present, so input wins; for
        // example config true with input false while offline ends in LOAD_CACHE_ELSE_NETWORK.
        if(mGmuConfig != null && mGmuConfig.getConfig() != null){
            if(mGmuConfig.getConfig().optBoolean("disableWebCache", false)){
                mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }else{
                if (NetworkManager.getInstance().isNetworkConnected()) {
                    mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
            observeScreenShot = mGmuConfig.getConfig().optBoolean("observeScreenShot", false);
        }else{
            if (NetworkManager.getInstance().isNetworkConnected()) {
                mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        if(mInputParam != null && mInputParam.has("disableWebCache")){
            if(mInputParam.optBoolean("disableWebCache", false)){
                mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }else{
                if (NetworkManager.getInstance().isNetworkConnected()) {
                    mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mRealWebView.getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
        }

        // Mixed-content mode and third-party cookie acceptance exist only from API 21, so older
        // devices keep the WebView defaults.
        if(Build.VERSION.SDK_INT >= 21){
            mRealWebView.getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            GmuCookieFactory.getInstance().getCookieManager(mRealWebView).setAcceptThirdPartyCookies(mRealWebView,true);
        }
        mRealWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key on ACTION_UP even when there is no header, so the activity
                // does not also handle it; the press is routed through onBackButtonClicked so the
                // page decides whether to go back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {//点击控件后的回退操作
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                    return true;
                }
                return false;
            }
        });

        // The page's own backgroundColor style wins; otherwise the main GMU's content background
        // is used, and when neither is set the web view keeps its default background.
        if(mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
            int webviewBgColor = mGmuConfig.getStyleColor("backgroundColor");
            mRealWebView.setBackgroundColor(webviewBgColor);
        }else{
            GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if(null != gmuConfig) {
                int color = gmuConfig.getStyleColor("content", "backgroundColor");
                if (color != Integer.MIN_VALUE) {
                    mRealWebView.setBackgroundColor(color);
                }
            }
        }
        // Both registrations are undone in onDestroy; without that the receiver and the app-state
        // callback would keep calling into a destroyed fragment.
        setAPPStateListener();
        registEventBroadCast();
        return view;
    }

    @Override
    public void loadUrl(String url) {
        if(!TextUtils.isEmpty(url) && url.startsWith("file://")){
            if(!GmuOfflinePackManager.getInstance().checkLocalFileDirExists(url)){
                loadOfflineResource(url);
            }else{
                loadMUrl(url);
            }
        }else{
            loadOfflineResource(url);
        }
    }
    /**
     * Hides and drops any error page, turns supported document links into downloads, marks the
     * page as loading, then records offline-package use before loading. The recording must come
     * first because recordOfflineUrl may replace mUrl with a fallback address when the package
     * file is missing.
     */
    private void loadMUrl(String url){
        mUrl = url;
        if(mErrorPage != null){
            mErrorPage.setVisibility(View.GONE);
            mErrorPage = null;
        }
        Uri uri = Uri.parse(url);
        // A path that FileTool recognises as a downloadable file is downloaded rather than shown;
        // showProgressBar is cleared first so the loading animation appears while the download
        // runs.
        if(uri != null && uri.getPath() != null && FileTool.isSupportFile(uri.getPath())) {
            showProgressBar = false;
            processPageStartedAnimation();
            donwloadFile(url);
            return;
        } else {
            mUrl = url;
        }
        // Uses the fragment as the monitor, the same one onMessage locks, so the listener
        // notification and the mIsLoading change stay paired.
        synchronized (this) {
            if (pageLoadListener != null) {
                pageLoadListener.onLoading(true);
            }
            mIsLoading = true;
        }
        // A relative URL starting with the stream asset name is turned into an android_asset URL
        // so it loads from the APK's assets.
        if(mUrl.startsWith(GmuUtils.constructAssetName("stream"))){
            mUrl = "file:///android_asset/" + mUrl;
        }
        LogUtils.d("HSLight", "web加载页面地址：" + mUrl);
        // May rewrite mUrl to a fallback address, so the load below must read mUrl afterwards and
        // not the url parameter.
        recordOfflineUrl(mUrl);
        if (mRealWebView instanceof LightWebView) {
            ((LightWebView)mRealWebView).loadUrl(mUrl);
        } else {
            mRealWebView.loadUrl(mUrl);
        }
    }
    /**
     * Keeps the offline package manager's record of which package this page uses. For a local
     * package it checks that the requested file still exists; for a fallback address it records
     * the fallback. In both cases hasRecordPageInOfflineId ends up as the stream id, so the first
     * load records entry and later loads only update the URL in use.
     */
    private void recordOfflineUrl(String url){
        if (GmuOfflinePackManager.getInstance().isLocalOfflinePack(url)){
            GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(url);
            String streamId = gmuStreamPathData.getStreamId();
            File offlineStreamDir = new File(gmuStreamPathData.getOfflinePath());
            File offlineStreamFile = new File(offlineStreamDir,gmuStreamPathData.getStreamRelativeFilePath());

            // When the file is missing and the package needs no safe-check, the whole package
            // folder is deleted so it is not reused, and the page is redirected to the stream's
            // fallback address if that address is a valid fallback URL.
            if (!offlineStreamFile.exists() && !GmuOfflinePackManager.getInstance().needOfflineCheckSafe(url)){//离线包文件缺失，删除离线包文件夹并尝试fallback地址
                LogUtils.d("HSLight", "加载离线包文件["+offlineStreamFile.getAbsolutePath()+"]失败，删除离线包文件夹"+offlineStreamDir.getAbsolutePath());
                GmuUtils.deleteFolder(offlineStreamDir.getAbsolutePath());
                String offlineFallbackPath = GmuOfflinePackManager.getInstance().getOfflineFallbackPath(streamId);
                if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(offlineFallbackPath)){
                    String fallbackPageUrl = offlineFallbackPath.substring(0,offlineFallbackPath.lastIndexOf("/")+1)+url.substring(url.indexOf(gmuStreamPathData.getStreamRelativeFilePath()));
                    LogUtils.d("HSLight", "使用fallback地址加载"+fallbackPageUrl);
                    mUrl = fallbackPageUrl;
                    GmuOfflinePackManager.getInstance().updateOfflineUsedUrl(streamId,offlineFallbackPath);
                    if (TextUtils.isEmpty(hasRecordPageInOfflineId)){
                        GmuOfflinePackManager.getInstance().recordOfflinePageIn(streamId,offlineFallbackPath);
                    }
                }

            }else {
                //已记录过则只更新，否则记录进入离线页面
                if (!TextUtils.isEmpty(hasRecordPageInOfflineId)){
                    GmuOfflinePackManager.getInstance().updateOfflineUsedUrl(streamId,gmuStreamPathData.getOfflinePath());
                }else {
                    GmuOfflinePackManager.getInstance().recordOfflinePageIn(streamId,gmuStreamPathData.getOfflinePath());
                }
            }
            hasRecordPageInOfflineId = streamId;

        }else if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(url)){
            GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamFallbackPathData(url);
            if (!TextUtils.isEmpty(hasRecordPageInOfflineId)){
                GmuOfflinePackManager.getInstance().updateOfflineUsedUrl(gmuStreamPathData.getStreamId(),gmuStreamPathData.getOfflinePath());
            }else {
                GmuOfflinePackManager.getInstance().recordOfflinePageIn(gmuStreamPathData.getStreamId(),gmuStreamPathData.getOfflinePath());
            }
            hasRecordPageInOfflineId = gmuStreamPathData.getStreamId();
        }
    }
    /**
     * Does not go back itself: it decides whether the error page should be hidden after the
     * navigation, then asks the page through LightJSBridge.pageShouldBack and lets
     * handleBackButtonEvent act on the answer. If the bridge is missing, the ReferenceError branch
     * answers 'true' so the back action still happens; any other script error answers 'false'.
     */
    @Override
    public void onBackButtonClicked(View view) {
        if (mRealWebView != null && mRealWebView.canGoBack()){
            if(null != mErrorPage){
                shouldDismissErrorPageOnPageFinish = true;
            }
        }
        // When the current page or the history entry being returned to is about:blank, the error
        // page stays visible, because that blank page carries no content to reveal.
        if (mRealWebView.getUrl()!= null && mRealWebView.getUrl().contains("about:blank")){
            shouldDismissErrorPageOnPageFinish = false;
        }
        if(mRealWebView != null && mRealWebView.canGoBack()){
            // Only evaluated when canGoBack is true, so the current index is at least 1 and the
            // index minus one points at the entry that back would restore.
            String backUrl = mRealWebView.copyWebBackForwardList().getItemAtIndex(mRealWebView.copyWebBackForwardList().getCurrentIndex() - 1).getUrl();
            if("about:blank".equals(backUrl)){
                shouldDismissErrorPageOnPageFinish = false;
            }
        }
        if(Build.VERSION.SDK_INT >= 19){
            mRealWebView.evaluateJavascript("try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}", (ValueCallback) null);
        }else{
            mRealWebView.loadUrl("javascript:try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}");
        }
    }

    /**
     * Reads document.subtitle from the page and hands it to setSubtitle; any script error reports
     * 'undefined', which setSubtitle ignores.
     */
    public void fetchSubtitle(){
        if(mRealWebView == null){
            return;
        }
        mRealWebView.loadUrl("javascript:try{window.callnativemethod.setSubtitle(document.subtitle);}catch(e){if(e instanceof ReferenceError){window.callnativemethod.setSubtitle('undefined');}else{window.callnativemethod.setSubtitle('undefined');}}");
    }

    /**
     * Ignores the strings undefined and null and empty values so the header keeps its current
     * second title; the update is posted to the header because this runs on the bridge thread.
     */
    @JavascriptInterface
    public void setSubtitle(final String subtitle){
        Boolean showSubHeader = !"undefined".equals(subtitle) && !"null".equals(subtitle) && !TextUtils.isEmpty(subtitle);
        if(showSubHeader) {
            getHeader().post(new Runnable() {
                @Override
                public void run() {
                    getHeader().setSecondTitle(subtitle);
                }
            });
        }
    }

    /**
     * Called with the page's answer from onBackButtonClicked. A keyboard watcher is attached on
     * every call so the web view takes focus back when the soft keyboard closes. The back itself
     * is posted to the UI thread and skipped if the fragment is no longer visible.
     */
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
                    if (mRealWebView != null) {
                        mRealWebView.setFocusableInTouchMode(true);
                        mRealWebView.requestFocus();
                    }
                }
            });
        }

        mRealWebView.post(new Runnable() {
            @Override
            public void run() {
                if (!WebGMUFragment.this.isVisible()) {
                    return;
                }
                // Only "true" triggers the base-class back handling; "false" or any other answer
                // leaves navigation to the page.
                if ("true".equals(result)) {
                    if (getHeader() != null) {
                        // Calls CommonWebFragment's handler directly; calling this class's
                        // override would ask the page again and loop.
                        WebGMUFragment.super.onBackButtonClicked(getHeader().getBackBtn());
                    }
                } else if ("false".equals(result)) {
                }
            }
        });
    }

    /**
     * Receives the probe result sent by onRefresh. With "true" the page's onPulldownRefresh
     * handler runs and is given a callback that ends the refresh through stopPulldownRefresh; with
     * anything else the whole page is reloaded.
     */
    @JavascriptInterface
    public void handlePulldownRefreshEvent(final String result) {
        LogUtils.d("webGmuFragment", "onPulldownRefresh=" + result);
        mRealWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(result)) {
                    mRealWebView.loadUrl("javascript:try{" +
                            "LightJSBridge.onPulldownRefresh(function(){" +
                            "window.callnativemethod.stopPulldownRefresh();" +
                            "})" +
                            "}catch(e){console.log('no defined onPulldownRefresh() function.'); };");
                } else {
                    mRealWebView.reload();
                }
            }
        });
    }

    /**
     * Ends both the refresh and load-more indicators on the UI thread; the page calls it through
     * the callback passed to its onPulldownRefresh handler.
     */
    @JavascriptInterface
    public void stopPulldownRefresh() {
        LogUtils.d("webGmuFragment", "stopPulldownRefresh=");
        mRealWebView.post(new Runnable() {
            @Override
            public void run() {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
            }
        });
    }

    /**
     * Posts the colour change because this runs on the bridge thread; invalid or missing colours
     * are ignored by setPullBackgroundColor.
     */
    @JavascriptInterface
    public void setPulldownRefreshBGColor(final String color) {
        LogUtils.d("webGmuFragment", "setPulldownRefreshBGColor=" + color);
        mRealWebView.post(new Runnable() {

            @Override
            public void run() {
                setPullBackgroundColor(color);
            }
        });
    }

    /**
     * Runs whenever the page becomes visible: it shows the red dots, refreshes the title and
     * subtitle, installs the tab and back callbacks, decides whether the back button is shown,
     * registers the screenshot listener, passes pending scheme-jump data to the page and replays a
     * pending foldable-screen reload. Pre-rendered pages skip the parts that would change the
     * activity's title or callbacks.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        mRedPointerManager.setViewAppear(true);
        mRedPointerManager.showRedPointer();
        String title;

        // While the error page is showing its title is used, so the header does not show the title
        // of the page that failed.
        if(mErrorPage != null && mErrorPage.getVisibility() == View.VISIBLE)
        {
            title = mErrorPage.getTitle();
        }
        else
        {
            title = mRealWebView.getTitle();
        }

        // Custom titles and non-page fragments keep their header. A pre-rendered page still saves
        // the title to its config so it can be shown when the page is really displayed.
        if (!isUseCustomTitle && isPage()) {
            if(!isPreLoad()){
                setTitle(title);
            }
            save2GmuConfig("title", title);
        }

        if (getActivity() instanceof PageBaseActivity) {
            if(!isPreLoad()){
                ((IHybridPage) getActivity()).setTabBarCallback(mTabBarCallback);
            }
            if (!isUseCustomTitle)
                fetchSubtitle();
            // 刷新界面触发onAppear事件
                if (getActivity() instanceof PageBaseActivity && !((PageBaseActivity) getActivity()).isStartedActivity()
                        && !isLoading() && TextUtils.isEmpty(AppConfig.getConfig("action_stfs"))) {
                    notityPageAppear();
                }
            }

        // Back is shown only when showBackButton is set and either the web view or the page
        // manager has somewhere to go back to.
        boolean backVisible = showBackButton
                && ((mRealWebView != null && mRealWebView.canGoBack()) || HybridCore.getInstance().getPageManager()
                .canGoBack());
        // A blank current page, or a blank page just behind it in history, with at most two pages
        // in the page manager hides the back button, since going back would only reach an empty
        // page.
        if (mRealWebView.getUrl() != null && mRealWebView.getUrl().contains("about:blank")
                && HybridCore.getInstance().getPageManager().getPageCount() <= 2) {
            backVisible = false;
        }
        if (mRealWebView != null && mRealWebView.canGoBack()) {
            if ("about:blank".equals(mRealWebView.copyWebBackForwardList()
                    .getItemAtIndex(mRealWebView.copyWebBackForwardList().getCurrentIndex() - 1).getUrl())
                    && HybridCore.getInstance().getPageManager().getPageCount() <= 2) {
                backVisible = false;
            }
        }
        if (backVisible) {
            if(getHeader() != null) {
                this.getHeader().getBackBtn().setVisibility(View.VISIBLE);
            }
        } else {
            this.getHeader().getBackBtn().setVisibility(View.GONE);
            this.getHeader().getBackBtn().requestLayout();
        }
        if(observeScreenShot) {
            ScreenShotListenManager.getInstance().registerScreeShotListening(onScreenShotListener);
        }

        // Pending scheme-jump data is stored under the key named by urlSchemeKey. Example:
        // urlSchemeKey=orderId and orderId=42 send LightJSBridge.onAppJump({"orderId":"42"}) after
        // one second. Both preference entries are removed at once, before the delayed call runs,
        // so the data is delivered a single time; while the page is still loading onPageFinished
        // delivers it instead.
        if (!mIsLoading && getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences sp = getActivity().getSharedPreferences("gmu",
                    Context.MODE_PRIVATE);
            final String value = sp.getString("urlSchemeKey", "");
            if (!TextUtils.isEmpty(value)) {
                final JSONObject schemeJson = new JSONObject();
                try {
                    schemeJson.put(value, sp.getString(value, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 延迟通知H5页面应用跳转参数
                mRealWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String evaluate = "try{LightJSBridge.onAppJump(" + schemeJson.toString() + ");}catch(e){}";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mRealWebView.evaluateJavascript(evaluate, null);
                        } else {
                            mRealWebView.loadUrl("javascript:" + evaluate);
                        }

                    }
                }, 1000);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("urlSchemeKey");
                editor.remove(value);
                editor.apply();
            }
        }

        // Routes the activity's own back button to onBackButtonClicked so the page is asked first;
        // onInVisible removes this listener again.
        if (getActivity() instanceof PageBaseActivity&& !isPreLoad()) {
            ((PageBaseActivity) getActivity()).setBackButtonClickListener(new PageBaseActivity.IBackButtonClick() {
                @Override
                public void onClick() {
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                }
            });
        }
        // 折叠屏状态变化后重新加载页面
        if (GmuUtils.isFlodingScreen() && mFlodingScreenFlag){
            mFlodingScreenFlag = false;
            reloadH5();
        }
        schemeCallback();
    }

    /**
     * Saves the web view's user agent to shared preferences, then rewrites the navigation bar
     * config before the header is built. With the showshare input flag a share icon encoded as
     * base64 becomes left_item and the original left item moves to left_item2; otherwise
     * showShareButton puts a share text button in right_item and moves the original to
     * right_item2. The red-dot manager is created last, after the header exists.
     */
    @Override
    protected void onInitPage() {
        super.onInitPage();
        SharedPreferencesManager.setPreferenceValue("light_current_ua", mRealWebView.getWebSettings().getUserAgentString());
        try {
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null
                    && mGmuConfig.getInputParams().has("showshare")
                    && mGmuConfig.getInputParams().getBoolean("showshare")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hlwg_share);
                String dataBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("icon", dataBase64);

                JSONObject left_item = mGmuConfig.getJsonValue("navigationbar", "left_item"); // 返回
                mGmuConfig.setStringValue("navigationbar", "left_item", jsonObject);
                mGmuConfig.setStringValue("navigationbar", "left_item2", left_item);
            } else if (mGmuConfig != null && mGmuConfig.getConfig() != null
                    && mGmuConfig.getConfig().has("showShareButton")
                    && mGmuConfig.getConfig().getBoolean("showShareButton")) {
                JSONObject right_item = mGmuConfig.getJsonValue("navigationbar", "right_item");
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("title", "分享");
                mGmuConfig.setStringValue("navigationbar", "right_item", jsonObject);
                mGmuConfig.setStringValue("navigationbar", "right_item2", right_item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRedPointerManager = new RedPointerManager();
        mRedPointerManager.register(getActivity(), getHeader(), mRedPointView);
    }

    @Override
    public void applyGmuConfigForTitleBar() {
        super.applyGmuConfigForTitleBar();
        boolean needCustomTitle;

        // The title comes from the title input parameter or, when that is empty, from the
        // bundle_key_gmu_title argument. A custom title view is used when both title and subtitle
        // are empty, when there are no input parameters at all, or when mIsCustomForceCfg is set.
        if (mInputParam != null) {
            String title = mInputParam.optString("title");
            if (title == null || title.isEmpty()) {
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey("bundle_key_gmu_title")) {
                    title = bundle.getString("bundle_key_gmu_title");
                }
            }

            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            String subtitle = mInputParam.optString("subtitle", "");
            needCustomTitle = (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle));
        } else {
            needCustomTitle = true;
        }

        if (needCustomTitle || mIsCustomForceCfg) {
            dealCustomTitleView(searchJsonObject);
        }
        // 配置关闭按钮
        try {
            // The close button needs both a page manager that can go back and showCloseButton in
            // the config. It goes in left button 1 unless a left_item is configured, in which case
            // it uses left button 2, and it is shown only while the web view itself has history;
            // otherwise that button is hidden.
            if (HybridCore.getInstance().getPageManager().canGoBack() && mGmuConfig != null
                    && mGmuConfig.getConfig() != null
                    && mGmuConfig.getConfig().has("showCloseButton")
                    && mGmuConfig.getConfig().getBoolean("showCloseButton")) {

                if (mRealWebView != null && mRealWebView.canGoBack()) {
                    if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                        getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                        getHeader().getLeftBtn1().setText(R.string.webgmu_page_close);
                    } else {
                        getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                        getHeader().getLeftBtn2().setText(R.string.webgmu_page_close);
                    }
                } else {
                    if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                        getHeader().getLeftBtn1().setVisibility(View.GONE);
                    } else {
                        getHeader().getLeftBtn2().setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored action wins over the button's tag. http and gmu addresses open a new GMU,
     * javascript: actions run in this page and other non-empty actions do nothing but are still
     * reported; an empty action leaves the page through the page manager.
     */
    @Override
    public void onLeft1ButtonClicked(View v) {
        String uri = mCustomLeftButtonAction != null ? mCustomLeftButtonAction : (String) v.getTag();

        if (!TextUtils.isEmpty(uri)) {
            if (uri.startsWith("http:") || uri.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), uri, null, null);
            } else if (uri.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), uri, null, null);
            } else if (uri.startsWith("javascript:")) {
                mRealWebView.loadUrl(uri);
            }
            informationCollect(uri, "navi_left_0");
        } else {
            HybridCore.getInstance().getPageManager().back();
        }
    }


    /**
     * Handles right button 1 like the left one, but with no action it shares the page: the header
     * title, the current web view URL and a bitmap of the visible area are passed to a share
     * manager found by reflection.
     */
    @Override
    public void onRight1ButtonClicked(View v) {
        String url = mCustomRightButtonAction != null ? mCustomRightButtonAction : (String) v.getTag();

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http:") || url.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), url, null, null);
            } else if (url.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), url, null, null);
            } else if (url.startsWith("javascript:")) {
                mRealWebView.loadUrl(url);
            }
            informationCollect(url, "navi_right_0");
        } else {

            String shareUrl;
            String shareTitle;
            Bitmap bitmap;

            shareTitle = getHeader().getTitle().toString();
            shareUrl = mUrl;

            bitmap = Bitmap.createBitmap(mRealWebView.getWidth(), mRealWebView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Shifting the canvas by the negative scroll offsets draws the part of the page
            // currently on screen at the bitmap's origin.
            canvas.translate(-mRealWebView.getScrollX(), -mRealWebView.getScrollY());
            mRealWebView.draw(canvas);

            try {
                Class sharemanager;
                Method getInstance;
                Method setShareParams;
                Method showShareDialog;
                Object smanager;

                // Chooses between two share manager classes depending on whether a share GMU
                // config can be loaded; if the chosen class is absent a toast tells the user the
                // share component must be loaded.
                if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                    sharemanager = Class.forName("com.wellebex.sharegmu.manager.ShareManager");
                } else {
                    sharemanager = Class.forName("com.wellebex.share.manager.ShareManager");
                }

                getInstance = sharemanager.getMethod("getInstance");
                smanager = getInstance.invoke(null);
                setShareParams = sharemanager.getMethod("setShareParams", Context.class, String.class,
                        String.class, String.class, Bitmap.class);
                setShareParams.invoke(smanager, getActivity(), shareTitle, mRealWebView.getUrl(), "", bitmap);
                showShareDialog = sharemanager.getMethod("showShareDialog");
                showShareDialog.invoke(smanager);
            } catch (ClassNotFoundException e) {
                Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void informationCollect(String uri, String position) {
        try {
            if (InformationCollection.getInstance() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("position", position);
                if (uri != null && uri.startsWith("http")) {
                    map.put("startpage", uri);
                    InformationCollection.getInstance().sendEvent("enter_web_external", map);
                } else {
                    URI initUrl = URI.create(uri);
                    String host = initUrl.getAuthority();
                    String fragment = initUrl.getFragment();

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

    /**
     * Called from page script on the bridge thread; reloadH5 posts its work to the UI thread.
     */
    @JavascriptInterface
    public void reloadCurrentPage() {
        reloadH5();
    }

    /**
     * Only the exact strings true and false change the switch; any other value leaves
     * pull-to-refresh as it is.
     */
    @JavascriptInterface
    public void enablePulldownRefresh(final String enable) {
        LogUtils.d("webGmuFragment", "enablePulldownRefresh=" + enable);
        mRealWebView.post(new Runnable() {
            @Override
            public void run() {

                if ("true".equals(enable)) {
                    setPullRefreshSwitch(true);
                } else if ("false".equals(enable)) {
                    setPullRefreshSwitch(false);
                }
            }
        });
    }

    /**
     * Fires onPageAppear on the UI thread the first time it is called for this fragment; later
     * calls only log.
     */
    @JavascriptInterface
    public void deviceready(final String ready) {
        LogUtils.d("webGmuFragment", "deviceready=" + ready);
        mRealWebView.post(new Runnable() {
            @Override
            public void run() {
                if(mIsFirstLoad) {
                    mIsFirstLoad = false;
                    notityPageAppear();
                }
            }
        });
    }

    private void recoverBackgroundColor() {
        if (mIsModifyPullBackgroundColor) {
            mIsModifyPullBackgroundColor = false;
            mXPullRefreshView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * A colour string Color.parseColor cannot read is logged and leaves the background and
     * mIsModifyPullBackgroundColor unchanged, so nothing is reset on the next page.
     */
    private void setPullBackgroundColor(String color) {
        boolean isValidColor = (color != null && !"undefined".equals(color) && !"null"
                .equals(color));
        if (isValidColor) {
            try {
                mXPullRefreshView.setBackgroundColor(Color.parseColor(color));
                mIsModifyPullBackgroundColor = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void recoverPulldonwRfreshSwitch() {
        if (mIsModifyPullSwitch) {
            mIsModifyPullSwitch = false;
            mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        }
    }

    /**
     * Marks the switch as changed so the next page start puts back mPullRefreshEnabled.
     */
    private void setPullRefreshSwitch(boolean isEnable) {
        mIsModifyPullSwitch = true;
        mXPullRefreshView.setPullRefreshEnable(isEnable);
    }

    /**
     * After a failed load the failing URL is loaded again. Otherwise a script checks whether the
     * page defines LightJSBridge.onPulldownRefresh and reports the answer to
     * handlePulldownRefreshEvent, which either lets the page refresh itself or reloads the whole
     * page.
     */
    @Override
    public void onRefresh() {
        if (mFailingUrl != null) {
            mRealWebView.loadUrl(mFailingUrl);
        } else {
            mRealWebView
                    .loadUrl("javascript:try{if (typeof(LightJSBridge) !== \"undefined\" && LightJSBridge.onPulldownRefresh != undefined ){window.callnativemethod.handlePulldownRefreshEvent(\"true\");}else{window.callnativemethod.handlePulldownRefreshEvent(\"false\");}}catch(e){window.callnativemethod.handlePulldownRefreshEvent(\"false\");}");
        }
    }

    /**
     * Messages to a fragment that is not added are passed straight on. The exit tag also clears
     * the loading state under the fragment's monitor and goes back in the page manager; every
     * message still reaches the base class.
     */
    @Override
    public Object onMessage(String tag, Object data) {
        if (!isAdded()) {
            return super.onMessage(tag, data);
        }
        if ("exit".equals(tag)) {
            synchronized (WebGMUFragment.this) {
                if (pageLoadListener != null) {
                    pageLoadListener.onLoading(false);
                }
                mIsLoading = false;
            }
            HybridCore.getInstance().getPageManager().back(0);
        }
        return super.onMessage(tag, data);
    }

    /**
     * Adds the loading indicator unless the progress bar is used, disableShowLoading is the string
     * true, the activity is gone or an indicator is already attached. With a preload_icon the
     * sandbox copy is tried first, then the copy in assets, and the built-in default is used when
     * neither exists.
     */
    protected void processPageStartedAnimation() {
        if (showProgressBar) {
            return;
        }

        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("disableShowLoading") && "true".equals(mGmuConfig.getConfig().optString("disableShowLoading"))) {
            return;
        }

        if (!addploadFlag && getActivity() != null && !getActivity().isFinishing()) {
            addploadFlag = true;
            if(mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("preload_icon")){
                //gmu资源路径
                String gmuconfigName = "gmu/gmu_icon";
                String assetName = GmuUtils.getSandBoxPathNoSlash()+"/"+gmuconfigName+"/"+mGmuConfig.getConfig().optString("preload_icon");
                File file = new File(assetName);
                if(!file.exists()){
                    gmuconfigName = GmuUtils.constructAssetName(gmuconfigName);
                    assetName = "file:///android_asset/" + gmuconfigName+"/"+mGmuConfig.getConfig().optString("preload_icon");
                    if(!GmuUtils.assetExists(gmuconfigName,mGmuConfig.getConfig().optString("preload_icon"))){
                        processPageShowDefaultAnimation();
                        return;
                    }
                }

                InputStream is = null;
                FrameLayout.LayoutParams params = null;
                try {
                    if (assetName.startsWith("file:///android_asset")) {
                        // 默认图片配置在app中
                        is = getActivity().getAssets().open(assetName.replace("file:///android_asset/", ""));
                    } else {
                        is = new FileInputStream(assetName);
                    }
                    // GIF files are animated with GmuGifView; any other format is decoded as a
                    // bitmap. If decoding fails the params stay null and the view is added with
                    // default layout params.
                    if (assetName.toLowerCase().endsWith(".gif")) {
                        gifimageView = new GmuGifView(getActivity());
                       params = ((GmuGifView) gifimageView).setImage(is);
                    } else {
                        gifimageView = new ImageView(getActivity());
                        Bitmap mBitmap = BitmapFactory.decodeStream(is);
                        if (null != mBitmap) {
                            int width, height;
                            width = mBitmap.getWidth();
                            height = mBitmap.getHeight();
                            float mMaxHeight = GmuUtils.dip2px(getContext(), 50.0F);

                            // Icons at or above 50dp in either dimension are resized to 50dp wide,
                            // keeping the aspect ratio. Example: at density 2 the limit is 100px,
                            // so a 400x200 bitmap is shown at 100x50; smaller icons keep their own
                            // size.
                            if (width >= mMaxHeight || height >= mMaxHeight) {
                                width = (int) mMaxHeight;
                                height = (int) ((float) mBitmap.getHeight() / mBitmap.getWidth() * mMaxHeight);
                            }
                            params = new FrameLayout.LayoutParams(width, height);
                        }
                    }
                    if (params != null) {
                        params.gravity = Gravity.CENTER;
                        gifimageView.setLayoutParams(params);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mXPullRefreshView.addView(gifimageView);
            }else{
               processPageShowDefaultAnimation();
            }
        }
    }

    /**
     * Default indicator: the bundled loading GIF in a 30dp square centred in the pull-refresh
     * view, e.g. 90x90 px at density 3.
     */
    private void processPageShowDefaultAnimation() {
        // 默认图片配置在gmu中
        gifimageView = new GmuGifView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (30 * getResources().getDisplayMetrics().density),
                (int) (30 * getResources().getDisplayMetrics().density));
        params.gravity = Gravity.CENTER;
        gifimageView.setLayoutParams(params);
       ((GmuGifView) gifimageView).setMovieMovieResourceId(R.drawable.hlwg_loading);
        mXPullRefreshView.addView(gifimageView);
    }

    /**
     * Clears addploadFlag even when no view is attached, so the next page start may add an
     * indicator again.
     */
    private void processPageFinishedAnimation() {
        addploadFlag = false;
        if (gifimageView != null && mXPullRefreshView != null) {
            mXPullRefreshView.removeView(gifimageView);
            gifimageView = null;
        }
    }


    public void setTitle(String title) {
        if (title == null)
            return;

        if ("找不到网页".equals(title))
            return;

        if (!title.startsWith("http") && !title.startsWith("https")) {
            Object curObject = HybridCore.getInstance().getPageManager().getCurrentPage();
            String currentPagId = mPageId;
            if (curObject instanceof IHybridPage) {
                currentPagId = ((IHybridPage) curObject).getPageId();
            }
            if (currentPagId.equals(mPageId)) {
                if (mRealWebView != null && mRealWebView.getUrl() != null) {
                    if (mRealWebView.getUrl().equals("http://" + title) ||
                            mRealWebView.getUrl().equals("https://" + title)) {
                        super.setTitle("");
                        return;
                    } else {
                        if (mRealWebView.getUrl().startsWith("file://")) {
                            if (mRealWebView.getUrl().endsWith(title)) {
                                super.setTitle("");
                                return;
                            }
                        }
                    }
                }
                super.setTitle(title);
            }
        }
    }

    /**
     * Runs only when the fromscheme preference is set. One second later, a URL left in memory
     * config is delivered to every scheme callback with null extras and then cleared, scheme
     * extras are delivered once per fragment, and the fromscheme marker is removed so later calls
     * do nothing.
     */
    private void schemeCallback() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final SharedPreferences sharedPrefer = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
        String scheme = sharedPrefer.getString("fromscheme", "");
        if(TextUtils.isEmpty(scheme)){
            return;
        }
        // new Handler() binds to the calling thread's looper; both callers, onVisible and
        // onPageFinished, run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(SchemeUtils.getmCallBackList() == null){
                    return;
                }

                String url = HybridCore.getInstance().readMemoryConfig("url");
                JSONObject schemeExtras = AppConfig.getSchemeExtras();
                if(!TextUtils.isEmpty(url)){
                    for(int i= 0,count = SchemeUtils.getmCallBackList().size(); i< count; i++){
                        SchemeUtils.getmCallBackList().get(i).onResult(url,null);
                    }
                    HybridCore.getInstance().writeMemoryConfig("url","");
                }

                if(schemeExtras != null && !schemeflag){
                    schemeflag = true;

                    for(int i= 0,count = SchemeUtils.getmCallBackList().size(); i< count; i++){
                        SchemeUtils.getmCallBackList().get(i).onResult(url, schemeExtras);
                    }
                }

                SharedPreferences.Editor editor = sharedPrefer.edit();
                editor.remove("fromscheme");
                editor.apply();
            }
        },1000);
    }

    /**
     * 从小程序退出后，通知页面
     */
    private void notityPageAppear() {
        // Sends onPageAppear with {"extraData": ...} when exit data from a mini program is stored,
        // and with no argument otherwise. The stored value is deleted every time, even when it is
        // not valid JSON, so the data is reported at most once.
        String exitMiniInfo = MultiProcessDataHelper.getInstance().get("exitMiniInfo");
        JSONObject obj = null;
        try {
            if (!TextUtils.isEmpty(exitMiniInfo)) {
                JSONObject extraData = new JSONObject(exitMiniInfo);
                obj = new JSONObject();
                obj.put("extraData",extraData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String evaStr = obj == null ? "": obj.toString();
        MultiProcessDataHelper.getInstance().delete("exitMiniInfo");
        String jsToDispatchevent = "try{LightJSBridge.onPageAppear(" + evaStr + ");}catch(e){}";

        if (Build.VERSION.SDK_INT >= 19) {
            mRealWebView.evaluateJavascript(jsToDispatchevent, (ValueCallback) null);
        } else {
            mRealWebView.loadUrl(jsToDispatchevent);
        }
    }
    
    @Override
    public void onInVisible() {
        try {
            // With noWebCache set to true and history present, the cache mode becomes 1, the value
            // of LOAD_CACHE_ELSE_NETWORK, and the web view goes back to its first history entry.
            // Example: four entries with the current one last give goBackOrForward(-3).
            if(mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("noWebCache") && "true".equals(mGmuConfig.getInputParams().getString("noWebCache")) &&
                    mRealWebView != null && mRealWebView.canGoBack()) {
                mRealWebView.getWebSettings().setCacheMode(1);
                int count = mRealWebView.copyWebBackForwardList().getSize();
                mRealWebView.goBackOrForward(-(count - 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The marker is read before it may be cleared below, so the onPageDisappear decision still
        // sees its value for this call.
        String flagStfs = AppConfig.getConfig("action_stfs");

        if(!TextUtils.isEmpty(flagStfs) && (getActivity() instanceof FragmentGroup.ITabBarCallback)) {
            AppConfig.setConfig("action_stfs", "");
        }

        // onPageDisappear is sent only for a page that is not hidden, whose activity did not just
        // start another activity, and either when no action_stfs marker is pending or when the
        // host is a FragmentWrapperActivity.
        if(getActivity() instanceof PageBaseActivity && !HybridCore.getInstance().getPageManager().isHiddenPage(this)) {
            if(getActivity() instanceof PageBaseActivity && !((PageBaseActivity) getActivity()).isStartedActivity() && (TextUtils.isEmpty(flagStfs) || getActivity() instanceof FragmentWrapperActivity)) {
                mRealWebView.loadUrl("javascript:try{LightJSBridge.onPageDisappear();}catch(e){}");
            }
        }

        super.onInVisible();
        if(mRedPointerManager != null) {
            mRedPointerManager.setViewAppear(false);
            mRedPointerManager.hideRedPointer();
        }

        if(observeScreenShot){
            ScreenShotListenManager.getInstance().unRegisterScreenShotListening(onScreenShotListener);
        }

        // Removes the back listener installed by onVisible so the activity no longer routes back
        // presses to this page.
        if(getActivity() instanceof PageBaseActivity && !isPreLoad()){
            ((PageBaseActivity)getActivity()).setBackButtonClickListener(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports how many milliseconds passed since the last onPause, measured from the timestamp
        // that onPause stores.
        mRealWebView.loadUrl("javascript:try{LightJSBridge.onAppResume(" + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumePeriod = System.currentTimeMillis();
    }

    /**
     * Reports leaving the offline page, loads about:blank so the page stops running, clears the
     * shared plugin callback and undoes the registrations made in onCreateContentView and
     * onInitPage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GmuOfflinePackManager.getInstance().recordOfflinePageOut(hasRecordPageInOfflineId);
        if(mRealWebView!=null){
            mRealWebView.loadUrl("about:blank");
        }
        if(mPluginCallback != null) {
            mPluginCallback = null;
        }

        unregistEventBroadCast();
        HybridCore.getInstance().removeAppStateCallBacks(mAppStateCallback);
        if(mRedPointerManager != null) {
            mRedPointerManager.unRegister();
        }
    }

    /**
     * Fills left button 1 when it is GONE and otherwise left button 2, replacing whatever that
     * second slot held. A background bitmap wins over text. With a mark tag the red dot at index 2
     * or 3 is shown and tagged; without one the dot is removed and the action is stored as the
     * button's tag.
     */
    public void addLeftButton(JSONObject buttonJson, String markTag, String text, Bitmap background, String action) {
        if(getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
            this.mCustomLeftButtonTitle = text;
            this.mCustomLeftButtonBitmap = background;
            this.mCustomLeftButtonAction = action;
            if(mCustomLeftButtonBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomLeftButtonBitmap);
                getHeader().getLeftBtn1().setBackgroundDrawable(drawable);
                getHeader().getLeftBtn1().setText(null);
            } else if(mCustomLeftButtonTitle != null) {
                getHeader().getLeftBtn1().setText(mCustomLeftButtonTitle);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,2);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),2,markTag);
                if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getLeftBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(2);
                getHeader().getLeftBtn1().setTag(mCustomLeftButtonAction);
            }
            getHeader().getLeftBtn1().requestLayout();
        } else {
            if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
            this.mCustomLeftButtonTitle2 = text;
            this.mCustomLeftButtonBitmap2 = background;
            this.mCustomLeftButtonAction2 = action;

            if(mCustomLeftButtonBitmap2 != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomLeftButtonBitmap2);
                getHeader().getLeftBtn2().setBackgroundDrawable(drawable);
                getHeader().getLeftBtn2().setText(null);
            } else if(mCustomLeftButtonTitle2 != null) {
                getHeader().getLeftBtn2().setText(mCustomLeftButtonTitle2);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,3);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),3,markTag);
                if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getLeftBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(3);
                getHeader().getLeftBtn2().setTag(mCustomLeftButtonAction2);
            }
            getHeader().getLeftBtn2().requestLayout();
        }
    }

    /**
     * Same rules as addLeftButton for the right side, using red-dot indexes 0 and 1; unlike the
     * left side it does not request a new layout afterwards.
     */
    public void addRightButton(JSONObject buttonJson, String markTag, String text, Bitmap background, String action) {
        if(getHeader().getRightBtn1().getVisibility() == View.GONE) {
            if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            this.mCustomRightButtonTitle = text;
            this.mCustomRightButtonBitmap = background;
            this.mCustomRightButtonAction = action;
            if(mCustomRightButtonBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomRightButtonBitmap);
                getHeader().getRightBtn1().setBackgroundDrawable(drawable);
                getHeader().getRightBtn1().setText(null);
            } else if(mCustomRightButtonTitle != null) {
                getHeader().getRightBtn1().setText(mCustomRightButtonTitle);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,0);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),0,markTag);
                if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getRightBtn1().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(0);
                getHeader().getRightBtn1().setTag(mCustomRightButtonAction);
            }
        } else {
            if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                ((FrameLayout)getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
            this.mCustomRightButtonTitle2 = text;
            this.mCustomRightButtonBitmap2 = background;
            this.mCustomRightButtonAction2 = action;
            if(mCustomRightButtonBitmap2 != null) {
                BitmapDrawable drawable = new BitmapDrawable(mCustomRightButtonBitmap2);
                getHeader().getRightBtn2().setBackgroundDrawable(drawable);
                getHeader().getRightBtn2().setText(null);
            } else if(mCustomRightButtonTitle2 != null) {
                getHeader().getRightBtn2().setText(mCustomRightButtonTitle2);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }
            if(!TextUtils.isEmpty(markTag)){
                mRedPointerManager.showRedPointer(buttonJson,1);
                mRedPointerManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),1,markTag);
                if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                    ((FrameLayout)getHeader().getRightBtn2().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                mRedPointerManager.deleteRedPointer(1);
                getHeader().getRightBtn2().setTag(mCustomRightButtonAction2);
            }
        }
    }

    /**
     * A null action falls through to the base handler; a non-null action with an unknown prefix
     * does nothing but is still reported by informationCollect.
     */
    @Override
    public void onLeft2ButtonClicked(View view) {
        String action = mCustomLeftButtonAction2 != null ? mCustomLeftButtonAction2 : (String) view.getTag();
        if(action != null) {
            if(action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("javascript:")) {
                mRealWebView.loadUrl(action);
            }
            informationCollect(action, "navi_left_1");
        }else {
            super.onLeft2ButtonClicked(view);
        }
    }

    /**
     * Unlike the second left button, an action with an unknown prefix also calls the base handler
     * before it is reported.
     */
    @Override
    public void onRight2ButtonClicked(View view) {
        String action = mCustomRightButtonAction2 != null ? mCustomRightButtonAction2 : (String) view.getTag();
        if(action != null) {
            if(action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if(action.startsWith("javascript:")) {
                mRealWebView.loadUrl(action);
            } else {
                super.onRight2ButtonClicked(view);
            }
            informationCollect(action, "navi_right_1");
        } else {
            super.onRight2ButtonClicked(view);
        }
    }

    /**
     * Removes the second left button while it is visible, otherwise the first. The first is left
     * alone when it carries neither an action tag nor a red-dot mark tag, which keeps a configured
     * default button in place.
     */
    public void removeLeftButton() {
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            this.mCustomLeftButtonTitle = null;
            this.mCustomLeftButtonBitmap = null;
            this.mCustomLeftButtonAction = null;
            mRedPointerManager.deleteRedPointer(3);
        } else {
            String tag = (String)getHeader().getLeftBtn1().getTag();
            String pointerTag = mRedPointView[2] != null ? (String) mRedPointView[2].getTag(ResUtil.getID(getActivity(), "markTag")) : null;
            if(tag == null && pointerTag == null) {
                return;
            }
            getHeader().getLeftBtn1().setVisibility(View.GONE);
            getHeader().getLeftBtn1().setText(null);
            getHeader().getLeftBtn1().setBackgroundDrawable(null);
            this.mCustomLeftButtonTitle = null;
            this.mCustomLeftButtonBitmap = null;
            this.mCustomLeftButtonAction = null;
            mRedPointerManager.deleteRedPointer(2);
        }
    }

    /**
     * Removes the second right button while it is visible, otherwise the first, with no check on
     * the first button's tag.
     */
    public void removeRightButton() {
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            this.mCustomRightButtonTitle2 = null;
            this.mCustomRightButtonBitmap2 = null;
            this.mCustomRightButtonAction2 = null;
            mRedPointerManager.deleteRedPointer(1);
        } else {
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn1().setText(null);
            getHeader().getRightBtn1().setBackgroundDrawable(null);
            this.mCustomRightButtonTitle = null;
            this.mCustomRightButtonBitmap = null;
            this.mCustomRightButtonAction = null;
            mRedPointerManager.deleteRedPointer(0);
        }
    }

    @Override
    public IWebviewInterface getWebView() {
        return mRealWebView;
    }

    /**
     * Splits the current URL's query into a map of names to URL-decoded values; a name without "="
     * maps to an empty string. Example: ?x=1&name=a%20b&flag gives x=1, name="a b" and flag="". A
     * URL without a query gives an empty map.
     */
    @Override
    public Map<String, String> outputParams() {
        Map<String, String> inputParamsMap = new HashMap<String, String>();
        String urlParams = getWebView().getUrl();
        String[] params = urlParams.split("\\?");
        if (params.length > 1) {
            String[] inputParams = params[1].split("&");
            for (String value : inputParams) {
                String[] temp = value.split("=");
                if (temp.length > 1) {
                    inputParamsMap.put(temp[0], URLDecoder.decode(temp[1]));
                } else {
                    inputParamsMap.put(temp[0], "");
                }
            }
        }
        return inputParamsMap;
    }

    @Override
    public void setPageLoadingListener(OnPageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    private void setAPPStateListener() {
        HybridCore.getInstance().registerAppStateCallbacks(mAppStateCallback);
    }
    
    /**
     * Returns mUrl when it is already set. Otherwise the URL is composed from the startPage input
     * parameter and the GMU config; on success the input display adapter is registered and the
     * result is cached in mUrl. Returns null when there are no input parameters or composition
     * fails.
     */
    private String prurl(){
        if(!TextUtils.isEmpty(mUrl)){
            return mUrl;
        }else{
            if(mInputParam == null){
                return null;
            }
            String startPage = mInputParam.optString("startPage");
            String result = mRealWebView.composeUrl(startPage, mGmuConfig);
            if (result != null) {
                registerInputDisplayAdapter();
                mUrl = result;
                return mUrl;
            } else {
                return null;
            }
        }
    }

    /**
     * 判断相机权限
     */
    private boolean checkCameraPermission() {
        // Compares with 0, the value of PackageManager.PERMISSION_GRANTED, for the app's own
        // package.
        return HybridCore.getInstance().getContext().getPackageManager()
                .checkPermission(Manifest.permission.CAMERA,  HybridCore.getInstance().getContext().getPackageName()) ==  0;
    }

    /**
     * 相机
     * @param activity activity
     * @param uri uri
     * @param requestCode 请求码
     */
    public static void takePicture(Activity activity, Uri uri, int requestCode) {
        // From API 24 the capture intent also grants read access to the output URI, which a
        // content URI passed to the camera app needs; a null activity starts nothing.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Posted to the UI thread because page script may call it from the bridge thread. It hides and
     * drops the error page, clears history, then loads prurl() through loadUrl so offline packages
     * are resolved again; the non-offline branch also stores the result in mUrl.
     */
    protected void reloadH5() {
        mRealWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorPage != null) {
                    mErrorPage.setVisibility(View.GONE);
                }
                mErrorPage = null;
                //清除所有历史记录
                myWebViewClient.clearHistory();
                //非离线,移除当前页面完全重载
                String virtualDomain = GmuOfflinePackManager.getInstance().getVirtualDomain(mInputParam.optString("startPage"));
                if(TextUtils.isEmpty(virtualDomain)){//非离线逻辑
                    mUrl = prurl();
                    loadUrl(mUrl);
                }else {
                    loadUrl(prurl());
                }
            }
        });

    }
    /**
     * Only foldable screens reload. The first configuration change after a full-screen video
     * changed orientation is skipped and the flag cleared; otherwise the page reloads and
     * onVisible is asked to reload again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (GmuUtils.isFlodingScreen()) {
            if(videoFullScreenAction){ //视频全屏时，不去刷新页面
                videoFullScreenAction = false;
                return;
            }
            reloadH5(); //横竖屏切换刷新
            mFlodingScreenFlag = true;
        }
    }

    /**
     * 处理自定义头部
     */
    public void initCustomSearchHeader (JSONObject parameter, ISearchHeaderCallBack callBack){
        // Builds the search header into this page's header view; the callback may be null, as
        // dealCustomTitleView passes.
        new CustomSearchView().init(getActivity(), getHeader(), parameter, callBack);
    }

    /**
     * A non-null search config builds the custom search header; null restores the default title
     * view.
     */
    private void dealCustomTitleView(JSONObject parameter){
        if(parameter != null){
            if(getHeader() != null){
                initCustomSearchHeader(parameter, null);
            }
        }else{
            if(getHeader() != null){
                this.getHeader().recoverDefaultTitleView();
            }
        }
    }

    /**
     * Uses the app-wide local broadcast manager, so broadcasts from any page in this process reach
     * every registered page.
     */
    private void registEventBroadCast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("EVENTCHANNEL_EMIT");
        filter.addAction("EVENTCHANNEL_OFF");
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext())
                .registerReceiver(eventChannelReceiver, filter);
    }

    /**
     * Nulls the receiver after unregistering, so a second call does nothing instead of
     * unregistering again.
     */
    private void unregistEventBroadCast(){
        if(eventChannelReceiver != null){
            LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext())
                    .unregisterReceiver(eventChannelReceiver);
            eventChannelReceiver = null;
        }
    }

    /**
     * The event beans are looked up by the eventBeans key inside the JSON data. Emit gives every
     * bean whose scope equals the current page URL an entry of callbackId and args; JSONObject.put
     * with a null value removes the key, so absent args leave no args field. Off removes this
     * page's beans, all of them when callbackId is empty or only the matching one, stores the rest
     * under eventName and tells the page. Invalid JSON is logged and ignored.
     */
    private void dispatchEvents(String eventAction, String eventName, String dataJson){
        try {
            JSONObject result = new JSONObject();
            JSONObject dataObject = new JSONObject(dataJson);
            String eventBeansKey = dataObject.optString("eventBeans");
            ArrayList<EventBean> currentEventBeans = EventChannelManager.getInstance().getListData(eventBeansKey);
            ArrayList<EventBean> removeEventBeans = new ArrayList<>();
            if(eventAction.equals("EVENTCHANNEL_EMIT")){
                //触发
                JSONArray emitArray = new JSONArray();
                String args;
                if(dataObject.opt("args") == null){
                    args = null;
                }else{
                    args = dataObject.optString("args");
                }
                for(EventBean eventBean : currentEventBeans){
                    if(eventBean.getScope().equals(mRealWebView.getUrl())){
                        //匹配当前页面
                        JSONObject emit = new JSONObject();
                        emit.put("callbackId", eventBean.getCallBackId());
                        emit.put("args", args);
                        emitArray.put(emit);
                    }
                }
                // The page is called only when at least one bean belongs to it, so other pages
                // receive nothing for events they did not subscribe to.
                if(emitArray.length() > 0){
                    result.put("emits", emitArray);
                    result.put("eventName", eventName);
                    if(mRealWebView != null) {
                        String js = "try{LightJSBridge.onEventchannelEmit(" + result.toString() + ");}catch(e){}";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mRealWebView.evaluateJavascript(js, null);
                        }else {
                            mRealWebView.loadUrl("javascript:" + js);
                        }
                    }
                }
            }else if(eventAction.equals("EVENTCHANNEL_OFF")){
                //清除
                String callbackId = dataObject.optString("callbackId", null);
                for(EventBean eventBean : currentEventBeans){
                    if(eventBean.getScope().equals(mRealWebView.getUrl())){
                        if(TextUtils.isEmpty(callbackId)){
                            removeEventBeans.add(eventBean);

                        }else if(callbackId.equals(eventBean.getCallBackId())){
                            removeEventBeans.add(eventBean);
                        }
                    }
                }
                if(removeEventBeans.size() > 0) {
                    currentEventBeans.removeAll(removeEventBeans);
                    EventChannelManager.getInstance().updateGlobalEventMap(eventName, currentEventBeans);
                    result.put("offId", callbackId);
                    result.put("eventName", eventName);
                    if(mRealWebView != null) {
                        String js = "try{LightJSBridge.onEventchannelOff(" + result.toString() + ");}catch(e){}";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mRealWebView.evaluateJavascript(js, null);
                        }else {
                            mRealWebView.loadUrl("javascript:" + js);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 流返回加密文件时，使用加密配置解密
     */
    private IWebViewClient.WebResourceResponseData getWebResourceResponseByEncryptData(String virtualUrl){
        // Only URLs with an encryption config are handled. The decrypted text is served as UTF-8
        // bytes with the MIME type guessed from the file extension; empty decrypted content is
        // logged and null is returned so the caller falls back to other loading.
        if(!TextUtils.isEmpty(GmuOfflinePackManager.getInstance().getEncryptConfigByUrl(virtualUrl))){
            String decryptContent = GmuOfflinePackManager.getInstance().getDecryptContentByUrl(virtualUrl);
            if(!TextUtils.isEmpty(decryptContent)) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(decryptContent.getBytes());
                MimeTypeMap singleton = MimeTypeMap.getSingleton();
                String mimeType = singleton.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(virtualUrl));
                return new IWebViewClient.WebResourceResponseData(mimeType, "UTF-8", inputStream);
            }else{
                LogUtils.d("HSLight", virtualUrl + " 内容为空，解密失败");
            }
        }
        return null;
    }


    /**
     * Does nothing unless mUrl is a fallback address. It then looks for the newest local version
     * of the same stream and loads the same relative file from it, flagging history to be cleared
     * once that URL is committed; without a local version the error page is shown with the given
     * codes.
     */
    private void loadLocalMaxVersionFileOrShowErrorPage(final String statusCode, final String mappedCode, final String msg){
        //可回退路径
        if(GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(mUrl)){
            GmuStreamPathData pathData = GmuStreamPathData.generateStreamFallbackPathData(mUrl);
            String streamId = pathData.getStreamId();
            String sMaxVersionFile = GmuManager.getInstance().getOfflineUpdateManager().getLocalMaxVersionFilePath(streamId);
            if(!TextUtils.isEmpty(sMaxVersionFile)){
                sMaxVersionFile = "file://" + sMaxVersionFile;
                String newUrl = GmuUtils.appendUrl(sMaxVersionFile, pathData.getStreamRelativeFilePath());
                LogUtils.d("HSLight", "找到本地最大版本文件" + newUrl);
                //隐藏错误页
                if(mErrorPage != null)
                    mErrorPage.setVisibility(View.GONE);
                mErrorPage = null;
                loadMUrl(newUrl);
                isNeedClear = true;
            }else{
                LogUtils.d("HSLight", "未找到本地最大版本，显示错误页");
                showErrorPage(statusCode, mappedCode, msg);
            }
        }
    }
    /**
     * 设置针对虚拟域名的离线资源
     */
    private void loadOfflineResource(final String url) {
        // An empty virtual domain means the URL is loaded as it is. Otherwise the animation starts
        // and the offline update manager is asked for the package; its callback is ignored if the
        // activity is gone or finishing by then. Without an offline update manager the error page
        // is shown with code 20010201.
        final String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(url);
        if(!TextUtils.isEmpty(vHostUrl)){
            if(GmuManager.getInstance().getOfflineUpdateManager() != null) {
                processPageStartedAnimation();
                GmuManager.getInstance().getOfflineUpdateManager().requestOfflineData(this, vHostUrl, new IOfflineUpdateManager.Callback() {
                    @Override
                    public void result(OfflineResultData resultInfo) {
                        if(getActivity() == null || getActivity().isFinishing()){
                            return;
                        }
                        processPageFinishedAnimation();
                        if (resultInfo.getErrorCode() == OfflineResultData.RESULT_SUCCESS) {
                            String newUrl = resultInfo.getOfflineFileRootPath();
                            newUrl = url.replace(vHostUrl, newUrl);
                            //加载
                            if (!url.startsWith("file://")) {
                                newUrl = "file://" + newUrl;
                            }
                            loadMUrl(newUrl);
                        } else if (resultInfo.getErrorCode() == OfflineResultData.RESULT_FAIL) {
                            showErrorPage("20010201", "", "");
                        }else if(resultInfo.getErrorCode() == OfflineResultData.RESULT_FALLBACK){
                            String pathPrefix = vHostUrl;//虚拟域名
                            if(url.startsWith("file://")){//兜底文件
                                GmuStreamPathData pathData = GmuOfflinePackManager.getInstance().getStreamPathData(url);
                                pathPrefix = "file://" + AppConfig.QII_LOCAL_STREAM_PATH + pathData.getStreamId() + File.separator + pathData.getStreamVersion();
                            }
                            String newUrl = url.replace(pathPrefix, resultInfo.getFallbackPath().substring(0, resultInfo.getFallbackPath().lastIndexOf("/")));
                            loadMUrl(newUrl);
                        }
                        // On foldable screens the page is reloaded from the network after each
                        // offline result, whatever the result was.
                        if (GmuUtils.isFlodingScreen()) {
                            mRealWebView.loadUrl("javascript:window.location.reload( true )");
                        }
                    }
                });
            }else{
                showErrorPage("20010201", "", "");
            }
        }else{
            loadMUrl(url);
        }
    }


    @Override
    protected WebViewClient createErrorPageClient() {
        return new MyErrorPageWebViewClient();
    }

    /**
     * Client for the error page. Each page start shows the loading animation and, while the
     * network is down, starts a timer that removes it after timeout milliseconds if it is still
     * attached. The removal is posted to the main looper because TimerTask runs on the timer's own
     * thread.
     */
    private class MyErrorPageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            processPageStartedAnimation();
            if(!NetworkManager.getInstance().isNetworkConnected()){
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(addploadFlag){
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                },timeout);
            }
        }

        /**
         * When an error page finishes, the bridge script and, with enableConsole, the console
         * script are injected into it, unless injectHybridJs is false. A missing config or key
         * counts as enabled, so error pages get the bridge by default.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            processPageFinishedAnimation();
            try {
                if (mErrorPage != null) {
                    if (mGmuConfig.getConfig() == null || !mGmuConfig.getConfig().has("injectHybridJs") || mGmuConfig.getConfig().getBoolean("injectHybridJs")) {
                        //找不到页面也注入hybrid.js（看项目配置）
                        for (int i = 0; i < mJsToInject.length; i++) {
                            String js = "";
                            if ("console.js".equals(mJsToInject[i]) && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                                js = JSFileConstants.Console;
                            }else if ("hsbridge.js".equals(mJsToInject[i])) {
                                js = "(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mErrorPage.evaluateJavascript(js, null);
                            } else {
                                mErrorPage.loadUrl("javascript:" + js);
                            }
                        }
                    }

                    boolean existAppend = false;
                    if (mGmuConfig.getConfig() == null || !mGmuConfig.getConfig().has("enableInjectRemoteScript") || mGmuConfig.getConfig().getBoolean("enableInjectRemoteScript")) {
                        if(mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("append_script")){
                            //允许运行时动态注入脚本
                            existAppend = true;
                        }
                    }


                    // The append_script URL is quoted with JSONObject.quote, so quotes or
                    // backslashes in it stay inside the JavaScript string literal.
                    if(existAppend){
                        String js = "var newscript = document.createElement(\"script\");" + "newscript.src=" + JSONObject.quote(mGmuConfig.getInputParams().optString("append_script")) + ";";
                        js += "document.body.appendChild(newscript);";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mErrorPage.evaluateJavascript(js, null);
                        } else {
                            mErrorPage.loadUrl("javascript:" + js);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Client for the main page: it drives the loading indicator and loading state, injects the
     * bridge when a page finishes, serves offline and decrypted resources from
     * shouldInterceptRequest and turns load errors into fallback loads or the error page.
     */
    public class LightWebClient extends LightWebViewClient {
        /**
         * Shows the indicator, sets the same offline timer as the error page client and marks the
         * page loading. The first page start records mUrl; a start with a different URL puts back
         * the pull-refresh colour and switch the previous page changed, so each page starts with
         * the configured defaults.
         */
        @Override
        public void onPageStarted(IWebviewInterface webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            processPageStartedAnimation();
            if(!NetworkManager.getInstance().isNetworkConnected()){
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(addploadFlag){
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                },timeout);
            }
            synchronized (this) {
                if(pageLoadListener != null) {
                    pageLoadListener.onLoading(true);
                }
                mIsLoading = true;
            }
            if(mCurNewUrl == null){
                mCurNewUrl = mUrl;
            }else if(mCurNewUrl != null && !mCurNewUrl.equals(url)){
                recoverBackgroundColor();
                recoverPulldonwRfreshSwitch();
                mCurNewUrl = url;
            }
        }

        /**
         * Finishing a page, in order: reports single-page finishes, injects the bridge and console
         * scripts, sends the first onPageAppear, hides an error page left from a back navigation,
         * broadcasts that preview is complete, stops the indicator and the loading state, ends any
         * pull refresh, updates the title, delivers pending scheme data and runs the scheme
         * callbacks.
         */
        @Override
        public void onPageFinished(IWebviewInterface view, String url) {

            super.onPageFinished(view, url);

            // URL中包含#的视为单页面，通知单页面加载完成
            if (url.contains("#")) {
                onMessage("onSinglePageFinished", url);
            }

            // Injection requires a config object; unlike the error page client, nothing is
            // injected when the config is null. injectHybridJs defaults to true when absent, and
            // the console script is injected only together with the bridge.
            if (mGmuConfig != null) {
                JSONObject configObj = mGmuConfig.getConfig();
                if (configObj != null) {
                    boolean needInject = true;
                    if (configObj.has("injectHybridJs")) {
                        needInject = configObj.optBoolean("injectHybridJs");
                    }
                    if (needInject) {
                        // The bridge script returns early if LightJSBridge already exists, so
                        // repeated page finishes on the same document do not replace the callbacks
                        // table; on first load it defines the bridge and dispatches a deviceready
                        // DOM event.
                        String hybridJsCode = "(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            view.evaluateJavascript(hybridJsCode, null);
                        } else {
                            view.loadUrl("javascript:" + hybridJsCode);
                        }
                        if (configObj.has("enableConsole")) {
                            boolean isEnable = configObj.optBoolean("enableConsole");
                            if (isEnable) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    view.evaluateJavascript(JSFileConstants.Console, null);
                                } else {
                                    view.loadUrl("javascript:" + JSFileConstants.Console);
                                }
                            }
                        }
                    }
                }
            }

            if (isloadViewAppear) {
                notityPageAppear();
                isloadViewAppear = false;
            }

            if (shouldDismissErrorPageOnPageFinish && mErrorPage != null) {
                mErrorPage.setVisibility(View.GONE);
                mErrorPage = null;
                shouldDismissErrorPageOnPageFinish = false;
            }

            Intent intent = new Intent();
            intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
            LocalBroadcastManager.getInstance(
                    HybridCore.getInstance().getContext()).sendBroadcast(intent);


            processPageFinishedAnimation();

            synchronized (this) {
                if (pageLoadListener != null) {
                    pageLoadListener.onLoading(false);
                }
                mIsLoading = false;
            }

            mXPullRefreshView.stopRefresh();
            mXPullRefreshView.stopLoadMore();


            IWebviewInterface webViewInterface = mRealWebView;
            String pageTitle = webViewInterface.getTitle();
            if (!isUseCustomTitle) {
                // Titles contained in the URL are skipped, because a page without a title element
                // reports part of its URL as the title.
                if (webViewInterface.getUrl() != null && !TextUtils.isEmpty(pageTitle) && !webViewInterface.getUrl().contains(pageTitle)) {
                    if (!isUseCustomTitle && isPage()) {
                        if (!isPreLoad()) {
                            setTitle(pageTitle);
                        }
                        save2GmuConfig("title", pageTitle);
                    }
                }

                fetchSubtitle();
            }

            // 检测是否有动态数据需要填充到page中
            if (getActivity() != null && !getActivity().isFinishing()) {
                SharedPreferences pref = getActivity().getSharedPreferences("gmu", Context.MODE_PRIVATE);
                String key = pref.getString("urlSchemeKey", "");
                if (!TextUtils.isEmpty(key)) {
                    final JSONObject jsonob = new JSONObject();
                    try {
                        jsonob.put(key, pref.getString(key, ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("urlSchemeKey");
                    editor.remove(key);
                    editor.apply();
                    mRealWebView.postDelayed(new Runnable() {
                        public void run() {
                            String jscode = "try{LightJSBridge.onAppJump(" + jsonob.toString() + ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mRealWebView.evaluateJavascript(jscode, null);
                            } else {
                                mRealWebView.loadUrl("javascript:" + jscode);
                            }
                        }
                    }, 1000);
                }
            }

            // 页面加载完成须校验是否需要回调
            schemeCallback();
        }


        /**
         * A fallback URL that fails tries the newest local version. Main-frame failures and
         * failures of a file ending in /app.js show the error page, except that a failing local
         * package has its version folder deleted and the page is reloaded from the stream's
         * fallback address. Other sub-resource errors are ignored.
         */
        @Override
        public void onReceivedError(IWebviewInterface view, IWebResourceRequest request, IWebResourceError error) {
            super.onReceivedError(view, request, error);
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(failingUrl)) {
                LogUtils.d("HSLight", "拦截到fallback报错------>" + failingUrl + ",errorCode=" + errorCode + "errMsg =" + error.getDescription());
                // 页面资源丢失，重新加载最新的缓存文件
                loadLocalMaxVersionFileOrShowErrorPage("20010200", String.valueOf(errorCode), String.valueOf(error.getDescription()));
                return;
            }
            if (request.isForMainFrame() || failingUrl.endsWith("/app.js")) {
                if (GmuOfflinePackManager.getInstance().isLocalOfflinePack(failingUrl)) {
                    LogUtils.w("HSLight", "加载本地离线包地址" + failingUrl + " 出错");
                    // 本地离线缓存文件,加载错误后清除对应的离线缓存缓存
                    GmuStreamPathData streamPathData = GmuOfflinePackManager.getInstance().getStreamPathData(failingUrl);
                    String filePath = AppConfig.QII_LOCAL_STREAM_PATH + streamPathData.getStreamId() + File.separator + streamPathData.getStreamVersion();
                    if (new File(filePath).exists()) {
                        GmuUtils.deleteFolder(filePath);
                        LogUtils.d("HSLight", "删除离线包文件夹" + filePath);
                    }
                    // 尝试使用fallback地址加载
                    String fallbackUrl = GmuOfflinePackManager.getInstance().getOfflineFallbackPath(streamPathData.getStreamId());
                    if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(fallbackUrl)) {
                        String urlPrefix = streamPathData.getStreamId() + File.separator + streamPathData.getStreamVersion();
                        String homeUrl = fallbackUrl.substring(0, fallbackUrl.lastIndexOf("/")) + failingUrl.substring(failingUrl.indexOf(urlPrefix) + urlPrefix.length());
                        LogUtils.d("HSLight", "使用fallback地址加载" +
                                homeUrl);
                        loadMUrl(homeUrl);
                        isNeedClear = true;
                        return;
                    }
                }
                LogUtils.e("HSLight", "HLERROR-web-20010200, URL = " + request.getUrl() + ",errorCode = " + error.getErrorCode() + ",errorMsg = " + error.getDescription());
                showErrorPage("20010200", String.valueOf(error.getErrorCode()), String.valueOf(error.getDescription()));
            }
        }

        @Override
        public void onReceivedError(IWebviewInterface view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 the WebView also reports errors through the request-based overload,
            // which handles them, so this older overload returns to avoid showing the error page
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(failingUrl)) {
                LogUtils.d("HSLight", "拦截到fallback报错------>" + failingUrl + ",errorCode=" + errorCode + "errMsg =" + description);
                // 页面资源丢失，重新加载最新的缓存文件
                loadLocalMaxVersionFileOrShowErrorPage("20010200", String.valueOf(errorCode), description);
                return;
            }
            LogUtils.e("HSLight", "HLERROR-web-20010200, URL = " + failingUrl + ",errorCode = " + errorCode + ",errorMsg = " + description);
            showErrorPage("20010200", String.valueOf(errorCode), description);

        }

        /**
         * HTTP errors on fallback addresses repair only main-frame loads by trying the newest
         * local version; other main-frame HTTP errors show the error page and sub-resource errors
         * are only passed to the base class.
         */
        @Override
        public void onReceivedHttpError(IWebviewInterface view, IWebResourceRequest request, IWebResourceResponse errorResponse) {
            String failingUrl = request.getUrl().toString();
            int statusCode = errorResponse.getStatusCode();
            if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(failingUrl)) {
                LogUtils.d("HSLight", "拦截到fallback报错------>" + request.getUrl().toString() + ",errorCode=" + statusCode + "errMsg =" + errorResponse.getReasonPhrase());
                if (request.isForMainFrame()) {
                    LogUtils.d("HSLight", "拦截到fallback报错------>" + request.getUrl().toString() + ",是主资源，开启修复");
                    // 页面资源丢失，重新加载最新的缓存文件
                    loadLocalMaxVersionFileOrShowErrorPage("20010200", String.valueOf(statusCode), errorResponse.getReasonPhrase());
                }
            } else if (request.isForMainFrame()) {

                LogUtils.e("HSLight", "HLERROR-web-20010200,URL=" + request.getUrl() + ",errorCode = " + errorResponse.getStatusCode() + ",errorMsg = " + errorResponse.getReasonPhrase());
                showErrorPage("20010200", String.valueOf(errorResponse.getStatusCode()), errorResponse.getReasonPhrase());

            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public IWebViewClient.WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, IWebResourceRequest request){
            return super.shouldInterceptRequest(view, request);
        }


        /**
         * Runs on the WebView's resource thread, not the UI thread, so it may block. For a vhost
         * resource it waits on the latch until the offline manager's callback fills resultPath,
         * then serves encrypted content first and plain file or remote content second. Other URLs
         * are only checked for encrypted content; anything not served here goes to the base class.
         */
        @Override
        public IWebViewClient.WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, String url) {
            // 判断是否符合vhost请求的规则
            if (GmuOfflinePackManager.getInstance().checkVhostResourceUrl(url)) {
                // 资源文件的路径需要重新解析
                GmuOfflinePackManager.VhostResourceData vhostResourceData = GmuOfflinePackManager.getInstance().parseVhostResourceData(url);
                if (vhostResourceData != null) {
                    final String[] resultPath = new String[1];
                    CountDownLatch cdl = new CountDownLatch(1);
                    GmuManager.getInstance().getOfflineUpdateManager().requestOfflineData(getActivity(), vhostResourceData.getVhostName() + ".vhost.light.com", new IOfflineUpdateManager.Callback() {
                        @Override
                        public void result(OfflineResultData offlineResultData) {
                            if (offlineResultData.getErrorCode() == OfflineResultData.RESULT_SUCCESS) {
                                String offlineFileRootPath = offlineResultData.getOfflineFileRootPath();
                                // A trailing slash is removed so that appending the relative path,
                                // which starts with a slash, does not produce a double separator.
                                if (offlineFileRootPath.endsWith("/")) {
                                    offlineFileRootPath = offlineFileRootPath.substring(0, offlineFileRootPath.length() -1);
                                }
                                if (isWithinFolder(offlineFileRootPath, vhostResourceData.getRelativePath())) {
                                    resultPath[0] = "file://" + offlineFileRootPath + vhostResourceData.getRelativePath();
                                } else {
                                    LogUtils.w("HSLight", "资源路径超出离线包目录" + vhostResourceData.getRelativePath());
                                }
                            } else if (offlineResultData.getErrorCode() == OfflineResultData.RESULT_FALLBACK) {
                                String fallBackFilePath = offlineResultData.getFallbackPath();
                                // 获取fallback文件夹的路径
                                fallBackFilePath = fallBackFilePath.substring(0, fallBackFilePath.lastIndexOf("/"));
                                if (!fallBackFilePath.startsWith("file://")
                                        || isWithinFolder(fallBackFilePath.substring(7), vhostResourceData.getRelativePath())) {
                                    resultPath[0] = fallBackFilePath + vhostResourceData.getRelativePath();
                                } else {
                                    LogUtils.w("HSLight", "资源路径超出fallback目录" + vhostResourceData.getRelativePath());
                                }
                            }
                            cdl.countDown();
                        }
                    });

                    try {
                        cdl.await();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting is turned into an unchecked exception, since
                        // this override cannot throw checked exceptions.
                        throw new RuntimeException(e);
                    }
                    if (!TextUtils.isEmpty(resultPath[0])) {
                        IWebViewClient.WebResourceResponseData webResourceResponseEncryptData = getWebResourceResponseEncryptData(resultPath[0]);
                        if (webResourceResponseEncryptData != null) {
                            return webResourceResponseEncryptData;
                        }
                        IWebViewClient.WebResourceResponseData webResourceResponseData = getWebResourceResponseData(resultPath[0]);
                        if (webResourceResponseData != null) {
                            return webResourceResponseData;
                        }
                    }
                }

            } else {
                IWebViewClient.WebResourceResponseData webResourceResponseEncryptData = getWebResourceResponseEncryptData(url);
                if (webResourceResponseEncryptData != null) {
                    return  webResourceResponseEncryptData;
                }
            }
           return super.shouldInterceptRequest(view, url);
        }


        /**
         * Resolves both paths canonically so .. segments and symlinks cannot escape the root.
         * Example: root /data/p with /js/a.js resolves to /data/p/js/a.js and is accepted;
         * /../q/a.js resolves to /data/q/a.js and is rejected. A null relative path is accepted,
         * and resolution errors reject.
         */
        private boolean isWithinFolder(String rootPath, String relativePath) {
            if (relativePath == null) {
                return true;
            }
            try {
                String base = new File(rootPath).getCanonicalPath();
                String target = new File(rootPath + relativePath).getCanonicalPath();
                return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        private IWebViewClient.WebResourceResponseData getWebResourceResponseEncryptData(String url) {
            if (url.startsWith("file://")) {
                // 判断是否需要进行安全性校验
                if (GmuOfflinePackManager.getInstance().needOfflineCheckSafe(url)) {
                    boolean isSync = true;
                    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                    if (!"html".equalsIgnoreCase(ext) && !"js".equalsIgnoreCase(ext)) {
                        isSync = false;
                    }

                    if (!isSync) {
                        SafeResourceLoader.getInstance().loadSafeDataForURL(url, null);

                        IWebViewClient.WebResourceResponseData data = getWebResourceResponseByEncryptData(url);
                        return data;
                    } else {
                        SafeResourceLoader.getInstance().loadSafeDataForCoreURLSync(url);
                    }
                }

                IWebViewClient.WebResourceResponseData data = getWebResourceResponseByEncryptData(url);

                if (data != null) {
                    return data;
                }

            } else if (GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(url)) {
                IWebViewClient.WebResourceResponseData data = getWebResourceResponseByEncryptData(url);
                if (data != null) {
                    return data;
                }
            }

            return null;
        }

        private IWebViewClient.WebResourceResponseData getWebResourceResponseData(String url) {
            if (url.startsWith("file://")) {
                try {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    String encoding = "UTF-8";
                    InputStream data = new FileInputStream(url.substring(7));
                    return new IWebViewClient.WebResourceResponseData(mimeType, encoding, data);
                } catch (FileNotFoundException e) {
                    LogUtils.w("HSLight", "文件资源不存在" + url);
                    return null;
                }
            } else if (GmuUtils.isHttpPath(url)) {
                InputStream is = ResourceReCoverUtil.getRemoteUrlResource(url);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                String encoding = "UTF-8";
                return new IWebViewClient.WebResourceResponseData(mimeType, encoding, is);
            }
            return null ;
        }


        @Override
        public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
            // Supported document types and jpg, jpeg, png and gif images, checked
            // case-insensitively, are downloaded instead of opened; returning true stops the web
            // view from navigating, and the download-finished listener removes the loading
            // indicator.
            if (url != null) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    if (uri.getPath() != null) {
                        String path = uri.getPath();
                        if (FileTool.isSupportFile(path) || path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".gif")) {
                            showProgressBar = false;
                            processPageStartedAnimation();
                            donwloadFile(url);
                            setDownLoadFinishListener(new DownLoadFinishListener() {
                                @Override
                                public void downLoadFinish() {
                                    processPageFinishedAnimation();
                                }
                            });
                            return true;
                        }
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 可调试的应用遇到ssl错误时取消请求，否则交给父类处理
         */
        @Override
        public void onReceivedSslError(IWebviewInterface interWebview, ISslErrorHandler handler, ISslError sslError) {
            // The debuggable flag is read from the installed ApplicationInfo; if the package
            // lookup fails, the base class decides how the error is handled.
            if (getActivity() != null) {
                String name1 = getActivity().getPackageName();
                PackageManager pm = getActivity().getPackageManager();
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(name1, PackageManager.GET_META_DATA);
                    boolean isDebugger = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
                    if (isDebugger){
                        Log.e("marlo", "onReceivedSslError");
                        handler.cancel();
                    }else {
                        super.onReceivedSslError(interWebview, handler, sslError);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    super.onReceivedSslError(interWebview, handler, sslError);
                }
            }
        }

        /**
         * After a fallback load flagged isNeedClear, history is cleared once the committed URL
         * equals mUrl, so back does not return to the failed page.
         */
        @Override
        public void doUpdateVisitedHistory(IWebviewInterface view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (isNeedClear && url.equals(mUrl) ){
                isNeedClear = false;
                mRealWebView.clearHistory();
            }
        }
    }

    /**
     * Constructed once in onCreateContentView, when showProgressBar and mProgressBarColor already
     * hold their final values.
     */
    class LightChromeClient extends LightWebChromeClient {
        public LightChromeClient() {
            super(mRealWebView, showProgressBar,R.drawable.progressbar_bg, mProgressBarColor, webgmuContentLayout);
        }

        /**
         * When the base class shows the full-screen view, the pull view, tab bar, header and
         * filler view are hidden and immersive mode is switched on. If the client asks for a video
         * orientation, landscape is forced and videoFullScreenAction stops the resulting
         * configuration change from reloading the page. It returns true in every case.
         */
        @Override
        public boolean onShowLightCustomView(View view, IWebChromeClient.CustomViewCallback callback) {
            if (super.onShowLightCustomView(view, callback)) {
                mXPullRefreshView.setVisibility(View.GONE);
                setImmersiveMode(true);
                if (mSetTabBarStatus != null){
                    mSetTabBarStatus.setStatus(0);
                }
                getHeader().setVisibility(View.GONE);
                ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);

                if (myWebViewClient.isVideoRqOrientation()) {
                    videoFullScreenAction = true;
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
            return true;
        }

        /**
         * Restores the pull view, lets the base class restore the rest and forces portrait back
         * for video, setting the flag so that orientation change does not reload either.
         */
        @Override
        public void onGmuHideCustomView() {
            if (getActivity() != null) {
                mXPullRefreshView.setVisibility(View.VISIBLE);
                super.onGmuHideCustomView();
                if (myWebViewClient.isVideoRqOrientation()) {
                    videoFullScreenAction = true;
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        /**
         * Error messages are logged. When a preview log manager exists, levels map as LOG and INFO
         * to info, ERROR to error, WARNING to warn, DEBUG and TIP to debug, and anything else to
         * info. With enableConsole, LOG and ERROR messages are also appended to the JSON array
         * stored under console in the webconsole preferences.
         */
        @Override
        public boolean onGmuConsoleMessage(IConsoleMessage consoleMessage) {
            try {
                if (consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message()) && "ERROR".equals(consoleMessage.messageLevel().toString())) {
                    LogUtils.e("HSLight", consoleMessage.message());
                }
                if (HybridCore.getAppPreviewLogManager() != null && consoleMessage != null && consoleMessage.messageLevel() != null) {
                    String t = "debug";
                    if ("LOG".equals(consoleMessage.messageLevel().toString())) {
                        t = "info";
                    } else if ("ERROR".equals(consoleMessage.messageLevel().toString())) {
                        t = "error";
                    } else if ("INFO".equals(consoleMessage.messageLevel().toString())) {
                        t = "info";
                    } else if ("WARNING".equals(consoleMessage.messageLevel().toString())) {
                        t = "warn";
                    } else if ("DEBUG".equals(consoleMessage.messageLevel().toString()) || "TIP".equals(consoleMessage.messageLevel().toString())) {
                        t = "debug";
                    } else {
                        t = "info";
                    }
                    HybridCore.getAppPreviewLogManager().saveLog(t, consoleMessage.message(), consoleMessage.sourceId(), ""+System.currentTimeMillis());
                }
                if (mGmuConfig != null && mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                    String item = "";
                    if("LOG".equals(consoleMessage.messageLevel().toString())){
                         item = "{\"level\":\"INFO\",\"log\":\"" + consoleMessage.message() + "\"}";
                    }else if ("ERROR".equals(consoleMessage.messageLevel().toString())){
                        item= "{\"level\":\"" + consoleMessage.messageLevel() + "\",\"log\":\"" + consoleMessage.message() + "\"}";
                    }
                    if (!"".equals(item)) {
                        SharedPreferences preferences = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                        if (!"".equals(preferences.getString("console", ""))) {
                            // Appends by dropping the stored array's closing bracket and adding
                            // ",item]"; for example [A] becomes [A,B].
                            String push = preferences.getString("console", "").substring(0, preferences.getString("console", "").length() - 1) + "," + item + "]";
                            SharedPreferences.Editor editor = preferences.edit();
                            //存入json串
                            editor.putString("console", push);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = preferences.edit();
                            //存入json串
                            editor.putString("console", "[" + item + "]");
                            editor.apply();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return super.onGmuConsoleMessage(consoleMessage);
        }

        /**
         * Under flagAlert the message is stored like a console log and sent as
         * {"result":[{"level":"INFO","log":message}]} through the plugin callback. The alert is
         * confirmed either way; it returns true and resets the flag only on the flagged path.
         */
        @Override
        public boolean onJsAlert(IWebviewInterface interWebview, String url, String message, IJsResult result) {
            try {
                if (flagAlert) {
                    String item = "{\"level\":\"INFO\",\"log\":\"" + message + "\"}";
                    SharedPreferences preferences = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                    if (!"".equals(preferences.getString("console", ""))) {
                        String push = preferences.getString("console", "").substring(0, preferences.getString("console", "").length() - 1) + "," + item + "]";
                        SharedPreferences.Editor editor = preferences.edit();
                        //存入json串
                        editor.putString("console", push);
                        editor.apply();
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        //存入json串
                        editor.putString("console", "[" + item + "]");
                        editor.apply();
                    }
                    JSONObject obj = new JSONObject();
                    JSONObject result1 = new JSONObject();
                    JSONArray resultArr = new JSONArray();
                    obj.put("level", "INFO");
                    obj.put("log", message);
                    resultArr.put(obj);
                    result1.put("result", resultArr);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(result1);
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
            else {
                return false;
            }
        }

        /**
         * Same title rules as onVisible: custom titles and non-page fragments are left alone, and
         * pre-rendered pages only save the title to their config.
         */
        @Override
        public void onReceivedTitle(IWebviewInterface view, String title) {
            super.onReceivedTitle(view, title);
            if (!isUseCustomTitle) {
                // 是否加载预渲染标识
                if (isPage()) {
                    boolean isPreLoad = isPreLoad();
                    if (!isPreLoad) {
                        setTitle(title);
                    }
                    save2GmuConfig("title",title);
                }
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final IWebChromeClient.GeolocationPermissionsCallback callback) {
            // From API 23, when fine location is not granted, both location permissions are
            // requested and the page gets the answer when the user decides; otherwise it is
            // granted at once. The grant is never retained, so the page is asked again next time.
            final String permission[] = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                PermissionsHelper.checkPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), permission,
                        new PermissionCallBack() {
                            @Override
                            public void onSucessed(Bundle bundle) {
                                callback.invoke(origin, true, false);
                            }

                            @Override
                            public void onFailed(Bundle bundle) {
                                callback.invoke(origin, false, false);
                            }
                        });
            }else{
                callback.invoke(origin, true, false);
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    /**
     * Starts downloads the web view cannot show. Only http and https URLs are downloaded; other
     * schemes show a toast.
     */
    private class MyWebViewDownLoadListener implements IWebDownloadListener {

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogUtils.d("tvk", "url = " + url);
            if (url.startsWith("http")) {
                setDownLoadFinishListener(new DownLoadFinishListener() {
                    @Override
                    public void downLoadFinish() {
                        processPageFinishedAnimation();
                    }
                });
                try {
                    String[] contentDispoArrays;
                    // 1. 解码, 防止中文乱码
                    if (!TextUtils.isEmpty(contentDisposition)) {
                        // The header is URL-decoded, then split on ";". A filename*=charset''name
                        // part keeps the text after the second single quote, and a plain filename=
                        // part keeps the text after the last "=" with quotes removed. Example:
                        // attachment; filename="report.pdf" gives report.pdf, and
                        // filename*=UTF-8''r%C3%A9.pdf gives ré.pdf.
                        contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
                        // 2. 按';'分割字符串
                        contentDispoArrays = contentDisposition.split(";");
                        // 3. 通过包含filename, 从而取出name
                        for (String item: contentDispoArrays) {
                            if (item.contains("filename")) {
                                // 4. 处理content-disposition有fileName*情况
                                if (item.contains("*=")) {
                                    contentDisposition = item.split("'")[2];
                                } else {
                                    contentDisposition = item.substring(item.lastIndexOf("=")+1).replace("\"", "");
                                }
                            }
                        }
                    }
                    // 取文件名：优先用content-disposition，否则取url路径最后一段
                    final Uri downloadUri = Uri.parse(url);
                    String fileName = TextUtils.isEmpty(contentDisposition)?downloadUri.getPath().toString().substring(downloadUri.getPath().toString().lastIndexOf("/")+1,
                            downloadUri.getPath().toString().length()):contentDisposition.substring(contentDisposition.lastIndexOf("/")+1,contentDisposition.length());
                    startDownLoadFIile(cookieStr,url,fileName);
                    return;

                } catch (Exception e) {
                    // Any parsing or download-start error removes the loading indicator and shows
                    // a load-failure toast if the fragment still has an activity.
                    e.printStackTrace();
                    processPageFinishedAnimation();
                    if (getActivity() != null) {
                        Toast naterror = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                        naterror.setGravity(Gravity.CENTER, 0, 0);
                        naterror.show();
                        return;
                    }
                }

            }else {
                if (getActivity()!= null) {
                    Toast naterror = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                    naterror.setGravity(Gravity.CENTER, 0, 0);
                    naterror.show();
                }
            }
        }



    }

    /**
     * Runs the base class's back handling directly, without the page check that this class's
     * onBackButtonClicked performs first.
     */
    private void super$onBackButtonClicked(View view) {
        super.onBackButtonClicked(view);
    }

}
