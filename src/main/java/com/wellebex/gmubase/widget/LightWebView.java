package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.UAManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.webview.AbstractWebBackForwardList;
import com.wellebex.gmubase.webview.AbstractWebHistoryItem;
import com.wellebex.gmubase.webview.IWebDownloadListener;
import com.wellebex.gmubase.webview.IWebSettings;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.ValueCallback;
import com.wellebex.gmubase.webview.chromeclient.GmuWebChromeClient;
import com.wellebex.gmubase.webview.chromeclient.IWebChromeClient;
import com.wellebex.gmubase.webview.client.GmuWebViewClient;
import com.wellebex.gmubase.webview.client.IWebViewClient;
import com.wellebex.plugin.WellebexJSBridge;

import org.json.JSONObject;

public class LightWebView extends WebView implements IWebviewInterface {
    /**
     * Set from onOverScrolled when the last drag moved toward the top or was zero, and cleared by
     * any scroll with positive distanceY. Once the platform says the view cannot scroll,
     * canScrollVertically answers !clampedY.
     */
    private boolean clampedY;
    /**
     * Built in initDetector during construction, and onTouchEvent passes every event through it.
     * Its only effects are recording the scroll distance and clearing clampedY.
     */
    private GestureDetector detector;
    /**
     * Filled at the end of the two-argument constructor from GmuManager's "web" configuration.
     */
    JSONObject mGmuConfig;
    /**
     * The platform settings object captured by configWebSetting. Every method of iWebSettings
     * reads or writes through it, so it must be assigned before any of them runs, which the
     * constructor ensures.
     */
    WebSettings settings;
    /**
     * The distanceY from the most recent onScroll, with GestureDetector's sign: positive when the
     * finger moves up and content scrolls toward its bottom, negative when dragging down toward
     * the top.
     */
    private float lastScrollDistanceY = 0;

    /**
     * Both getters call getHitTestResult() separately, so each reflects the view's state at the
     * moment it is called rather than one shared result.
     */
    private IHitTestResult hitTestResult = new IHitTestResult() {
        @Override
        public int getType() {
            return LightWebView.this.getHitTestResult().getType();
        }

        @Override
        public String getExtra() {
            return LightWebView.this.getHitTestResult().getExtra();
        }
    };
    /**
     * Delegates to the platform WebSettings held in settings. Enum-typed values cross between the
     * wrapper enums and the WebSettings enums by constant name.
     */
    IWebSettings iWebSettings = new IWebSettings() {

        @Override
        public void setSupportZoom(boolean support) {
            settings.setSupportZoom(support);
        }

        @Override
        public boolean supportZoom() {
            return settings.supportZoom();
        }

        @Override
        public boolean getMediaPlaybackRequiresUserGesture() {
            return settings.getMediaPlaybackRequiresUserGesture();
        }

        @Override
        public void setBuiltInZoomControls(boolean enabled) {
            settings.setBuiltInZoomControls(enabled);
        }

        @Override
        public boolean getBuiltInZoomControls() {
            return settings.getBuiltInZoomControls();
        }

        @Override
        public void setDisplayZoomControls(boolean enabled) {
            settings.setDisplayZoomControls(enabled);
        }

        @Override
        public boolean getDisplayZoomControls() {
            return settings.getDisplayZoomControls();
        }

        @Override
        public void setAllowFileAccess(boolean allow) {
            settings.setAllowFileAccess(allow);
        }

        @Override
        public boolean getAllowFileAccess() {
            return settings.getAllowFileAccess();
        }

        @Override
        public void setAllowContentAccess(boolean allow) {
            settings.setAllowContentAccess(allow);
        }

        @Override
        public boolean getAllowContentAccess() {
            return settings.getAllowContentAccess();
        }

        @Override
        public void setLoadWithOverviewMode(boolean overview) {
            settings.setLoadWithOverviewMode(overview);
        }

        @Override
        public boolean getLoadWithOverviewMode() {
            return settings.getLoadWithOverviewMode();
        }

        @Override
        public void setEnableSmoothTransition(boolean enable) {
            settings.setEnableSmoothTransition(enable);
        }

        @Override
        public boolean enableSmoothTransition() {
            return settings.enableSmoothTransition();
        }

        @Override
        public void setSaveFormData(boolean save) {
            settings.setSaveFormData(save);
        }

        @Override
        public boolean getSaveFormData() {
            return settings.getSaveFormData();
        }

        @Override
        public void setSavePassword(boolean save) {
            settings.setSavePassword(save);
        }

        @Override
        public boolean getSavePassword() {
            return settings.getSavePassword();
        }

        @Override
        public void setTextZoom(int textZoom) {
            settings.setTextZoom(textZoom);
        }

        @Override
        public int getTextZoom() {
            return settings.getTextZoom();
        }

        @Override
        public void setDefaultZoom(ZoomDensity zoom) {
            // valueOf on the name maps, for example, the wrapper's FAR to WebSettings FAR. A
            // wrapper constant with no same-named platform constant would throw
            // IllegalArgumentException.
            settings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(zoom.name()));
        }

        @Override
        public ZoomDensity getDefaultZoom() {
            return ZoomDensity.valueOf(settings.getDefaultZoom().name());
        }

        @Override
        public void setLightTouchEnabled(boolean enabled) {
            settings.setLightTouchEnabled(enabled);
        }

        @Override
        public boolean getLightTouchEnabled() {
            return settings.getLightTouchEnabled();
        }

        @Override
        public void setUseWideViewPort(boolean use) {
            settings.setUseWideViewPort(use);
        }

        @Override
        public boolean getUseWideViewPort() {
            return settings.getUseWideViewPort();
        }

        @Override
        public void setSupportMultipleWindows(boolean support) {
            settings.setSupportMultipleWindows(support);
        }

        @Override
        public boolean supportMultipleWindows() {
            return settings.supportMultipleWindows();
        }

        @Override
        public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
        }

        @Override
        public LayoutAlgorithm getLayoutAlgorithm() {
            return LayoutAlgorithm.valueOf(settings.getLayoutAlgorithm().name());
        }

        @Override
        public void setStandardFontFamily(String font) {
            settings.setStandardFontFamily(font);
        }

        @Override
        public String getStandardFontFamily() {
            return settings.getStandardFontFamily();
        }

        @Override
        public void setFixedFontFamily(String font) {
            settings.setFixedFontFamily(font);
        }

        @Override
        public String getFixedFontFamily() {
            return settings.getFixedFontFamily();
        }

        @Override
        public void setSansSerifFontFamily(String font) {
            settings.setSansSerifFontFamily(font);
        }

        @Override
        public String getSansSerifFontFamily() {
            return settings.getSansSerifFontFamily();
        }

        @Override
        public void setSerifFontFamily(String font) {
            settings.setSerifFontFamily(font);
        }

        @Override
        public String getSerifFontFamily() {
            return settings.getSerifFontFamily();
        }

        @Override
        public void setCursiveFontFamily(String font) {
            settings.setCursiveFontFamily(font);
        }

        @Override
        public String getCursiveFontFamily() {
            return settings.getCursiveFontFamily();
        }

        @Override
        public void setFantasyFontFamily(String font) {
            settings.setFantasyFontFamily(font);
        }

        @Override
        public String getFantasyFontFamily() {
            return settings.getFantasyFontFamily();
        }

        @Override
        public void setMinimumFontSize(int size) {
            settings.setMinimumFontSize(size);
        }

        @Override
        public int getMinimumFontSize() {
            return settings.getMinimumFontSize();
        }

        @Override
        public void setMinimumLogicalFontSize(int size) {
            settings.setMinimumLogicalFontSize(size);
        }

        @Override
        public int getMinimumLogicalFontSize() {
            return settings.getMinimumLogicalFontSize();
        }

        @Override
        public void setDefaultFontSize(int size) {
            settings.setDefaultFontSize(size);
        }

        @Override
        public int getDefaultFontSize() {
            return settings.getDefaultFontSize();
        }

        @Override
        public void setDefaultFixedFontSize(int size) {
            settings.setDefaultFixedFontSize(size);
        }

        @Override
        public int getDefaultFixedFontSize() {
            return settings.getDefaultFixedFontSize();
        }

        @Override
        public void setLoadsImagesAutomatically(boolean loadsImagesAutomatically) {
            settings.setLoadsImagesAutomatically(loadsImagesAutomatically);
        }

        @Override
        public boolean getLoadsImagesAutomatically() {
            return settings.getLoadsImagesAutomatically();
        }

        @Override
        public void setBlockNetworkImage(boolean networkImage) {
            settings.setBlockNetworkImage(networkImage);
        }

        @Override
        public boolean getBlockNetworkImage() {
            return settings.getBlockNetworkImage();
        }

        @Override
        public void setBlockNetworkLoads(boolean networkLoads) {
            settings.setBlockNetworkLoads(networkLoads);
        }

        @Override
        public boolean getBlockNetworkLoads() {
            return settings.getBlockNetworkLoads();
        }

        @Override
        public void setJavaScriptEnabled(boolean flag) {
            settings.setJavaScriptEnabled(flag);
        }

        @Override
        public boolean getAllowUniversalAccessFromFileURLs() {
            return false;
        }

        @Override
        public void setAllowUniversalAccessFromFileURLs(boolean flag) {
            settings.setAllowUniversalAccessFromFileURLs(flag);
        }

        @Override
        public void setAllowFileAccessFromFileURLs(boolean flag) {
            settings.setAllowFileAccessFromFileURLs(flag);
        }

        @Override
        public void setPluginState(PluginState state) {
            settings.setPluginState(WebSettings.PluginState.valueOf(state.name()));
        }

        @Override
        public void setAppCachePath(String path) {

        }

        @Override
        public void setAppCacheEnabled(boolean flag) {

        }

        @Override
        public void setDatabasePath(String databasePath) {
            settings.setDatabasePath(databasePath);
        }

        @Override
        public void setGeolocationDatabasePath(String databasePath) {
            settings.setGeolocationDatabasePath(databasePath);
        }

        @Override
        public void setAppCacheMaxSize(long appCacheMaxSize) {
        }

        @Override
        public void setDatabaseEnabled(boolean flag) {
            settings.setDatabaseEnabled(flag);
        }

        @Override
        public void setDomStorageEnabled(boolean flag) {
            settings.setDomStorageEnabled(flag);
        }

        @Override
        public boolean getDomStorageEnabled() {
            return settings.getDomStorageEnabled();
        }

        @Override
        public String getDatabasePath() {
            return settings.getDatabasePath();
        }

        @Override
        public boolean getDatabaseEnabled() {
            return settings.getDatabaseEnabled();
        }

        @Override
        public void setGeolocationEnabled(boolean flag) {
            settings.setGeolocationEnabled(flag);
        }

        @Override
        public boolean getJavaScriptEnabled() {
            return settings.getJavaScriptEnabled();
        }

        @Override
        public boolean getAllowFileAccessFromFileURLs() {
            return settings.getAllowFileAccessFromFileURLs();
        }

        @Override
        public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
            settings.setJavaScriptCanOpenWindowsAutomatically(flag);
        }

        @Override
        public boolean getJavaScriptCanOpenWindowsAutomatically() {
            return settings.getJavaScriptCanOpenWindowsAutomatically();
        }

        @Override
        public void setDefaultTextEncodingName(String encoding) {
            settings.setDefaultTextEncodingName(encoding);
        }

        @Override
        public String getDefaultTextEncodingName() {
            return settings.getDefaultTextEncodingName();
        }

        @Override
        public String getDefaultUserAgent(Context context) {
            // A static platform query that needs only the context, so unlike the other methods
            // here it does not touch settings.
            return WebSettings.getDefaultUserAgent(context);
        }

        @Override
        public void setNeedInitialFocus(boolean flag) {
            settings.setNeedInitialFocus(flag);
        }

        @Override
        public void setRenderPriority(RenderPriority priority) {
            settings.setRenderPriority(WebSettings.RenderPriority.valueOf(priority.name()));
        }

        @Override
        public void setCacheMode(int mode) {
            settings.setCacheMode(mode);
        }

        @Override
        public int getCacheMode() {
            return settings.getCacheMode();
        }

        @Override
        public int getMixedContentMode() {
            return settings.getMixedContentMode();
        }

        @Override
        public void setOffscreenPreRaster(boolean offscreenPreRaster) {
            settings.setOffscreenPreRaster(offscreenPreRaster);
        }

        @Override
        public boolean getOffscreenPreRaster() {
            return settings.getOffscreenPreRaster();
        }

        @Override
        public void setSafeBrowsingEnabled(boolean safeBrowsingEnabled) {
            settings.setSafeBrowsingEnabled(safeBrowsingEnabled);
        }

        @Override
        public boolean getSafeBrowsingEnabled() {
            return settings.getSafeBrowsingEnabled();
        }

        @Override
        public String getUserAgentString() {
            return settings.getUserAgentString();
        }

        @Override
        public void setUserAgentString(String userAgentString) {
            settings.setUserAgentString(userAgentString);
        }

        @Override
        public void setMediaPlaybackRequiresUserGesture(boolean require) {
            settings.setMediaPlaybackRequiresUserGesture(require);
        }

        @Override
        public void setMixedContentMode(int mode) {
            settings.setMixedContentMode(mode);
        }
    };
    /**
     * A live view of the platform history. Size and current index come from a fresh
     * copyBackForwardList() on each call, and the items it returns resolve their fields on access.
     */
    private AbstractWebBackForwardList webBackForwardList = new AbstractWebBackForwardList() {
        @Override
        public AbstractWebHistoryItem getCurrentItem() {
            return historyItem;
        }

        @Override
        public int getCurrentIndex() {
            return copyBackForwardList().getCurrentIndex();
        }

        @Override
        public AbstractWebHistoryItem getItemAtIndex(int index) {
            // Each call re-targets the one shared historyItemByIndex, so an item obtained earlier
            // switches to the new index too. Read its fields before asking for another index.
            historyItemByIndex.setIndex(index);
            return historyItemByIndex;
        }

        @Override
        public int getSize() {
            return copyBackForwardList().getSize();
        }

        // Returns the same instance rather than a copy. Since every read is live, the clone keeps
        // following later navigation.
        @Override
        public AbstractWebBackForwardList clone() {
            return this;
        }
    };
    /**
     * Returned by getCurrentItem. Each getter asks the platform for the current item at that
     * moment, so after navigation the same object reports the new page.
     */
    private AbstractWebHistoryItem historyItem = new AbstractWebHistoryItem() {
        @Override
        public String getUrl() {
            return copyBackForwardList().getCurrentItem().getUrl();
        }

        @Override
        public String getOriginalUrl() {
            return copyBackForwardList().getCurrentItem().getOriginalUrl();
        }

        @Override
        public String getTitle() {
            return copyBackForwardList().getCurrentItem().getTitle();
        }

        @Override
        public Bitmap getFavicon() {
            return copyBackForwardList().getCurrentItem().getFavicon();
        }

        @Override
        public AbstractWebHistoryItem clone() {
            return this;
        }

    };
    /**
     * The single object returned by getItemAtIndex; its index is overwritten on every call.
     */
    private WebHistoryItem historyItemByIndex = new WebHistoryItem();


    public LightWebView(Context context) {
        // Passes a null AttributeSet to the two-argument constructor, which already builds the
        // detector, applies the settings and installs the bridge. The following initDetector then
        // replaces that detector with a new one.
        this(context, null);
        initDetector(context);
    }

    public LightWebView(Context context, AttributeSet attrs) {
        // The detector and settings are set up before the bridge is added, and the "web" config is
        // loaded last.
        super(context, attrs);
        initDetector(context);
        configWebSetting();
        // Below API 17, the three named JavaScript interfaces are removed from the page's scope
        // before the app's own bridge is registered.
        if (Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("accessibility");
        }
        // Exposes a WellebexJSBridge to page scripts under the name "hsbridge", giving it this
        // view through IWebviewInterface.
        addJavascriptInterface(new WellebexJSBridge(context, (IWebviewInterface) LightWebView.this), "hsbridge");
        mGmuConfig = GmuManager.getInstance().loadGmuConfig("web");
    }

    /**
     * 配置webView设置
     */
    @Override
    public void configWebSetting() {
        // Keeps the platform settings object in the settings field, where iWebSettings delegates
        // to it later.
        settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // The text zoom value is a percentage, so 100 renders text at its unscaled size.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        // Built-in zoom is turned on for pinch gestures, while setDisplayZoomControls(false) hides
        // the on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        // The web database lives in "webcache" under the sandbox root. getSandBoxPathNoSlash
        // supplies the path without a trailing slash, which is why the suffix starts with "/".
        String databasePath = GmuUtils.getSandBoxPathNoSlash() + "/webcache";
        settings.setDatabasePath(databasePath);

        // The platform's default user agent is passed through UAManager.getLightUA, and the result
        // replaces it, so pages see the adjusted string.
        String ua = UAManager.getLightUA(settings.getUserAgentString(), "");
        settings.setUserAgentString(ua);
        // Geolocation permissions are stored in the app-private "database" directory, which getDir
        // creates if it is absent.
        String geolocationDirectory = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(geolocationDirectory);
        settings.setGeolocationEnabled(true);
        // Mixed-content mode and third-party cookie acceptance exist only from API 21, so both are
        // set inside this guard.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }


    @Override
    public String composeUrl(String url, GmuConfig config) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("gmu://")) {
            JSONObject remoteParams = GmuManager.getInstance().parseGmuUrl(url);
            if (remoteParams != null) {
                // An "args" object wins over the template route: its non-empty startPage replaces
                // url. Only when "args" is absent are "template" and "pageid" both required, and
                // the template's input params then supply startPage.
                if (remoteParams.has("args")) {
                    JSONObject args = remoteParams.optJSONObject("args");
                    if (args.has("startPage")) {
                        String _sp = args.optString("startPage");
                        if (!TextUtils.isEmpty(_sp)) {
                            url = _sp;
                        }
                    }
                } else if (remoteParams.has("template") && remoteParams.has("pageid")) {
                    GmuConfig templateConfig = GmuManager.getInstance().parseGmuConfig(remoteParams.optString("template"), remoteParams.optString("pageid"), null);
                    if (templateConfig != null && templateConfig.getInputParams() != null && templateConfig.getInputParams().has("startPage")) {
                        url = templateConfig.getInputParams().optString("startPage");
                    }
                }
            }
        }
        //非远程或本地协议的地址，换成file://开头的绝对路径
        if (!(url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("ftp://")
                || url.startsWith("sftp://")
                || url.startsWith("file://")
                || url.startsWith("local:"))) {
            //包含vhost.light.com的地址不处理
            if (url.contains("vhost.light.com")) {
                // Addresses containing vhost.light.com return as given, even without a scheme.
                return url;
            }
            String subPath = GmuManager.getInstance().getGmuFilePath();
            if (!TextUtils.isEmpty(subPath)) {
                //判断是preivew or data
                String prefixPath = GmuManager.getInstance().getPreviewStatus() ? "www/" : "data/";
                //判断文件是否存在
                if (!GmuUtils.fileIsExists(subPath + prefixPath)) {
                    url = "file:///android_asset/" + GmuUtils.constructAssetName("www") + "/" + url;
                } else {
                    url = "file://" + subPath + prefixPath + url;
                }
            } else {
                //默认处理方式
                url = "file://" + GmuUtils.getSandBoxPathNoSlash() + "/data/" + url;
            }
        }
        return url;
    }

    private void initDetector(Context context) {
        // Only onScroll does any work. Every callback returns false, so the detector never claims
        // an event and WebView's own touch handling is unaffected.
        detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y. For example, a finger moving
                // from y=300 to y=310 gives -10, a drag down toward the top of the content.
                lastScrollDistanceY = distanceY;
                // Any scroll toward the content's bottom clears the top-edge flag, so
                // canScrollVertically reports scrollable again once the user drags back.
                if (distanceY > 0) {
                    clampedY = false;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only drags toward the top, or with no movement, may store the clamp. For example, at the
        // top with lastScrollDistanceY -10 and clampedY true the flag becomes true, while a drag
        // with +8 leaves it as onScroll cleared it.
        if (lastScrollDistanceY <= 0) {
            this.clampedY = clampedY;
        }
    }

    @Override
    public boolean canScrollVertically(int direction)
    {
        // When the platform says it can scroll, that answer is kept. Otherwise the view reports
        // scrollable until a clamp has been recorded, so a fresh view with clampedY false answers
        // true.
        if (super.canScrollVertically(direction)) {
            return true;
        } else {
            /**
             *  系统无法滚动时，未触边即视为可滚动
             */
            return !clampedY;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so lastScrollDistanceY reflects this move before the
        // platform handles it and reports any overscroll. The detector's return value is ignored.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setWebViewClient(IWebViewClient webViewClient) {
        // A null client is ignored, and the installed client stays. Otherwise the caller's client
        // is wrapped in a GmuWebViewClient bound to this view, and the client is told about that
        // wrapper before the wrapper is installed.
        if (webViewClient != null) {
            GmuWebViewClient gmuWebClient = new GmuWebViewClient(this, webViewClient);
            webViewClient.setWebViewClientInstance(gmuWebClient);
            setWebViewClient((WebViewClient) gmuWebClient);
        }
    }

    @Override
    public void setDownloadListener(final IWebDownloadListener downloadListener) {
        // The platform listener is installed even for a null downloadListener; in that case
        // downloads are dropped at callback time.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    @Override
    public void setWebChromeClient(IWebChromeClient webChromeClient) {
        // Follows the same pattern as setWebViewClient. Null leaves the current chrome client in
        // place; otherwise a GmuWebChromeClient wrapper is given back to the caller's client and
        // then installed.
        if (webChromeClient != null) {
            GmuWebChromeClient gmuWebChromeClient = new GmuWebChromeClient(this, webChromeClient);
            webChromeClient.setChromeClientInstance(gmuWebChromeClient);
            setWebChromeClient((WebChromeClient) gmuWebChromeClient);
        }
    }

    @Override
    public void setPictureListener(final IWebviewInterface.IPictureListener listener) {
        setPictureListener(new PictureListener() {
            @Override
            public void onNewPicture(WebView webView, Picture picture) {
                if (listener != null) {
                    // Passes this LightWebView rather than the platform's WebView argument, so the
                    // listener sees the wrapper type.
                    listener.onNewPicture(LightWebView.this, picture);
                }
            }
        });
    }

    @Override
    public boolean post(Runnable runnable) {
        return super.post(runnable);
    }

    @Override
    public void saveWebArchive(String filename, boolean autoname, final ValueCallback<String> callback) {
        // Adapts the platform callback to the wrapper ValueCallback. A null callback still starts
        // the save, and the result is discarded.
        saveWebArchive(filename, autoname, new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        });
    }

    @Override
    public void postVisualStateCallback(long requestId, final IVisualStateCallback callback) {
        // The wrapper callback is null-checked only on completion, so the platform request is
        // posted either way.
        postVisualStateCallback(requestId, new VisualStateCallback() {
            @Override
            public void onComplete(long requestId) {
                if (callback != null) {
                    callback.onComplete(requestId);
                }
            }
        });
    }

    @Override
    public IHitTestResult getWebHitTestResult() {
        // Returns the same live adapter every time; no result is captured when this is called.
        return hitTestResult;
    }


    @Override
    public void setFindListener(final IFindListener findListener) {
        setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                if (findListener != null) {
                    findListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                }
            }
        });
    }

    @Override
    public void evaluateJavascript(String script, final ValueCallback callback) {
        if (callback == null) {
            // The cast selects the platform overload that takes android.webkit.ValueCallback. An
            // uncast null would be ambiguous between the two evaluateJavascript methods.
            evaluateJavascript(script, (android.webkit.ValueCallback<String>) null);
        } else {
            // Results arrive as the platform's string form of the script's value and are forwarded
            // unchanged.
            evaluateJavascript(script, new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    callback.onReceiveValue(value);
                }
            });
        }
    }

    @Override
    public IWebSettings getWebSettings() {
        // Returns the same adapter instance on every call, and changes made through it apply to
        // this view's live settings.
        return iWebSettings;
    }

    @Override
    public AbstractWebBackForwardList copyWebBackForwardList() {
        // Despite the name, this returns the same live list on every call rather than a copy, so
        // its values follow later navigation.
        return webBackForwardList;
    }

    @Override
    public View getInflateView() {
        return this;
    }

    /**
     * An index-bound history entry whose getters look the item up in a fresh copyBackForwardList()
     * on every call. The stored index is passed to the platform as given, with no range check
     * here.
     */
    private class WebHistoryItem extends AbstractWebHistoryItem {
        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public String getUrl() {
            return copyBackForwardList().getItemAtIndex(index).getUrl();
        }

        @Override
        public String getOriginalUrl() {
            return copyBackForwardList().getItemAtIndex(index).getOriginalUrl();
        }

        @Override
        public String getTitle() {
            return copyBackForwardList().getItemAtIndex(index).getTitle();
        }

        @Override
        public Bitmap getFavicon() {
            return copyBackForwardList().getItemAtIndex(index).getFavicon();
        }

        @Override
        protected AbstractWebHistoryItem clone() {
            // Returns itself, matching the other history adapters.
            return this;
        }
    }

}
