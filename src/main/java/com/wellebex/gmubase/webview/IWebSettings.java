package com.wellebex.gmubase.webview;

import android.content.Context;

/**
 * WebView 设置抽象，方法与 android.webkit.WebSettings 对应
 */
public interface IWebSettings {

    /**
     * 与 WebSettings.LayoutAlgorithm 同名对应
     */
    enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    /**
     * 与 WebSettings.ZoomDensity 同名对应
     */
    enum ZoomDensity {
        FAR,
        MEDIUM,
        CLOSE
    }

    /**
     * 与 WebSettings.PluginState 同名对应
     */
    enum PluginState {
        ON,
        ON_DEMAND,
        OFF
    }

    /**
     * 与 WebSettings.RenderPriority 同名对应
     */
    enum RenderPriority {
        NORMAL,
        HIGH,
        LOW
    }

    void setSupportZoom(boolean support);

    boolean supportZoom();

    boolean getMediaPlaybackRequiresUserGesture();

    void setBuiltInZoomControls(boolean enabled);

    boolean getBuiltInZoomControls();

    void setDisplayZoomControls(boolean enabled);

    boolean getDisplayZoomControls();

    void setAllowFileAccess(boolean allow);

    boolean getAllowFileAccess();

    void setAllowContentAccess(boolean allow);

    boolean getAllowContentAccess();

    void setLoadWithOverviewMode(boolean overview);

    boolean getLoadWithOverviewMode();

    void setEnableSmoothTransition(boolean enable);

    boolean enableSmoothTransition();

    void setSaveFormData(boolean save);

    boolean getSaveFormData();

    void setSavePassword(boolean save);

    boolean getSavePassword();

    void setTextZoom(int textZoom);

    int getTextZoom();

    void setDefaultZoom(ZoomDensity zoom);

    ZoomDensity getDefaultZoom();

    void setLightTouchEnabled(boolean enabled);

    boolean getLightTouchEnabled();

    void setUseWideViewPort(boolean use);

    boolean getUseWideViewPort();

    void setSupportMultipleWindows(boolean support);

    boolean supportMultipleWindows();

    void setLayoutAlgorithm(LayoutAlgorithm algorithm);

    LayoutAlgorithm getLayoutAlgorithm();

    void setStandardFontFamily(String font);

    String getStandardFontFamily();

    void setFixedFontFamily(String font);

    String getFixedFontFamily();

    void setSansSerifFontFamily(String font);

    String getSansSerifFontFamily();

    void setSerifFontFamily(String font);

    String getSerifFontFamily();

    void setCursiveFontFamily(String font);

    String getCursiveFontFamily();

    void setFantasyFontFamily(String font);

    String getFantasyFontFamily();

    void setMinimumFontSize(int size);

    int getMinimumFontSize();

    void setMinimumLogicalFontSize(int size);

    int getMinimumLogicalFontSize();

    void setDefaultFontSize(int size);

    int getDefaultFontSize();

    void setDefaultFixedFontSize(int size);

    int getDefaultFixedFontSize();

    void setLoadsImagesAutomatically(boolean loadsImagesAutomatically);

    boolean getLoadsImagesAutomatically();

    void setBlockNetworkImage(boolean networkImage);

    boolean getBlockNetworkImage();

    void setBlockNetworkLoads(boolean networkLoads);

    boolean getBlockNetworkLoads();

    void setJavaScriptEnabled(boolean flag);

    boolean getAllowUniversalAccessFromFileURLs();

    void setAllowUniversalAccessFromFileURLs(boolean flag);

    void setAllowFileAccessFromFileURLs(boolean flag);

    void setPluginState(PluginState state);

    void setAppCachePath(String path);

    void setAppCacheEnabled(boolean flag);

    void setDatabasePath(String databasePath);

    void setGeolocationDatabasePath(String databasePath);

    void setAppCacheMaxSize(long appCacheMaxSize);

    void setDatabaseEnabled(boolean flag);

    void setDomStorageEnabled(boolean flag);

    boolean getDomStorageEnabled();

    String getDatabasePath();

    boolean getDatabaseEnabled();

    void setGeolocationEnabled(boolean flag);

    boolean getJavaScriptEnabled();

    boolean getAllowFileAccessFromFileURLs();

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    boolean getJavaScriptCanOpenWindowsAutomatically();

    void setDefaultTextEncodingName(String encoding);

    String getDefaultTextEncodingName();

    String getDefaultUserAgent(Context context);

    void setNeedInitialFocus(boolean flag);

    void setRenderPriority(RenderPriority priority);

    void setCacheMode(int mode);

    int getCacheMode();

    int getMixedContentMode();

    void setOffscreenPreRaster(boolean offscreenPreRaster);

    boolean getOffscreenPreRaster();

    void setSafeBrowsingEnabled(boolean safeBrowsingEnabled);

    boolean getSafeBrowsingEnabled();

    String getUserAgentString();

    void setUserAgentString(String userAgentString);

    void setMediaPlaybackRequiresUserGesture(boolean require);

    void setMixedContentMode(int mode);
}
