package com.wellebex.jsnative.extend.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.chromeclient.IWebChromeClient;
import com.wellebex.gmubase.widget.LightWebChromeClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.jsnative.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.ui.component.WXWeb;
import org.apache.weex.ui.view.IWebView;
import org.apache.weex.ui.view.WXWebView;
import org.apache.weex.utils.WXUtils;
import org.json.JSONObject;

/**
 * 弱类型的嵌入本地Webview封装
 * Weex webview component
 */
public class WXWebEx extends WXWeb {

    /**
     * Host view returned by the superclass; setPictureListener treats it as a FrameLayout whose
     * child 0 is the web view, and changeHeight resizes it.
     */
    private View mView;
    /**
     * Progress bar color as an ARGB int parsed from mProgressBarColor; pushed to the chrome client
     * when the progressbarcolor property is set.
     */
    private int mColor;
    private CommonChromeClient webChromeClient;
    /**
     * Only applies to links that match none of the custom schemes checked earlier in
     * shouldOverrideUrl.
     */
    private boolean isJumpGmu = false;//是否直接跳转独立gmu页面
    /**
     * Set on the first page finish and not cleared anywhere in this class; until then content
     * heights are tracked but no changeheight event is fired.
     */
    private boolean isFinished = false;
    /**
     * Holds a View visibility constant (VISIBLE, INVISIBLE or GONE) read from the current
     * PageBaseActivity in initComponentHostView.
     */
    private int statusBar;//记录是否显示状态栏
    private int titlebarStatus;//记录是否显示titlebar
    /**
     * Read by the CommonChromeClient constructor; a later true value reaches the client through
     * setShowProgressBar.
     */
    private boolean showProgressBar = false;
    /**
     * Hex color string parsed by Color.parseColor; this same value is the fallback when a supplied
     * color cannot be parsed.
     */
    private String mProgressBarColor = "#3F8EF0";

    public WXWebEx(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    /**
     * 初始化
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The superclass builds the host view; the casts of mWebView to WXWebView below rely on it
        // existing after this call.
        mView = super.initComponentHostView(context);
        // Turns on window hardware acceleration for the current activity, which web view video
        // playback relies on; skipped when the page manager has no current activity.
        if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null) {
            HybridCore.getInstance().getPageManager().getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        //设置video全屏效果
        final IWebviewInterface currentWebView = ((WXWebView) mWebView).getCurrentWebView();
        // The chrome client reads showProgressBar and mColor when it is constructed; later
        // property changes reach it only through its setters.
        webChromeClient = new CommonChromeClient(currentWebView);
        currentWebView.setWebChromeClient(webChromeClient);
        //处理url自定义scheme
        ((WXWebView) mWebView).setOnShouldOverrideUrlListener(new IWebView.OnShouldOverrideUrlLoadingListener() {
            @Override
            public void onOverrideUrlLoading(IWebviewInterface webview, String url) {
                // With a script listener, the event carries the url and this component's ref so
                // script can decide and call shouldOverrideUrl itself; without one, the link is
                // handled natively with fromJs set to true.
                if (getEvents().contains("shouldstartload")) {//是否有监听器（事件），如有运用拦截方式
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("ref",getRef());
                    fireEvent("shouldstartload", params);
                } else {
                    shouldOverrideUrl(url, true);
                }
            }
        });
        //标题output
        mWebView.setOnPageListener(new IWebView.OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                // Each page callback builds and fires its event only when script has registered
                // it.
                if (getEvents().contains("receivedtitle")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", title);
                    fireEvent("receivedtitle", params);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (getEvents().contains("pagestart")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    fireEvent("pagestart", params);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
                // The pagefinish event also carries the history flags, so script can enable or
                // disable back and forward controls.
                if (getEvents().contains("pagefinish")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("canGoBack", canGoBack);
                    params.put("canGoForward", canGoForward);
                    fireEvent("pagefinish", params);
                }
                // Set even when no pagefinish listener exists, because it is what enables
                // changeheight events.
                isFinished = true;
            }

        });
        mColor = Color.parseColor(mProgressBarColor);
        // Must run after the superclass has created mView, since it reads child 0 of that view.
        setPictureListener();
        if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null) {
            // Both casts assume the current activity is a PageBaseActivity.
            statusBar = ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getBaseLayout().getStatusbarContent().getVisibility();
            titlebarStatus = ((PageBaseActivity) HybridCore.getInstance().getPageManager().getCurrentActivity()).getHeader().getVisibility();
        }
        return mView;
    }

    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, and false for
     * an empty list, so startActivity is only called when a handler exists.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    @Override
    protected boolean setProperty(String key, Object param) {
        // Keys are lower-cased, so "showProgressBar" and "showprogressbar" both match; unknown
        // keys go to WXWeb, and each key handled here returns true.
        switch (key.toLowerCase()) {
            case "openinnewpage":
                boolean res = WXUtils.getBoolean(param, false);
                isJumpGmu = res;
                return true;
            case "intercepttouchevent":
                boolean intercept = WXUtils.getBoolean(param, false);
                // Only a true value installs the touch listener; a later false does not remove it.
                if (intercept) {
                    interceptTouchEvent();
                }
                return true;
            case "showprogressbar":
                boolean show = WXUtils.getBoolean(param, false);
                // Only a true value changes anything; false leaves an already shown progress bar
                // on.
                if (show) {
                    showProgressBar = true;
                    webChromeClient.setShowProgressBar(true);
                }
                return true;
            case "progressbarcolor":
                // An unparseable string such as "notacolor" makes parseColor throw, and the catch
                // falls back to the default blue.
                mProgressBarColor = WXUtils.getString(param, mProgressBarColor);
                try {
                    mColor = Color.parseColor(mProgressBarColor);
                } catch (Exception e) {
                    mColor = Color.parseColor("#3F8EF0");
                }
                webChromeClient.setProgressBarColor(mColor);
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    /**
     * 拦截touch事件
     */
    private void interceptTouchEvent() {
        // While a gesture is in progress the web view asks its parents not to intercept, so an
        // enclosing scroller cannot take it; any action other than ACTION_UP, including
        // ACTION_CANCEL, keeps that request, and only ACTION_UP releases it. The listener returns
        // false, so the web view still handles every touch.
        if (mWebView != null) {
            ((WXWebView) mWebView).getCurrentWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((WXWebView) mWebView).getCurrentWebView().requestDisallowInterceptTouchEvent(false);
                    } else {
                        ((WXWebView) mWebView).getCurrentWebView().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Replaces the host view's layout params with FrameLayout params: wrap-content width and the
     * given height in pixels.
     */
    private void changeHeight(int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height);
        mView.setLayoutParams(params);
    }

    /**
     * 监听内容高度变化，页面加载完成后通知js端新的高度
     */
    private void setPictureListener() {
        IWebviewInterface webview = (IWebviewInterface) ((FrameLayout) mView).getChildAt(0);
        webview.setPictureListener(new IWebviewInterface.IPictureListener() {
            // Starts at 0, so a content height of 0 is never reported.
            int previousHeight;

            @Override
            public void onNewPicture(IWebviewInterface webview, Picture picture) {
                int contentHeight = webview.getContentHeight();
                // Redraws that do not change the content height are ignored, so at most one event
                // is fired per height change.
                if (previousHeight == contentHeight) {
                    return;
                }
                previousHeight = contentHeight;
                Activity mActivity = (Activity) getContext();
                Display display = mActivity.getWindowManager().getDefaultDisplay();
                // Content height is in CSS pixels; it is multiplied by the display density, then
                // scaled to the Weex viewport width. For example, 500 at density 3 gives 1500 px,
                // and 1500 * 750 / 1080 = 1041 after integer division, with a viewport of 750 and
                // a display 1080 px wide.
                int newHeight = (int) (contentHeight * getContext().getResources().getDisplayMetrics().density);
                int jsNativeHeight = newHeight * getInstance().getInstanceViewPortWidth() / display.getWidth();
                Log.d("WXWebEx", "onNewPicture jsNative height=" + jsNativeHeight);
                // Before the first page finish the height is still stored in previousHeight, so a
                // height that does not change afterwards is not fired again.
                if (isFinished) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("height", jsNativeHeight);
                    fireEvent("changeheight", params);
                }
            }
        });
    }


    /**
     * 页面跳转
     */
    @JSMethod
    public void shouldOverrideUrl(String param, boolean fromJs) {
        // A false fromJs does nothing; the native override listener always passes true.
        if (fromJs) {
            try {
                JSONObject paramJson;
                if (param.startsWith("android://")) {
                    String id = param.substring(param.lastIndexOf("/") + 1);
                    Integer itemId = Integer.parseInt(id);
                } else if (param.startsWith("androidnews://")) {
                    int from = param.indexOf("/") + 2;
                    String subStr = param.substring(from);
                    String subStr1 = subStr.substring(5, 6);
                    String startPage;
                    if (subStr1.equals(":")) {
                        startPage = param.substring(from);
                    } else {
                        String devId = param.substring(from).substring(0, 5);
                        String reg = ":";
                        String subStr2 = param.substring(from).substring(5);
                        startPage = devId + reg + subStr2;
                    }
                    paramJson = new JSONObject();
                    paramJson.put("startPage", startPage);
                    GmuManager.getInstance().openGmu(getContext(), "gmu://web", paramJson, null);
                } else if (isJumpGmu) {
                    paramJson = new JSONObject();
                    paramJson.put("startPage", param);
                    GmuManager.getInstance().openGmu(getContext(), "gmu://web", paramJson, null);
                } else {
                    // "http" also matches https; links in these schemes load in this view, and any
                    // other scheme, such as a tel: link, is offered to other apps through an
                    // ACTION_VIEW intent.
                    if (param.startsWith("http") || param.startsWith("gap") || param.startsWith("file")) {
                        mWebView.loadUrl(param);
                    } else {
                        try {
                            Intent conn =new Intent(Intent.ACTION_VIEW, Uri.parse(param));
                            if(isIntentAvailable(getContext(),conn)) {
                                getContext().startActivity(conn);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, non-static client: it reads the outer showProgressBar and mColor when constructed,
     * attaches the progress bar to the instance container view, forwards titles to the page
     * listener, and rotates the screen around full-screen custom views.
     */
    public class CommonChromeClient extends LightWebChromeClient {

        public CommonChromeClient(IWebviewInterface webView) {
            super(webView, showProgressBar, R.drawable.hljsn_progressbar_bg, mColor, (ViewGroup) getInstance().getContainerView());
        }

        @Override
        public void onReceivedTitle(IWebviewInterface view, String title) {
            super.onReceivedTitle(view, title);
            // Routes the title into the OnPageListener set in initComponentHostView, which fires
            // receivedtitle; it passes view.getTitle() rather than the title argument.
            if (((WXWebView) mWebView).getOnPageListener() != null) {
                ((WXWebView) mWebView).getOnPageListener()
                        .onReceivedTitle(view.getTitle());
            }
        }

        /**
         * Root view width saved when a custom view is shown, and written back to the root layout
         * params when it is hidden.
         */
        private int width;

        @Override
        public boolean onShowLightCustomView(View view, IWebChromeClient.CustomViewCallback callback) {
            // Read before the super call, so it is the width from before the custom view appeared.
            int rootWidth = getInstance().getRootView().getLayoutParams().width;
            // The width is saved and landscape is requested only when the superclass reports that
            // it showed the view; true is returned either way.
            if (super.onShowLightCustomView(view, callback)) {
                width = rootWidth;
                // 适配横竖屏
                if (((WXWebView) mWebView).getWebViewClient()
                        .isVideoRqOrientation()) {
                    HybridCore.getInstance().getPageManager().getCurrentActivity()
                            .setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
            return true;
        }

        @Override
        public void onGmuHideCustomView() {
            super.onGmuHideCustomView();
            ViewGroup.LayoutParams layoutParams = getInstance().getRootView()
                    .getLayoutParams();
            layoutParams.width = width;
            getInstance().getRootView().setLayoutParams(layoutParams);

            // 适配横竖屏
            if (((WXWebView) mWebView).getWebViewClient()
                    .isVideoRqOrientation()) {
                HybridCore.getInstance().getPageManager().getCurrentActivity()
                        .setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        }
    }

}
