package com.wellebex.webgmu;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.webview.ValueCallback;
import com.wellebex.gmubase.webview.manager.GmuCookieFactory;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.LightWebView;
import com.wellebex.update.GmuOfflinePackManager;
import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {
    private static IPluginCallback mPluginCallback = null;
    private String cookieStr;
    private View gifimageView;
    private String hasRecordPageInOfflineId;
    private String mAcceptType;
    private String mCurNewUrl;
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
    private boolean mIsModifyPullBackgroundColor;
    private boolean mIsModifyPullSwitch;
    private int mProgressBarColor;
    private BadgeRedView[] mRedPointView;
    private RedPointerManager mRedPointerManager;
    private OnPageLoadListener pageLoadListener;
    private Boolean addploadFlag = false;
    private boolean mIsFirstLoad = true;
    private Boolean schemeflag = false;
    private boolean mFlodingScreenFlag = false;
    private long mResumePeriod = 0L;
    private int timeout = 1200;
    private Boolean flagAlert = false;
    private Boolean observeScreenShot = false;
    private ScreenShotListenManager mScreenShotListenManager = null;
    private LightWebClient myWebViewClient = new LightWebClient();
    private boolean isloadViewAppear = true;
    private boolean shouldDismissErrorPageOnPageFinish = false;
    private ProgressBar mProgressBar = null;
    private boolean showProgressBar = false;
    private boolean isNeedClear = false;
    private boolean videoFullScreenAction = false;

    public BroadcastReceiver eventChannelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getStringExtra("eventName");
            String result = intent.getStringExtra("result");
            dispatchEvents(intent.getAction(), eventName, result);
        }
    };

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
                    if (extra != -20121104) {
                        clickJs = "";
                    }
                } else {
                    if (extra != -20121104) {
                        clickJs = "";
                    }
                    clickJs = clickJs + changeJs;
                }
                if (!TextUtils.isEmpty(clickJs)) {
                    String js = "javascript:try{" + clickJs + "}catch(e){}";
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

    String[] mJsToInject = new String[]{"hsbridge.js", "console.js"};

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

    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * @return true：WebView 已滚动到顶部或不可见
     */
    @Override
    public Boolean computeScrollVerticalDistance() {
        return !mRealWebView.canScrollVertically(-1) || (mRealWebView.getVisibility() != View.VISIBLE);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        if(mGmuConfig != null && mGmuConfig.getConfig() != null){
            showProgressBar = mGmuConfig.getConfig().optBoolean("showProgressBar");
        }
        if(mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("showProgressBar")){
            showProgressBar = mGmuConfig.getInputParams().optBoolean("showProgressBar");
        }
        if(mGmuConfig != null && mGmuConfig.getStyleColor("progressBarColor") != Integer.MIN_VALUE){
            mProgressBarColor = mGmuConfig.getStyleColor("progressBarColor",Color.parseColor("#3F8EF0"));
        }else{
            mProgressBarColor = Color.parseColor("#3F8EF0");
        }
        if(mGmuConfig != null && mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("progressBarColor")){
            try{
                mProgressBarColor = Color.parseColor(mGmuConfig.getInputParams().optString("progressBarColor", "#3F8EF0"));
            }catch (Exception e){
                mProgressBarColor =  Color.parseColor("#3F8EF0");
            }
        }
        GmuCookieFactory.getInstance().getCookieManager(mRealWebView).setAcceptCookie(true);

        mRedPointView = new BadgeRedView[4];
        mRealWebView.setTag(mPageId);
        mRealWebView.setWebChromeClient(new LightChromeClient());
        mRealWebView.setWebViewClient(myWebViewClient);
        mRealWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mRealWebView.addJavascriptInterface(this, "callnativemethod");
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

        if(Build.VERSION.SDK_INT >= 21){
            mRealWebView.getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            GmuCookieFactory.getInstance().getCookieManager(mRealWebView).setAcceptThirdPartyCookies(mRealWebView,true);
        }
        mRealWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {//点击控件后的回退操作
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                    return true;
                }
                return false;
            }
        });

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
    private void loadMUrl(String url){
        mUrl = url;
        if(mErrorPage != null){
            mErrorPage.setVisibility(View.GONE);
            mErrorPage = null;
        }
        Uri uri = Uri.parse(url);
        if(uri != null && uri.getPath() != null && FileTool.isSupportFile(uri.getPath())) {
            showProgressBar = false;
            processPageStartedAnimation();
            donwloadFile(url);
            return;
        } else {
            mUrl = url;
        }
        synchronized (this) {
            if (pageLoadListener != null) {
                pageLoadListener.onLoading(true);
            }
            mIsLoading = true;
        }
        if(mUrl.startsWith(GmuUtils.constructAssetName("stream"))){
            mUrl = "file:///android_asset/" + mUrl;
        }
        LogUtils.d("HSLight", "web加载页面地址：" + mUrl);
        recordOfflineUrl(mUrl);
        if (mRealWebView instanceof LightWebView) {
            ((LightWebView)mRealWebView).loadUrl(mUrl);
        } else {
            mRealWebView.loadUrl(mUrl);
        }
    }
    private void recordOfflineUrl(String url){
        if (GmuOfflinePackManager.getInstance().isLocalOfflinePack(url)){
            GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(url);
            String streamId = gmuStreamPathData.getStreamId();
            File offlineStreamDir = new File(gmuStreamPathData.getOfflinePath());
            File offlineStreamFile = new File(offlineStreamDir,gmuStreamPathData.getStreamRelativeFilePath());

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
    @Override
    public void onBackButtonClicked(View view) {
        if (mRealWebView != null && mRealWebView.canGoBack()){
            if(null != mErrorPage){
                shouldDismissErrorPageOnPageFinish = true;
            }
        }
        if (mRealWebView.getUrl()!= null && mRealWebView.getUrl().contains("about:blank")){
            shouldDismissErrorPageOnPageFinish = false;
        }
        if(mRealWebView != null && mRealWebView.canGoBack()){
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

    public void fetchSubtitle(){
        if(mRealWebView == null){
            return;
        }
        mRealWebView.loadUrl("javascript:try{window.callnativemethod.setSubtitle(document.subtitle);}catch(e){if(e instanceof ReferenceError){window.callnativemethod.setSubtitle('undefined');}else{window.callnativemethod.setSubtitle('undefined');}}");
    }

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
                if ("true".equals(result)) {
                    if (getHeader() != null) {
                        WebGMUFragment.super.onBackButtonClicked(getHeader().getBackBtn());
                    }
                } else if ("false".equals(result)) {
                }
            }
        });
    }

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

}
