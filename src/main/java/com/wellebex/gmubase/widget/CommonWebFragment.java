package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.IWebGMUCallback;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.chromeclient.GmuWebViewChromeClientProxy;
import com.wellebex.gmubase.webview.client.GmuWebViewClientProxy;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment形式的通用web页面，对应Activity形式的{@link WebViewActivity}。
 * 不包含web与native之间的交互逻辑。
 */
public abstract class CommonWebFragment extends PageBaseFragment implements XPullRefreshView.IXScrollViewListener, XPullRefreshView.IXNegativeMenuListener {
    private static final String TAG = "CommonWebFragment";

    protected IWebviewInterface mRealWebView;
    protected WebView mErrorPage;
    protected RelativeLayout mContainerLayout;
    protected LinearLayout webgmuContentLayout;
    protected XPullRefreshView mXPullRefreshView;
    protected String mUrl = null;
    protected String mFailingUrl = null;
    protected String mErrorPageUrl = null;
    protected IWebGMUCallback mWebGMUCallback = null;
    protected TabBarStatusListener mSetTabBarStatus;
    public DownLoadFinishListener downLoadFinishListener = null;
    protected boolean mIsLoading = false;
    protected boolean mPullRefreshEnabled = false;
    protected boolean mPullSecondaryEnable = false;
    protected boolean isUseCustomTitle = false;
    /** 有标题时也使用自定义标题栏(搜索框) */
    protected boolean mIsCustomForceCfg = false;
    /** 是否允许显示返回按钮，输入参数disableBack为true时不显示 */
    protected boolean showBackButton = true;

    private IWebViewContainer mWebViewContainer;
    private OnPageLoadListener mPageLoadListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface TabBarStatusListener {
        void setStatus(int status);
    }

    public interface DownLoadFinishListener {
        void downLoadFinish();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mWebViewContainer = WebViewContainerFactory.getWebViewContainerCache(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mWebViewContainer == null) {
            mWebViewContainer = new WebViewContainer();
            mWebViewContainer.init(getActivity());
        }
        mContainerLayout = mWebViewContainer.getContainerView();
        mRealWebView = mWebViewContainer.getWebView();
        webgmuContentLayout = mWebViewContainer.getWebGmuContentLayout();
        mXPullRefreshView = mWebViewContainer.getXPullRefreshView();

        mRealWebView.setWebViewClient(new GmuWebViewClientProxy() {
            @Override
            public void onPageStarted(IWebviewInterface view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onMessage("onPageStarted", url);
            }

            @Override
            public void onPageFinished(IWebviewInterface view, String url) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onPageFinished(view, url);
                setLoading(false);
                if (mFailingUrl == null && mErrorPage != null) {
                    mErrorPage.setVisibility(View.GONE);
                }
                onMessage("onPageFinished", url);
            }

            @Override
            public void onReceivedError(IWebviewInterface view, int errorCode, String description, String failingUrl) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onReceivedError(view, errorCode, description, failingUrl);
                mFailingUrl = failingUrl;
                showErrorPage("20010200", String.valueOf(errorCode), description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
                if (isSupportFile(url)) {
                    donwloadFile(url);
                    return true;
                }
                setLoading(true);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mRealWebView.setWebChromeClient(new GmuWebViewChromeClientProxy() {
            @Override
            public void onReceivedTitle(IWebviewInterface view, String title) {
                super.onReceivedTitle(view, title);
                if (!isUseCustomTitle && isPage()) {
                    if (!isPreLoad()) {
                        setTitle(view.getTitle());
                    }
                    save2GmuConfig("title", view.getTitle());
                }
            }
        });

        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            JSONObject config = mGmuConfig.getConfig();
            mPullRefreshEnabled = config.optBoolean("enablePulldownRefresh", false);
            mPullSecondaryEnable = config.optBoolean("enablePullSecondary", false);
        }
        if (mInputParam != null && mInputParam.optBoolean("disableBack", false)) {
            showBackButton = false;
        }
        // 设置背景颜色
        if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
            mRealWebView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        } else {
            GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if (mainGmuConfig != null) {
                int color = mainGmuConfig.getStyleColor("content", "backgroundColor");
                if (color != Integer.MIN_VALUE) {
                    mRealWebView.setBackgroundColor(color);
                }
            }
        }
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        mXPullRefreshView.setEnablePullNegativeMenu(mPullSecondaryEnable);
        mXPullRefreshView.setPullLoadEnable(false);
        mXPullRefreshView.setAutoLoadEnable(false);
        mXPullRefreshView.setIXScrollViewListener(this);
        mXPullRefreshView.setIXNegativeMenuListener(this);
        mXPullRefreshView.setRefreshTime(BaseTool.getCurrentTime());
        return mWebViewContainer.getView();
    }

    @Override
    protected void onInitPage() {
        Object callback = GmuManager.getInstance().getGMUCallback(WebViewActivity.getGMUName());
        if (callback instanceof IWebGMUCallback) {
            mWebGMUCallback = (IWebGMUCallback) callback;
        }
        if (mGmuConfig != null) {
            mErrorPageUrl = mGmuConfig.getStringValue("config", "errorPageUrl");
            mXPullRefreshView.setRefreshText(mGmuConfig.getStringValue("config", "pullRefreshNormalText"),
                    mGmuConfig.getStringValue("config", "pullRefreshReadyText"),
                    mGmuConfig.getStringValue("config", "pullRefreshRefreshingText"));
        }
        if (mInputParam != null) {
            JSONObject config = mGmuConfig != null ? mGmuConfig.getConfig() : null;
            isUseCustomTitle = mInputParam.optBoolean("disableHTMLTitle", false)
                    || (config != null && config.optBoolean("disableHTMLTitle", false));
        }
        loadUrl(parseUrlfromGmu());
    }

    /**
     * 由输入参数startPage拼接页面地址，子类可重写
     */
    public String parseUrlfromGmu() {
        if (!TextUtils.isEmpty(mUrl)) {
            return mUrl;
        }
        if (mInputParam == null) {
            return null;
        }
        String url = mRealWebView.composeUrl(mInputParam.optString("startPage"), mGmuConfig);
        if (url != null) {
            registerInputDisplayAdapter();
            mUrl = url;
        }
        return url;
    }

    /**
     * 加载页面，文件地址则下载文件，子类可重写
     */
    public void loadUrl(String url) {
        if (url == null) {
            return;
        }
        if (isSupportFile(url)) {
            donwloadFile(url);
            return;
        }
        mUrl = url;
        setLoading(true);
        mRealWebView.loadUrl(mUrl);
        LogUtils.d(TAG, "url:" + mUrl);
    }

    private static boolean isSupportFile(String url) {
        Uri uri = url != null ? Uri.parse(url) : null;
        return uri != null && uri.getPath() != null && FileTool.isSupportFile(uri.getPath());
    }

    private synchronized void setLoading(boolean loading) {
        mIsLoading = loading;
        if (mPageLoadListener != null) {
            mPageLoadListener.onLoading(loading);
        }
    }

    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    public void setPageLoadingListener(OnPageLoadListener listener) {
        mPageLoadListener = listener;
    }

    public void setTabBarStatusListener(TabBarStatusListener setTabBarStatus) {
        mSetTabBarStatus = setTabBarStatus;
    }

    public IWebviewInterface getWebView() {
        return mRealWebView;
    }

    /**
     * 显示错误页：加载本地error.html，或gmu配置的errorPageUrl
     *
     * @param gmuErrorCode gmu错误码
     * @param sysErrorCode 系统错误码
     * @param sysErrorMsg  系统错误信息
     */
    public void showErrorPage(String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
        LogUtils.e("HSLight", "HLERROR-web-" + gmuErrorCode + ",URL=" + mUrl + ",code=" + sysErrorCode + ",msg=" + sysErrorMsg);
        mXPullRefreshView.stopRefresh();
        mXPullRefreshView.stopLoadMore();
        setLoading(false);
        if (mFailingUrl == null) {
            mFailingUrl = mRealWebView.getUrl();
        }
        if (mErrorPage != null) {
            mErrorPage.setVisibility(View.VISIBLE);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        mErrorPage = new WebView(getActivity());
        int color = mGmuConfig != null ? mGmuConfig.getStyleColor("backgroundColor") : Integer.MIN_VALUE;
        if (color == Integer.MIN_VALUE) {
            GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            color = mainGmuConfig != null ? mainGmuConfig.getStyleColor("content", "backgroundColor") : Integer.MIN_VALUE;
        }
        mErrorPage.setBackgroundColor(color != Integer.MIN_VALUE ? color : Color.WHITE);
        mErrorPage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = mErrorPage.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        mErrorPage.setWebViewClient(createErrorPageClient());
        // 错误页通过 callnativemethod 调用页面的方法(如reloadCurrentPage)
        mErrorPage.addJavascriptInterface(this, "callnativemethod");
        mContainerLayout.addView(mErrorPage);

        if (!TextUtils.isEmpty(mErrorPageUrl)) {
            mErrorPage.loadUrl(mRealWebView.composeUrl(mErrorPageUrl, mGmuConfig));
            return;
        }
        File errorFile = new File(AppConfig.QII_LOCAL_PATH + "error.html");
        if (errorFile.exists()) {
            try {
                InputStream is = new FileInputStream(errorFile);
                String html = FileTool.readStreamToString(is);
                is.close();
                mErrorPage.loadDataWithBaseURL(mFailingUrl, html, "text/html", "UTF-8", mFailingUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 错误页的WebViewClient，子类可重写(如注入页面脚本)
     */
    protected WebViewClient createErrorPageClient() {
        return new WebViewClient();
    }

    public void clearHistory() {
        mRealWebView.clearHistory();
    }

    public void setPullRefreshEnabled(boolean isEnabled) {
        mPullRefreshEnabled = isEnabled;
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
    }

    private void updateBackButton() {
        if (getHeader() == null) {
            return;
        }
        boolean canGoBack = (mRealWebView != null && mRealWebView.canGoBack())
                || HybridCore.getInstance().getPageManager().canGoBack();
        getHeader().getBackBtn().setVisibility(showBackButton && canGoBack ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackButtonClicked(View v) {
        String errorPage = AppConfig.QII_LOCAL_PATH + "error.html";
        if (mWebGMUCallback != null) {
            mWebGMUCallback.onBack();
        } else if (mRealWebView.getUrl() != null && mRealWebView.getUrl().contains(errorPage)) {
            if (mRealWebView.canGoBackOrForward(-2)) {
                mRealWebView.goBackOrForward(-2);
            } else {
                super.onBackButtonClicked(v);
                return;
            }
        } else if (mRealWebView.canGoBack()) {
            mRealWebView.goBack();
        } else {
            super.onBackButtonClicked(v);
            return;
        }
        updateBackButton();
    }

    @Override
    public Object onMessage(String keyId, Object arg) {
        if ("onPageStarted".equals(keyId)) {
            mFailingUrl = null;
        } else if ("onPageFinished".equals(keyId)) {
            updateBackButton();
        } else if ("onSinglePageFinished".equals(keyId)) {
            updateBackButton();
            JSONObject config = mGmuConfig != null ? mGmuConfig.getConfig() : null;
            if (getHeader() != null && HybridCore.getInstance().getPageManager().canGoBack()
                    && config != null && config.optBoolean("showCloseButton", false)) {
                try {
                    boolean hasLeftItem = mGmuConfig.getStringValue("navigationbar", "left_item") != null;
                    Button closeButton = hasLeftItem ? getHeader().getLeftBtn2() : getHeader().getLeftBtn1();
                    if (mRealWebView != null && mRealWebView.canGoBack()) {
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setText("关闭");
                    } else {
                        closeButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMessage(keyId, arg);
    }

    @Override
    public void refreshPage() {
        mRealWebView.reload();
    }

    @Override
    public void onRefresh() {
        if (mFailingUrl == null) {
            mRealWebView.reload();
        } else {
            mRealWebView.loadUrl(mFailingUrl);
        }
    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        return true;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onStopRefresh() {
    }

    @Override
    public void onStopLoadMore() {
    }

    @Override
    public void onOpenNegativeMenuPage() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebViewContainer != null) {
            mWebViewContainer.destroy();
            mWebViewContainer = null;
            mRealWebView = null;
        }
    }

    /**
     * 文件下载完成监听器，下载结束(成功或失败)时回调一次
     */
    public void setDownLoadFinishListener(DownLoadFinishListener downLoadFinishListener) {
        if (this.downLoadFinishListener == null) {
            this.downLoadFinishListener = downLoadFinishListener;
        }
    }

    /**
     * 申请读写权限后下载文件，文件名取自服务器响应或地址
     */
    public void donwloadFile(String url) {
        startDownLoadFIile(null, url, null);
    }

    /**
     * 文件下载-公共调用类
     *
     * @param cookies  web加载后的Cookies
     * @param url      文件的下载地址
     * @param fileName 文件名，为空时取自服务器响应或地址
     */
    public void startDownLoadFIile(final String cookies, final String url, final String fileName) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            showToast("暂不支持本地预览......");
            finishDownload(null, null);
            return;
        }
        try {
            // 文件下载SDK
            Class.forName("com.wellebex.filegmu.FileUtiles").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast("数据加载中......");
        Activity page = HybridCore.getInstance().getPageManager().getCurrentActivity();
        boolean granted = Build.VERSION.SDK_INT < 23 || page == null
                || page.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            downloadInBackground(cookies, url, fileName);
            return;
        }
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsHelper.checkPermission(page, permissions, new PermissionCallBack() {
            @Override
            public void onSucessed(Bundle permissionState) {
                downloadInBackground(cookies, url, fileName);
            }

            @Override
            public void onFailed(Bundle failedPermissions) {
                showToast("未获取读写权限！");
                finishDownload(null, null);
            }
        });
    }

    private void downloadInBackground(final String cookies, final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                String name = fileName;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (cookies != null) {
                        conn.addRequestProperty("Cookie", cookies);
                    }
                    conn.setDoInput(true);
                    conn.connect();
                    if (TextUtils.isEmpty(name)) {
                        name = getFileName(conn, url);
                    }
                    File dir = new File(Environment.getExternalStorageDirectory() + "/download");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File target = resolveInside(dir, name);
                    InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                    OutputStream outputStream = new FileOutputStream(target);
                    byte[] bytes = new byte[1024 * 64];
                    int count;
                    long length = 0;
                    while ((count = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, count);
                        length += count;
                    }
                    outputStream.close();
                    inputStream.close();
                    if (length != 0) {
                        file = target;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final File result = file;
                final String resultName = name;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishDownload(result, resultName);
                    }
                });
            }
        }).start();
    }

    /**
     * 文件名：响应头Content-Disposition中的filename，否则取跳转后地址的最后一段
     */
    private static String getFileName(HttpURLConnection conn, String url) throws IOException {
        String filename = null;
        String disposition = conn.getHeaderField("Content-Disposition");
        if (!TextUtils.isEmpty(disposition)) {
            for (String part : URLDecoder.decode(disposition, "UTF-8").split(";")) {
                if (part.contains("filename")) {
                    if (part.contains("*=")) {
                        filename = part.split("'")[2];
                    } else {
                        filename = part.substring(part.lastIndexOf("=") + 1).replace("\"", "").trim();
                    }
                }
            }
        }
        if (TextUtils.isEmpty(filename)) {
            filename = conn.getURL().getPath();
        }
        filename = filename.substring(filename.lastIndexOf("/") + 1);
        String lowerUrl = url.toLowerCase();
        if (!filename.contains(".") && (lowerUrl.endsWith(".jpg") || lowerUrl.endsWith(".jpeg")
                || lowerUrl.endsWith(".png") || lowerUrl.endsWith(".gif") || lowerUrl.contains(".pdf"))) {
            filename = filename + url.substring(url.lastIndexOf("."));
        }
        return URLDecoder.decode(filename, "UTF-8");
    }

    /**
     * 下载目录中的目标文件，文件须位于该目录之内
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File target = new File(dir, name);
        if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * 下载结束：通知监听器，成功时打开文件(图片用图片预览，其他用文件gmu)
     */
    private void finishDownload(File file, String fileName) {
        if (downLoadFinishListener != null) {
            downLoadFinishListener.downLoadFinish();
            downLoadFinishListener = null;
        }
        if (file == null) {
            if (fileName != null) {
                showToast("数据加载失败");
            }
            return;
        }
        try {
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            String path = file.getAbsolutePath();
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            if ("jpg".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix)
                    || "gif".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix)) {
                JSONObject imageParams = new JSONObject();
                imageParams.put("images", new JSONArray().put("file://" + path));
                JSONObject data = new JSONObject();
                data.put("imageparams", imageParams);
                GmuManager.getInstance().openGmu(activity, "gmu://gallery_priview", data, null);
            } else {
                String title = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
                JSONObject data = new JSONObject();
                data.put("filePath", path);
                if (path.contains("/previewcache/")) {
                    data.put("isPreview", true);
                }
                Bundle gmuBundle = new Bundle();
                gmuBundle.putString("bundle_key_gmu_title", title);
                GmuManager.getInstance().openGmu(activity, "gmu://file", data, gmuBundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showToast(final String text) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }
}
