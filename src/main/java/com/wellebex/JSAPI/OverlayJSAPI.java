/*
 * Shows a transparent WebView as a window-level overlay on top of a hybrid page and reports the
 * overlay's result back through IPluginCallback. The content is either an HTML string or a URL
 * passed in from JavaScript. show validates the params and stores them in fields, then on the main
 * thread finds the host activity from the page id and calls initWebView, which configures the
 * WebView, adds it to the activity's WindowManager and loads the content. Load errors, sendResult
 * and a repeated show all end in dismiss, which removes and destroys the view asynchronously on
 * the main thread. mData, mDataType, mCallbackDataType and mPageId are shared by these steps, so a
 * second show overwrites them while the earlier overlay is still open.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UAManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OverlayJSAPI {

    /**
     * sendResult treats this result string as no answer: nothing is reported and the overlay stays
     * open.
     */
    private static final String JS_CALL_ERROR = "undefined";
    /**
     * Holds the current overlay view. It is non-null from initWebView until the posted dismiss
     * runnable clears it, and show uses it to close a previous overlay before building a new one.
     */
    private WebView mWebView;
    private IPluginCallback mPluginCallback;
    /**
     * Used both to find the host activity and as the WebView tag; error callbacks only report a
     * failure while the tag still matches this value.
     */
    private String mPageId;
    private String mData;
    private String mDataType;
    /**
     * Always "text" or "json" once show has normalised it; it decides how sendResult wraps the
     * result.
     */
    private String mCallbackDataType;

    public OverlayJSAPI() {
        mPluginCallback = null;
        mWebView = null;
    }

    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * Validation runs on the calling thread. An empty params object fails with 10002, a missing or
     * null data key with 10001, and non-string or blank data with 10002. Only after every check
     * passes is the WebView work posted to the main thread.
     */
    public void show(JSONObject params) {
        if (params == null || TextUtils.isEmpty(params.toString())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:Params are empty!");
            }
            return;
        }
        if (!params.has("data") || params.isNull("data")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[data]");
            }
            return;
        }
        // opt returns the raw value, so a number or object under data is rejected instead of being
        // turned into text.
        Object objData = params.opt("data");
        if (objData instanceof String) {
            mData = String.valueOf(objData);
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[data]");
            }
            return;
        }

        // 下面的无效数据，进行自动的处理
        mDataType = params.optString("dataType", "strh5");
        mCallbackDataType = params.optString("callbackDataType", "text");

        // Whitespace-only data such as "  " passes the instanceof check but is rejected here with
        // 10002.
        if (TextUtils.isEmpty(mData.trim())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[data]");
            }
            return;
        }
        // Unknown values fall back to defaults instead of failing, e.g. dataType "html" becomes
        // "strh5" and callbackDataType "xml" becomes "text".
        if (TextUtils.isEmpty(mDataType) || (!"strh5".equals(mDataType) && !"url".equals(mDataType))) {
            mDataType = "strh5";
        }
        if (TextUtils.isEmpty(mCallbackDataType) || (!"text".equals(mCallbackDataType) && !"json".equals(mCallbackDataType))) {
            mCallbackDataType = "text";
        }

        mPageId = params.optString("pageid");
        if (TextUtils.isEmpty(mPageId)) {
            // Without an explicit pageid, the current activity's page id is used; the cast
            // requires that activity to be a PageBaseActivity.
            mPageId = ((PageBaseActivity) (HybridCore.getInstance().getPageManager().getCurrentActivity())).getPageId();
        }
        // Views must be created and added to the WindowManager on the UI thread, so the rest of
        // the work is posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page can be an activity itself or a fragment, in which case its hosting
                // activity owns the window.
                Object object = HybridCore.getInstance().getPageManager().getPage(mPageId);
                Activity activity = null;
                if (object != null && object instanceof PageBaseActivity) {
                    activity = (PageBaseActivity) object;
                } else if (object != null && object instanceof PageBaseFragment) {
                    activity = ((PageBaseFragment) object).getActivity();
                }
                if (activity != null) {
                    // Only one overlay is kept, so an existing one is dismissed first. dismiss
                    // posts its work, so the old view is removed after this runnable returns, and
                    // its mWebView == webView check keeps it from clearing the new view.
                    if (mWebView != null) {
                        dismiss();
                    }
                    initWebView(activity, mData, mDataType);
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:需要继承于Light基类");
                    }
                }
            }
        });
    }


    /**
     * Builds and configures the WebView, wires up error handling and the JS bridges, adds the view
     * to the activity window, then loads either a URL resolved by getUrl or the raw HTML string.
     * Any exception is reported as 10004 and the partly built overlay is dismissed.
     */
    private void initWebView(Activity curActivity, String data, String dataType) {
        try {
            mWebView = new WebView(curActivity);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            // 主要控制宽度
            settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            settings.setUseWideViewPort(true); // 调整到适合webView的大小
            settings.setTextZoom(100); // 设置WebView中文字体大小的缩放百分比
            settings.setSupportZoom(true); // 设置是否支持缩放功能
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setSavePassword(false);
            settings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // file:// 页面的js不能读取其他本地文件或跨源
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }

            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(GmuUtils.getSandBoxPathNoSlash() + "/webcache");
            settings.setDefaultTextEncodingName("UTF -8");
            settings.setUserAgentString(UAManager.getLightUA(settings.getUserAgentString(), ""));
            settings.setGeolocationDatabasePath(curActivity.getDir("database", Context.MODE_PRIVATE).getPath());
            settings.setGeolocationEnabled(true);

            // 移除系统默认注入的 JS 接口
            if (Build.VERSION.SDK_INT < 17) {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
                mWebView.removeJavascriptInterface("accessibility");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                //设置CookieManager
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }

            // A zero colour plus a zero-alpha background make the WebView transparent, so the page
            // beneath shows through wherever the HTML paints nothing.
            mWebView.setBackgroundColor(0);
            if (mWebView.getBackground() != null) {
                mWebView.getBackground().setAlpha(0);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(layoutParams);
            // The tag records which page this view was created for; callbacks compare it with
            // mPageId so a view from an earlier show does not report failures for the current one.
            mWebView.setTag(mPageId);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (request.isForMainFrame()) {
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId) && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                        }
                        dismiss();// 页面资源加载失败，直接 释放资源

                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtils.d("dfy", "onReceivedError failingUrl= " + failingUrl);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId) && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                        }
                        dismiss();// 页面资源加载失败，直接 释放资源
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    if (request.isForMainFrame()) {
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId) && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                        }
                        dismiss();// 页面资源加载失败，直接 释放资源
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // An empty or about:blank URL here means the content did not load
                    // (onReceivedTitle navigates to about:blank on an error page), so the overlay
                    // is closed and 10004 is reported.
                    if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
                        dismiss();
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                        }
                    }

                    // Unless the page already defines LightJSBridge, this injects stub bridge
                    // objects and fires a deviceready event so scripts written for the hybrid
                    // container start. evaluateJavascript exists from KitKat; older versions run
                    // the same script through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String jsCode = "(function(){"
                                + "if(window.LightJSBridge){"
                                + "return;"
                                + "}"
                                + "window.LightJSBridge={};"
                                + "window.LightJSBridge.call=function(){};"
                                + "window.hsbridge=function(){};"
                                + "window.hsbridge.exec=function(){};"
                                + "function sendDeviceReadyEvent(){"
                                + "var event=document.createEvent(\"Events\");"
                                + "event.initEvent(\"deviceready\",false,false);"
                                + "document.dispatchEvent(event)"
                                + "}"
                                + "sendDeviceReadyEvent()"
                                + "})();";
                        mWebView.evaluateJavascript(jsCode, null);
                    } else {
                        StringBuilder jsCode = new StringBuilder();
                        jsCode.append("javascript:");
                        jsCode.append("(function(){"
                                + "if(window.LightJSBridge){"
                                + "return;"
                                + "}"
                                + "window.LightJSBridge={};"
                                + "window.LightJSBridge.call=function(){};"
                                + "window.hsbridge=function(){};"
                                + "window.hsbridge.exec=function(){};"
                                + "function sendDeviceReadyEvent(){"
                                + "var event=document.createEvent(\"Events\");"
                                + "event.initEvent(\"deviceready\",false,false);"
                                + "document.dispatchEvent(event)"
                                + "}"
                                + "sendDeviceReadyEvent()"
                                + "})();");
                        mWebView.loadUrl(jsCode.toString());
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Before M there is no HTTP error callback, so an error page is detected by
                    // its title containing 404, 500 or Error, e.g. a title of "404 Not Found".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                            view.loadUrl("about:blank");
                            dismiss();
                            String pageId = (String) view.getTag();
                            if (mPageId.equals(pageId) && mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[load html failed]");
                            }
                        }
                    }
                }
            });
            // Two bridges are exposed: gmuOverlay is an OverlayViewJSBridge bound to this
            // instance, and hsbridge exposes this object's exec method.
            mWebView.addJavascriptInterface(new OverlayViewJSBridge(this), "gmuOverlay");
            mWebView.addJavascriptInterface(this, "hsbridge");

            WindowManager windowManager = curActivity.getWindowManager();
            // The overlay window is 1000 by 256 pixels in a translucent format, so transparent
            // parts of the page stay see-through.
            WindowManager.LayoutParams layoutParams1 = new WindowManager.LayoutParams(1000, 256, PixelFormat.TRANSLUCENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //设置延伸到刘海区
                layoutParams1.layoutInDisplayCutoutMode=WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            windowManager.addView(mWebView, layoutParams1);
            ScreenUtils.isOpenGray(mWebView);
            // In url mode, relative paths are resolved by getUrl; in strh5 mode the string itself
            // is loaded as UTF-8 HTML.
            if (dataType != null && "url".equals(dataType)) {
                String url = getUrl(mData);
                mWebView.loadUrl(url);
            } else {
                mWebView.loadData(data, "text/html; charset=UTF-8", null);
            }
        } catch (Exception ex) {
            // Any setup failure, including WindowManager.addView rejecting the view, is reported
            // with the exception message and the half-built view is released.
            ex.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + ex.getMessage());
            }
            dismiss();
        }
    }

    // url 地址处理
    private String getUrl(String sURL) {
        String _sURL = sURL;
        String bundleUrl = "";
        String bundleBaseUrl = "";
        String gmuFilePath = "";

        if (TextUtils.isEmpty(_sURL))
            return "";

        if (_sURL.toLowerCase().startsWith("https://") || _sURL.toLowerCase().startsWith("http://") ||
                _sURL.toLowerCase().startsWith("file://") || _sURL.toLowerCase().startsWith("local:")
                || _sURL.toLowerCase().startsWith("javascript:")) {
            return _sURL;
        }
        File obj_file = new File(sURL);
        if (obj_file.exists()) {
            return sURL;
        }

        if (this.mPluginCallback != null) { // 加载bundle页面
            bundleUrl = this.mPluginCallback.getBundleUrl();
        }

        if ((this.mPluginCallback != null) && bundleUrl != null && bundleUrl.length() > 0) {
            // A bundle URL is recognised by containing QII_LOCAL_STREAM_PATH without its first
            // character; its path is then treated as a local file directory.
            boolean is_Bundle = bundleUrl.contains(AppConfig.QII_LOCAL_STREAM_PATH.substring(1));
            boolean is_Http = bundleUrl.startsWith("http") || bundleUrl.startsWith("https");
            if (is_Bundle) {// 加载bundle页面
                Uri uri = Uri.parse(bundleUrl);
                if (uri.getPath() != null && uri.getPath().length() > 0) {
                    String amount = uri.getPath().substring(0, uri.getPath().lastIndexOf("/"));
                    if (amount.startsWith("/"))
                        amount = amount.substring(1);
                    if (amount.contains("#"))
                        amount = amount.substring(0, amount.lastIndexOf("#"));
                    if (sURL.startsWith("/"))
                        bundleBaseUrl = "file:///" + amount + sURL;
                    else
                        bundleBaseUrl = "file:///" + amount + File.separator + sURL;
                }
            } else if (is_Http) { // 加载http的页面
                Uri uri = Uri.parse(bundleUrl);
                String strAuthority = uri.getAuthority();
                if (uri.getPath() != null && uri.getPath().length() > 0) {
                    String path = "";
                    if (uri.getPath().lastIndexOf("/") > 0)
                        path = uri.getPath().substring(0, uri.getPath().lastIndexOf("/"));
                    if (sURL.startsWith("/"))
                        bundleBaseUrl = uri.getScheme() + "://" + strAuthority + path + sURL;
                    else
                        bundleBaseUrl = uri.getScheme() + "://" + strAuthority + path + "/" + sURL;
                }
            }

            if (!TextUtils.isEmpty(bundleBaseUrl)) // 启动器的相对路径处理（优先处理）
                return bundleBaseUrl;
        }

        // Fallback when no bundle URL applies. With no package file path, the sandbox data folder
        // is used. Otherwise preview mode reads from www/ and normal mode from data/, switching to
        // the packaged www assets when that folder does not exist.
        gmuFilePath = GmuManager.getInstance().getGmuFilePath();
        if (sURL.startsWith("file://") || TextUtils.isEmpty(gmuFilePath)) {
            sURL = "file://" + GmuUtils.getSandBoxPathNoSlash() + "/data/" + sURL;
        } else {
            String value;
            if (GmuManager.getInstance().getPreviewStatus()) {
                value = "www/";
            } else {
                value = "data/";
            }
            if (!GmuUtils.fileIsExists(gmuFilePath + value)) {
                sURL = "file:///android_asset/" + GmuUtils.constructAssetName("www") + "/" + sURL;
            } else {
                sURL = "file://" + gmuFilePath + value + sURL;
            }
        }
        return sURL;
    }

    /**
     * Reports the overlay's result as a success and then closes the overlay. With callbackDataType
     * json the string is parsed into an object; with text it is passed as is. A null result
     * becomes an empty object or an empty string.
     */
    public void sendResult(String result) {

        if (mPluginCallback == null) //避免空指针引起崩溃，，此处需要合法处理
            return;

        // Returning here also skips dismiss, so the overlay stays visible.
        if (JS_CALL_ERROR.equals(result)) {
            return;
        }

        try {
            JSONObject jsonResult = new JSONObject();
            if (!TextUtils.isEmpty(mCallbackDataType) && "json".equals(mCallbackDataType)) {
                if (result != null) {
                    jsonResult.put("data", new JSONObject(result));
                } else {
                    jsonResult.put("data", new JSONObject());
                }
            } else {
                if (result != null) {
                    jsonResult.put("data", result);
                } else {
                    jsonResult.put("data", "");
                }
            }
            mPluginCallback.sendSuccessInfoJavascript(jsonResult);
        } catch (Exception ex) {
            // If the result is not valid JSON, e.g. "abc" in json mode, a success with an empty
            // data value is still sent and the error is only logged.
            JSONObject jsonResult = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mCallbackDataType) && "json".equals(mCallbackDataType)) {
                    jsonResult.put("data", new JSONObject());
                } else {
                    jsonResult.put("data", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPluginCallback.sendSuccessInfoJavascript(jsonResult);
            if (ex.getMessage() != null) {
                LogUtils.e(getClass().getSimpleName(), ex.getMessage());
            }
        }

        // Runs after both the normal and the error branch, so every reported result closes the
        // overlay.
        dismiss();
    }

    // 在主线程中异步移除并销毁WebView
    public void dismiss() {
        if (mWebView != null) {
            // The view is captured before posting, so the runnable destroys this exact view even
            // if show has assigned a new one in the meantime.
            final WebView webView = mWebView;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // removeViewImmediate runs only while the view is still attached, so
                        // dismissing the same view twice does not try to remove it twice.
                        if (webView.getContext() != null && webView.getContext() instanceof Activity && webView.getParent() != null)
                            ((Activity) webView.getContext()).getWindowManager().removeViewImmediate(webView);
                        webView.clearHistory();
                        webView.destroy();
                        // The field is cleared only if it still points to this view, so a newer
                        // overlay is kept.
                        if (mWebView == webView) {
                            mWebView = null;
                        }
                    }
                }
            });
        }
    }

    // for js call
    @JavascriptInterface
    @SuppressWarnings("unused")
    public String exec(String service, String action, String sessionID, String jsonParams) {
        // Every hsbridge exec call from the page gets null back and triggers no native work.
        return null;
    }
}
