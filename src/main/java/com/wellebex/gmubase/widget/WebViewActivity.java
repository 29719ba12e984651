/*
 * Hosts a web page inside the base page activity and diverts links that point at supported file
 * types into a download-and-open flow. onSetContentView takes a cached or new WebViewContainer,
 * copies its web view, layouts and pull-to-refresh view into fields, and installs client proxies;
 * onInitPage then reads config and input params for error page, pull texts and titles before
 * loading the URL from parseUrlfromGmu. Downloads check storage permission, stream on a background
 * thread into external storage "/download", and post message 13 (success) or 14 (failure) to
 * fileDownloadHandler, which opens a gallery or file page. Back handling and header button
 * visibility follow both web view history and HybridCore's page manager history.
 */
package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.gmubase.Interface.IWebGMUCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.chromeclient.GmuWebViewChromeClientProxy;
import com.wellebex.gmubase.webview.client.GmuWebViewClientProxy;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用层web实现<br>
 * 此为简单webview框架，不包含内部与web之间的交互逻辑<br>
 */
public class WebViewActivity extends PageBaseActivity implements XPullRefreshView.IXScrollViewListener, XPullRefreshView.IXNegativeMenuListener{
    private static final int DISCONNECT = 1;
    private static final int NEWCONNECT = 0;
    /**
     * Web view abstraction taken from the container; loading, history, reload and title queries
     * all go through it, so it must be set by onSetContentView before onInitPage or any back or
     * refresh callback runs.
     */
    protected IWebviewInterface mWebView;
    protected WebView mWebViewConsole;
    protected WebView mErrorPage;
    protected RelativeLayout mContainerLayout;
    protected LinearLayout webgmuContentLayout;
    protected XPullRefreshView mXPullRefreshView;
    /**
     * Cached page URL: parseUrlfromGmu returns it as soon as it is non-empty, and loadUrl
     * overwrites it with every URL it actually loads.
     */
    protected String mUrl = null;
    /**
     * When non-null, pull-down refresh loads this URL instead of reloading; onMessage resets it to
     * null whenever a page starts.
     */
    protected String mFailingUrl = null;
    protected String mErrorPageUrl = null;
    /**
     * Set in onInitPage only when the callback registered under getGMUName() implements
     * IWebGMUCallback; while set, the back button delegates to its onBack instead of navigating
     * the web view.
     */
    protected IWebGMUCallback mWebGMUCallback = null;
    protected TabBarStatusListener mSetTabBarStatus;
    public DownLoadFinishListener downLoadFinishListener = null;
    /**
     * True from the moment loadUrl or shouldOverrideUrlLoading starts a load until the client
     * proxy sees onPageFinished or onReceivedError; read through isLoading.
     */
    protected boolean mIsLoading = false;
    public static final String TAG = WebViewActivity.class.getName();
    /**
     * Visibility of the base layout's status bar content, captured in onResume.
     */
    protected int statusBar;
    /**
     * Visibility of the header, captured in onResume together with statusBar.
     */
    protected int titlebarStatus;

    /**
     * From config "enablePulldownRefresh"; pushed to mXPullRefreshView in onSetContentView and
     * again by setPullRefreshEnabled in onInitPage.
     */
    protected boolean mPullRefreshEnabled = false;
    /**
     * From config "enablePullSecondary"; enables the pull-down negative menu that leads to
     * onOpenNegativeMenuPage.
     */
    protected boolean mPullSecondaryEnable = false;

    /**
     * When true, HTML titles from onReceivedTitle are ignored and the "title"/"subtitle" input
     * params are shown instead, reapplied on every onResume.
     */
    protected boolean isUseCustomTitle = false;

    /**
     * Last title reported by the web page; also saved to the GMU config under "title".
     */
    private String mWebTitle = "";

    private int mLastNetWorkStat = 0;

    public void setCommonTitle(String title) {
        if(title == null){
            return;
        }

        if("找不到网页".equals(title)){
            return;
        }

        if(title.startsWith("http") || title.startsWith("https")){
            return;
        }else if (mWebView != null && mWebView.getUrl() != null && (("http://"+title).equals(mWebView.getUrl()) || ("https://"+title).equals(mWebView.getUrl()))){
            super.setTitle("");
            return;
        } else if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().startsWith("file://") && mWebView.getUrl().endsWith(title)){
            super.setTitle("");
            return;
        }else{
            super.setTitle(title);
        }
    }

    /**
     * Status listener that this class only stores and returns; setTabBarStatusListener and
     * getTabBarStatusListener are its sole users here.
     */
    public static interface TabBarStatusListener {
        public void setStatus(int status);
    }

    /**
     * Owns the page's view hierarchy; taken from WebViewContainerFactory's cache or newly built,
     * and destroyed and nulled in onDestroy.
     */
    private IWebViewContainer mWebViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base layout exists; the footer is hidden for every web
        // page.
        getmLayout().hideFooter();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup frame) {
        LogUtils.d("Web", "onSetContentView start" + System.currentTimeMillis());
        try{
            // A cached container is preferred; both a null result and any exception thrown while
            // fetching it fall back to a fresh WebViewContainer initialised with this activity.
            mWebViewContainer = WebViewContainerFactory.getWebViewContainerCache(this);
            if (mWebViewContainer == null){
                mWebViewContainer = new WebViewContainer();
                mWebViewContainer.init(this);
            }
        }catch (Exception e){
            mWebViewContainer = new WebViewContainer();
            mWebViewContainer.init(this);
            e.printStackTrace();
        }
        // The container's root view is attached to the frame, and the fields below are references
        // into it that stay valid until onDestroy destroys the container.
        frame.addView(mWebViewContainer.getView());
        mContainerLayout = mWebViewContainer.getContainerView();
        mWebView = mWebViewContainer.getWebView();
        webgmuContentLayout = mWebViewContainer.getWebGmuContentLayout();
        mXPullRefreshView = mWebViewContainer.getXPullRefreshView();
        // Keeps the window drawing during window animations; setDrawDuringWindowsAnimating only
        // acts on API 17 to 23.
        setDrawDuringWindowsAnimating(mWebView.getInflateView());
        // Both end callbacks stop the refresh and load-more indicators and clear mIsLoading;
        // navigations set mIsLoading and may be diverted into a download.
        mWebView.setWebViewClient(new GmuWebViewClientProxy() {
            @Override
            public void onPageFinished(IWebviewInterface view, String url) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onPageFinished(view, url);
                synchronized (this) {
                    mIsLoading = false;
                }
            }
            @Override
            public void onReceivedError(IWebviewInterface view, int errorCode, String description, String failingUrl) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onReceivedError(view, errorCode, description, failingUrl);
                synchronized (this) {
                    mIsLoading = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
                synchronized (this) {
                    mIsLoading = true;
                }
                if(url != null){
                    Uri mUri = Uri.parse(url);
                    if(mUri != null){
                        if(mUri.getPath() != null){
                            // A URL whose path names a type accepted by FileTool.isSupportFile is
                            // downloaded through donwloadFile, and true is returned to report the
                            // URL as handled; other URLs go to the proxy's default handling.
                            if(FileTool.isSupportFile(mUri.getPath())){
                                donwloadFile(url);
                                return true;
                            }
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(IWebviewInterface view, String url) {
                super.onLoadResource(view, url);
            }
        });

        // Unless a custom title is in use, each received title is read back from the view,
        // filtered through setCommonTitle and persisted under "title".
        mWebView.setWebChromeClient(new GmuWebViewChromeClientProxy() {
            @Override
            public void onReceivedTitle(IWebviewInterface view, String title) {
                super.onReceivedTitle(view, title);
                if (!isUseCustomTitle){
                    mWebTitle = view.getTitle();
                    setCommonTitle(mWebTitle);
                    save2GmuConfig("title", mWebTitle);
                }
            }
        });
        if (null != mGmuConfig){
            try {
                // Both flags are read only when "enablePulldownRefresh" exists; if
                // "enablePullSecondary" is missing or not a boolean, getBoolean throws
                // JSONException after mPullRefreshEnabled is already assigned, so
                // mPullSecondaryEnable stays false.
                if (null != mGmuConfig.getConfig() &&  mGmuConfig.getConfig().has("enablePulldownRefresh")){
                    mPullRefreshEnabled = mGmuConfig.getConfig().getBoolean("enablePulldownRefresh");
                    mPullSecondaryEnable = mGmuConfig.getConfig().getBoolean("enablePullSecondary");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 设置背景颜色
        if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE){
            // getStyleColor returns Integer.MIN_VALUE for "no color"; this page's
            // "backgroundColor" wins, otherwise the main GMU's "content" background is used, and
            // if neither is set the web view keeps its default background.
            mWebView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        }else {
            GmuConfig mMainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if (mMainGmuConfig != null){
                int c = mMainGmuConfig.getStyleColor("content", "backgroundColor");
                if (c != Integer.MIN_VALUE){
                    mWebView.setBackgroundColor(c);
                }
            }
        }
        // Pull-up loading and auto-loading are always off, so onLoadMore never has work to do;
        // only pull-down refresh and the negative menu follow the config, with this activity
        // receiving both callbacks.
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        mXPullRefreshView.setEnablePullNegativeMenu(mPullSecondaryEnable);
        mXPullRefreshView.setPullLoadEnable(false);
        mXPullRefreshView.setAutoLoadEnable(false);
        mXPullRefreshView.setIXScrollViewListener(this);
        mXPullRefreshView.setIXNegativeMenuListener(this);
        mXPullRefreshView.setRefreshTime(BaseTool.getCurrentTime());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape swaps FLAG_FORCE_NOT_FULLSCREEN for FLAG_FULLSCREEN and portrait does the
        // reverse; other orientation values leave the window flags unchanged.
        super.onConfigurationChanged(newConfig);
        //横竖屏切换
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE :    // 切换到横屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    protected void onInitPage() {
        // Any local "finish_wrapper_activity" broadcast finishes this page; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_wrapper_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        Object obj = GmuManager.getInstance().getGMUCallback(getGMUName());
        if (obj instanceof IWebGMUCallback) {
            mWebGMUCallback = (IWebGMUCallback) obj;
        }

        if (null != mGmuConfig){
            mErrorPageUrl = mGmuConfig.getStringValue("config", "errorPageUrl");
            String pullrefreshtext = mGmuConfig.getStringValue("config", "pullRefreshNormalText");
            String readyText =  mGmuConfig.getStringValue("config", "pullRefreshReadyText");
            String secondaryText =  mGmuConfig.getStringValue("config", "pullRefreshRefreshingText");
            // Re-applies the config flag already read in onSetContentView, then sets the normal,
            // ready and refreshing pull texts, passing them through as read, even if null.
            setPullRefreshEnabled(mPullRefreshEnabled);
            setPullRefreshText(pullrefreshtext, readyText, secondaryText);
        }

        if (null != mInputParam){
            try {
                // The input param is checked before the config, and either one set to true selects
                // the custom title; a JSONException from getBoolean is caught, leaving
                // isUseCustomTitle at its previous value.
                if ((mInputParam.has("disableHTMLTitle") && mInputParam.getBoolean("disableHTMLTitle")) ||
                        (null != mGmuConfig && null != mGmuConfig.getConfig() && mGmuConfig.getConfig().has("disableHTMLTitle") && mGmuConfig.getConfig().getBoolean("disableHTMLTitle"))){
                    isUseCustomTitle = true;
                    if (mInputParam.has("title")){
                        setCommonTitle(mInputParam.optString("title", ""));
                    }
                    if (mInputParam.has("subtitle")){
                        fetchsubtitle();
                    }
                }else {
                    isUseCustomTitle = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs last so title and pull setup are done before loading; the URL may be null when no
        // input params exist or composition fails.
        loadUrl(parseUrlfromGmu());
    }

    /**
     * Finishes the activity on any intent it receives; it is registered only for
     * "finish_wrapper_activity".
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Page id removed from HybridCore's page manager by onStop, finish or onDestroy, whichever
     * runs first; nulling it makes the later calls skip the removal.
     */
    private String mCachePageid;
    @Override
    protected void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(mCachePageid)){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!TextUtils.isEmpty(mCachePageid)){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onInitPage; the container is destroyed after the base
        // class finishes its own teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if(mWebViewContainer != null){
            mWebViewContainer.destroy();
            mWebViewContainer = null;
        }

        if (!TextUtils.isEmpty(mCachePageid)){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }

    /**
     * 子类可重写此方法，返回webview的Url
     */
    public String parseUrlfromGmu() {
        // Returns the cached mUrl if any; otherwise composes a URL from the "startPage" input
        // param (an empty string when absent, per optString) and the GMU config. On success it
        // registers the input display adapter and caches the URL, so the adapter is registered
        // only on the first successful composition.
        if (!TextUtils.isEmpty(mUrl)){
            return mUrl;
        }
        if (mInputParam == null){
            return null;
        }
        // 静态H5文件
        String startPage = mInputParam.optString("startPage");
        // 拼接URL
        String url = mWebView.composeUrl(startPage, mGmuConfig);
        if (url != null){
            registerInputDisplayAdapter();
            mUrl = url;
            return mUrl;
        }
        return null;
    }

    public void fetchsubtitle(){
        if(mInputParam == null){
            return;
        }
        // A missing or empty "subtitle" does nothing; otherwise setting the second title is posted
        // to the header's message queue rather than done immediately.
        final String subtilte = mInputParam.optString("subtitle", "");
        if (!TextUtils.isEmpty(subtilte)) {
            getHeader().post(new Runnable() {
                @Override
                public void run() {
                    getHeader().setSecondTitle(subtilte);
                }
            });
        }
    }

    /**
     * 子类可以重写此方法进行加载url操作
     */
    public void loadUrl(String url) {
        // Applies the same supported-file check as shouldOverrideUrlLoading, so a file URL is
        // downloaded and neither mUrl nor mIsLoading changes; any other URL, including null, is
        // stored, marked loading and passed to the web view.
        if(url != null){
            Uri mUri = Uri.parse(url);
            if(mUri != null){
                if(mUri.getPath() != null){
                    if(FileTool.isSupportFile(mUri.getPath())){
                        donwloadFile(url);
                        return;
                    }
                }
            }
        }
        mUrl = url;
        synchronized (this) {
            mIsLoading = true;
        }
        mWebView.loadUrl(mUrl);
        LogUtils.d("url:", mUrl);
    }

    public void clearHistory(){
        mWebView.clearHistory();
    }

    public void setPullRefreshEnabled(boolean isEnabled){
        // Keeps the field and the pull view in step; call only after onSetContentView, since it
        // needs mXPullRefreshView.
        mPullRefreshEnabled = isEnabled;
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
    }

    public void setPullRefreshText(String pullrefreshtext, String readyText, String secondaryText){
        mXPullRefreshView.setRefreshText(pullrefreshtext, readyText, secondaryText);
    }

    @Override
    public void onBackButtonClicked(View v) {
        // The handling order is: a registered callback, then the local error page, then web view
        // history, and finally the base class back action.
        String errorPage = AppConfig.QII_LOCAL_PATH + "error.html";
        if (mWebGMUCallback != null) {
            mWebGMUCallback.onBack();
            if (getHeader() != null) {
                if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                }else{
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else if (mWebView.getUrl() != null && mWebView.getUrl().contains(errorPage)) {
            // Going back two entries skips both the error page and the entry before it; with
            // history [A, B, error.html] the page returns to A, and with too little history the
            // base back action runs instead.
            if (mWebView.canGoBackOrForward(-2)) {
                mWebView.goBackOrForward(-2);
            } else {
                super.onBackButtonClicked(v);
            }
            if (getHeader() != null) {
                if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                }else{
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            if (getHeader() != null) {
                if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else {
            super.onBackButtonClicked(v);
        }
    }

    @Override
    public Object onMessage(String keyId, Object arg) {
        LogUtils.d("Web>>>>>>onMessage", keyId);
        if ("onPageStarted".equals(keyId)) {
            // Clearing the failing URL makes a later pull-down refresh reload the current page.
            mFailingUrl = null;
        } else if ("onReceivedError".equals(keyId)) {
        } else if ("onPageFinished".equals(keyId)) {
            // Shows the header back button only while the web view or the page manager has history
            // to return to.
            if (getHeader() != null) {
                if ((mWebView != null && mWebView.canGoBack()) || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else if ("onSinglePageFinished".equals(keyId)) {
            if (getHeader() != null) {
                if ((mWebView != null && mWebView.canGoBack()) || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
                try {
                    // The close label is shown only when the page manager has history, the config
                    // sets "showCloseButton" true and the web view itself can go back. It uses
                    // LeftBtn1 when "navigationbar"/"left_item" is unset and LeftBtn2 otherwise,
                    // and the same button is hidden once the web view has no history.
                    if (HybridCore.getInstance().getPageManager().canGoBack() && mGmuConfig != null && null != mGmuConfig.getConfig() &&  mGmuConfig.getConfig().has("showCloseButton") && mGmuConfig.getConfig().getBoolean("showCloseButton")) {
                        if (mWebView != null && mWebView.canGoBack()) {
                            if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                                getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn1().setText("关闭");
                            } else {
                                getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn2().setText("关闭");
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
        }
        return super.onMessage(keyId, arg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hardware acceleration is requested for the window on every resume.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Custom titles are re-applied on each resume so the input-param title and subtitle stay
        // shown when the page comes back.
        if (isUseCustomTitle){
            if (mInputParam != null && mInputParam.has("title") ){
                setCommonTitle(mInputParam.optString("title", ""));
            }
            if (mInputParam != null && mInputParam.has("subtitle") ){
                fetchsubtitle();
            }
        }
        if ( getActivity() instanceof PageBaseActivity ){
            // Records status bar and header visibility while the page is in front.
            statusBar = ((PageBaseActivity) getActivity()).getBaseLayout().getStatusbarContent().getVisibility();
            titlebarStatus = getHeader().getVisibility();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        // Always reports true to the pull view's vertical scroll-distance query.
        return true;
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh reloads the current page, or reloads the failing URL when one is set.
        if (mFailingUrl == null) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(mFailingUrl);
        }
    }

    @Override
    public void onStopRefresh() {
    }

    @Override
    public void onStopLoadMore() {

    }

    public static String getGMUName() {
        // Key used in onInitPage to look up this page's registered GMU callback.
        return "web";
    }

    @Override
    public void onOpenNegativeMenuPage() {
        // The negative menu only shows a toast.
        Toast.makeText(this, "打开负一屏", Toast.LENGTH_SHORT).show();
    }

    public IWebviewInterface getWebView() {
        return mWebView;
    }

    /**
     * Synchronized on the activity; mIsLoading is written from the client proxies and loadUrl.
     */
    public synchronized boolean isLoading() {
        return mIsLoading;
    }


    @Override
    public void refreshPage() {
        mWebView.reload();
    }


    public void setTabBarStatusListener(TabBarStatusListener setTabBarStatus) {
        this.mSetTabBarStatus = setTabBarStatus;

    }

    public TabBarStatusListener getTabBarStatusListener() {
        return mSetTabBarStatus;
    }

    /**
     * 获取文件名
     */
    public String getReallyFileName(String url) {
        // Does blocking network I/O, so it is called from the background thread in
        // downloadFileFromServer(String). It returns null for a null or empty URL, and on a
        // connection failure returns whatever had been derived so far, usually "".
        String filename = "";
        if (url == null || url.length() < 1) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            // 发起请求，跳转后的最终地址由getURL取得
            conn.getResponseCode();
            URL urlInput = conn.getURL();
            LogUtils.d("H3c", "x:" + urlInput);
            filename = conn.getHeaderField("Content-Disposition");
            // The header is URL-decoded, split on ";", and each part mentioning "filename"
            // overwrites the result, so the last such part wins. Example: ` attachment;
            // filename="report.pdf"` gives `"report.pdf"` after the last "=", then quotes are
            // stripped to report.pdf; `filename*=UTF-8''report.pdf` split on "'" gives
            // ["filename*=UTF-8", "", "report.pdf"], and index 2 is taken.
            if (!TextUtils.isEmpty(filename)) {
                filename = URLDecoder.decode(filename, "UTF-8");
                String[] array = filename.split(";");
                for (String str : array) {
                    if (str.contains("filename")) {
                        if (str.contains("*=")) {
                            filename = str.split("'")[2];
                        } else {
                            filename = str.substring(str.lastIndexOf("=") + 1);
                            if (filename.startsWith("\"")) {
                                filename = filename.substring(filename.indexOf('"') + 1, filename.lastIndexOf('"'));
                            }
                        }
                    }
                }
            }
            // Without a usable header, the path of the final redirected URL is used.
            if (TextUtils.isEmpty(filename) || filename.length() < 1) {
                filename = urlInput.getPath();
            }
            Uri parse = Uri.parse(url);
            // Only the last path segment is kept, e.g. "/files/doc/a.pdf" gives "a.pdf"; if the
            // name is still empty, the original URL's last path segment is used.
            if (TextUtils.isEmpty(filename)) {
                filename = parse.getPath().toString().substring(parse.getPath().toString()
                    .lastIndexOf("/") + 1, parse.getPath().toString().length());
            } else {
                filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return filename;
    }

    /**
     *
     * @param url 下载路径
     * @param fileName 文件名称
     * @param path 文件路径
     */
    public File downloadFileFromServer(String url, String fileName, String path, Handler handler) throws IOException {
        File resultFile = null;
        String state = Environment.getExternalStorageState();
        // Runs only with external storage mounted; otherwise it returns null and sends no message.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // Resolved before any network access, so a file name that escapes the directory
                // throws IOException, which is caught below and makes the method return null.
                File target = resolveInside(path, fileName);
                //读取文件
                URLWrapper wrapper = new URLWrapper(url);
                URLConnection connection = wrapper.openConnection(null, 5* 1000, null, null, null, true, null, null, null);
                InputStream inputStream = connection.getInputStream();
                //设置下载文件的储存位置
                File file = new File(path);
                // mkdir creates only the last directory level, so the parent of path must already
                // exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                // path now holds the full file path; it names the same file as target and is the
                // value sent back in the message.
                path = path + "/" + fileName;
                resultFile = target;
                OutputStream outputStream = new FileOutputStream(path);
                BufferedInputStream bInputStream = new BufferedInputStream(inputStream);
                byte[] bytes = new byte[1024 * 64];
                int count;
                int length = 0;
                //读取到的数据长度
                while ((count = bInputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, count);
                    length += count;
                }
                //释放资源
                outputStream.close();
                bInputStream.close();
                inputStream.close();
                // Success is reported as message 13 with the file name in obj and the full path
                // under "path"; a zero-byte download sends no message.
                if (length != 0) {
                    Message state_message = new Message();
                    state_message.what = 13; //返回文件下载成功状态码
                    state_message.obj = fileName;
                    Bundle message = new Bundle();
                    message.putString("path", path);
                    state_message.setData(message);
                    handler.sendMessage(state_message); //发送文件下载成功消息
                }
            } catch (FileNotFoundException e){
                // This runs on a worker thread, so a Looper is prepared for the Toast; the
                // activity is finished before the loop starts.
                Looper.prepare();
                Toast toast = Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
                Looper.loop();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return resultFile;
    }

    /**
     * 申请读写权限后下载文件
     * @param url
     */
    public void donwloadFile(String url) {
        // The reflective load of the file helper class only logs its failures; the download
        // continues either way.
        try {
            //文件下载SDK
            Class.forName("com.wellebex.filegmu.FileUtiles").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        final String url1 = url;
        Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Permission is checked on the page manager's current activity. Below API 23, permission
        // stays 0, which equals PERMISSION_GRANTED, so the download starts directly.
        Activity page = HybridCore.getInstance().getPageManager().getCurrentActivity();
        int permission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = page.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Requests read and write storage permission; a grant starts the download and a
            // refusal only shows a toast.
            PermissionsHelper.checkPermission(page, permissions, new PermissionCallBack() {
                @Override public void onSucessed(Bundle permissionState) {
                    downloadFileFromServer(url1);
                }

                @Override public void onFailed(Bundle failedPermissions) {
                    Toast toast = Toast.makeText(getActivity(),"未获取读写权限！" , Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }else{
            downloadFileFromServer(url1);
        }
    }

    /**
     * 从服务器中下载文件
     * @param url
     */
    public void downloadFileFromServer(final String url) {
        // Downloads on a new thread and reports back through fileDownloadHandler, so the result is
        // handled on that handler's thread.
        final Handler handler = fileDownloadHandler;

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only http and https URLs are downloaded; anything else shows a toast through
                    // a Looper prepared on this worker thread.
                    if(url.startsWith("http")){
                        String fileName = getReallyFileName(url);
                        try {
                            if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".jpeg") || url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".gif") || url.toLowerCase().contains(".pdf")) {

                                if (!fileName.contains(".")) {
                                    String suffix = url.substring(url.lastIndexOf("."));
                                    fileName = fileName + suffix;
                                }

                                try {
                                    fileName = URLDecoder.decode(fileName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Files are saved under the external storage "download" directory.
                            downloadFileFromServer(url, fileName, Environment.getExternalStorageDirectory() + "/download", handler);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Looper.prepare();
                        Toast toast = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Looper.loop();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadFileFromWeb(String cookieStr, String url, final String fileName, final String path){
        // onPreExecute loads the helper class and shows the loading toast before doInBackground
        // opens the connection with the given Cookie header.
        new AsyncTask<Void, Void, Void>(){
            @Override protected void onPreExecute() {
                super.onPreExecute();
                try {
                    //文件下载SDK
                    Class.forName("com.wellebex.filegmu.FileUtiles").newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override protected Void doInBackground(Void... params) {
                Activity page = HybridCore.getInstance().getPageManager().getCurrentActivity();
                int permission = 0;
                //进行文件写入
                if (Build.VERSION.SDK_INT >= 23) {
                    // Same permission rule as donwloadFile: below API 23 the value stays 0, which
                    // counts as granted.
                    permission = page.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                try {
                    // An empty URL returns before connecting and sends no message.
                    if(TextUtils.isEmpty(url)){
                        return null;
                    }
                    URL uri = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                    conn.addRequestProperty("Cookie", cookieStr);
                    conn.setDoInput(true);
                    conn.connect();

                    // The connection is already open while permission is requested; on a grant it
                    // is read on a new thread, and on a refusal failure message 14 is sent.
                    if(permission != PackageManager.PERMISSION_GRANTED){
                        String[] permissions = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        PermissionsHelper.checkPermission(page, permissions, new PermissionCallBack() {
                            @Override public void onSucessed(Bundle permissionState) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            InputStream inputStream = conn.getInputStream();
                                            //设置下载文件的储存位置
                                            File file = new File(path);
                                            if (!file.exists()) {
                                                file.mkdir();
                                            }
                                            String path1 = path + "/" + fileName;
                                            // The output file must lie inside path; a name that
                                            // escapes it throws IOException, which is reported as
                                            // message 14.
                                            File resultFile = resolveInside(path, fileName);
                                            OutputStream outputStream = new FileOutputStream(resultFile);
                                            BufferedInputStream bInputStream = new BufferedInputStream(inputStream);
                                            byte[] bytes = new byte[1024 * 64];
                                            int count;
                                            int length = 0;
                                            //读取到的数据长度
                                            while ((count = bInputStream.read(bytes)) != -1) {
                                                outputStream.write(bytes, 0, count);
                                                length += count;
                                            }
                                            //释放资源
                                            outputStream.close();
                                            bInputStream.close();
                                            inputStream.close();
                                            // Unlike downloadFileFromServer, a zero-byte download
                                            // here is reported as failure 14.
                                            if (length != 0) {
                                                Message state_message = new Message();
                                                state_message.what = 13; //返回文件下载成功状态码
                                                state_message.obj = fileName;
                                                Bundle message = new Bundle();
                                                message.putString("path", path1);
                                                state_message.setData(message);
                                                fileDownloadHandler.sendMessage(state_message); //发送文件下载成功消息
                                            } else{
                                                Message msg = Message.obtain();
                                                msg.what = 14;
                                                fileDownloadHandler.sendMessage(msg);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Message msg = Message.obtain();
                                            msg.what = 14;
                                            fileDownloadHandler.sendMessage(msg);
                                        }
                                    }
                                }).start();
                            }

                            @Override public void onFailed(Bundle failedPermissions) {
                                Message msg = Message.obtain();
                                msg.what = 14;
                                fileDownloadHandler.sendMessage(msg);
                            }
                        });
                    } else{
                        // Permission already granted: the file is streamed directly on the
                        // AsyncTask's background thread, with the same success and failure
                        // messages.
                        try {
                            InputStream inputStream = conn.getInputStream();
                            //设置下载文件的储存位置
                            File file = new File(path);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            String path1 = path + "/" + fileName;
                            File resultFile = resolveInside(path, fileName);
                            OutputStream outputStream = new FileOutputStream(resultFile);
                            BufferedInputStream bInputStream = new BufferedInputStream(inputStream);
                            byte[] bytes = new byte[1024 * 64];
                            int count;
                            int length = 0;
                            //读取到的数据长度
                            while ((count = bInputStream.read(bytes)) != -1) {
                                outputStream.write(bytes, 0, count);
                                length += count;
                            }
                            //释放资源
                            outputStream.close();
                            bInputStream.close();
                            inputStream.close();
                            if (length != 0) {
                                Message state_message = new Message();
                                state_message.what = 13; //返回文件下载成功状态码
                                state_message.obj = fileName;
                                Bundle message = new Bundle();
                                message.putString("path", path1);
                                state_message.setData(message);
                                fileDownloadHandler.sendMessage(state_message); //发送文件下载成功消息
                            } else{
                                Message msg = Message.obtain();
                                msg.what = 14;
                                fileDownloadHandler.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = 14;
                            fileDownloadHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e){
                    Message msg = Message.obtain();
                    msg.what = 14;
                    fileDownloadHandler.sendMessage(msg);
                }
                return null;
            }

            @Override protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * 文件下载-公共调用类
     * @param Cookies web加载后的Cookies
     * @param url 文件的下载地址
     * @param fileName 文件名（传输文件名或者原文件路径对应文件名）
     */
    public void startDownLoadFIile(String Cookies, String url, String fileName) {
        // Public entry for downloads that need page cookies; files go into the external storage
        // "download" directory.
        downloadFileFromWeb(Cookies, url, fileName, Environment.getExternalStorageDirectory() + "/download");
    }

    /**
     * 文件下载监听器
     * @param downLoadFinishListener 文件下载完成监听器
     */
    public void setDownLoadFinishListener(DownLoadFinishListener downLoadFinishListener) {
        // Only one listener is kept: later calls are ignored until fileDownloadHandler fires it
        // once for the next result message and clears it.
        if (this.downLoadFinishListener == null){
            this.downLoadFinishListener = downLoadFinishListener;
        }
    }

    public interface DownLoadFinishListener{
        void downLoadFinish();
    }

    /**
     * 解析下载目录中的目标文件，文件须位于该目录之内
     */
    private static File resolveInside(String base, String name) throws IOException {
        // Canonical paths resolve ".." and symbolic links, and the target must lie strictly below
        // dir. With base "/sdcard/download", "../x" becomes "/sdcard/x" and is rejected; an empty
        // name resolves to the directory itself, which lacks the trailing separator and is
        // rejected too. The appended separator also stops a sibling such as "/sdcard/downloadx"
        // from passing the check.
        File dir = new File(base);
        File target = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * 处理文件下载结果，成功后打开文件
     */
    private Handler fileDownloadHandler = new Handler() {
        // Created with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread that constructs the activity. Every message first fires and clears the finish
        // listener.
        @Override public void handleMessage(Message msg) {
            //通知下载完成监听器
            if(downLoadFinishListener != null){
                downLoadFinishListener.downLoadFinish();
                downLoadFinishListener = null;
            }

            if (msg.what == 13) {

                try {
                    FragmentActivity mActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    final String filename = (String) msg.obj;
                    Bundle bundle = msg.getData();
                    final String path = bundle.getString("path");
                    // The suffix is the text after the last "." and is compared
                    // case-insensitively, e.g. "a.PNG" gives "PNG"; a name with no dot is used
                    // whole as its suffix.
                    String fileSuffix = filename.substring(filename.lastIndexOf(".") + 1);

                    if ("jpg".equalsIgnoreCase(fileSuffix) || "png".equalsIgnoreCase(fileSuffix) || "gif".equalsIgnoreCase(fileSuffix) || "jpeg".equalsIgnoreCase(fileSuffix)) {
                        String imageUrl = "file://" + path;
                        //跳转到openGmu, 需要传入的参数 Imageparams传入图片地址
                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(imageUrl);
                        jsonObject.put("images", jsonArray);

                        JSONObject data = new JSONObject();
                        data.put("imageparams", jsonObject);

                        GmuManager.getInstance().openGmu(mActivity, "gmu://gallery_priview", data, null);

                    } else {

                        // Other files open the file GMU titled with the name minus its last
                        // extension, e.g. "report.v2.pdf" becomes "report.v2"; paths containing
                        // "/previewcache/" are also flagged isPreview.
                        String title = filename;
                        if(title.contains(".")){
                            title = title.substring(0,title.lastIndexOf("."));
                        }
                        //跳转到openGmu, 需要传入的参数为 filepath, isPreview
                        JSONObject data = new JSONObject();
                        data.put("filePath", path);
                        if (path.contains("/previewcache/")) {
                            data.put("isPreview", true);
                        }
                        Bundle gmuBundle = new Bundle();
                        gmuBundle.putString("bundle_key_gmu_title", title);
                        GmuManager.getInstance().openGmu(mActivity, "gmu://file", data, gmuBundle);
                    }
                    // This page finishes once the target page has been opened; an exception thrown
                    // earlier skips the finish and is only logged.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 14) {
                // Failure message 14 only shows a toast and leaves the page open.
                Toast toast = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }
    };

    /**
    * 通过反射让窗口动画期间也绘制页面
    */
    private void setDrawDuringWindowsAnimating(View v){
        // Acts only from API 17 (JELLY_BEAN_MR1) through API 23 (M); outside that range it does
        // nothing.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            return;
        }
        try {
            // The method is looked up on the parent of the root view and invoked reflectively; a
            // missing method or any other failure is only logged.
            Object rootView = v.getRootView().getParent();
            Method method = rootView.getClass().getDeclaredMethod("setDrawDuringWindowsAnimating", boolean.class);
            method.setAccessible(true);
            method.invoke(rootView, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新动画状态
     */
    private void handleDispatchDoneAnimating(View v) {
        try {
            Object rootView = v.getRootView().getParent();
            Method method = rootView.getClass().getDeclaredMethod("handleDispatchDoneAnimating");
            method.setAccessible(true);
            method.invoke(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
