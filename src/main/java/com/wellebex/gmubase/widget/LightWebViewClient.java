package com.wellebex.gmubase.widget;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.wellebex.gmubase.manager.CachedStartActivityManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.webview.ISslError;
import com.wellebex.gmubase.webview.ISslErrorHandler;
import com.wellebex.gmubase.webview.IWebResourceRequest;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.client.GmuWebViewClientProxy;
import com.wellebex.gmubase.webview.client.IWebViewClient;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LightWebViewClient extends GmuWebViewClientProxy {
    /**
     * Set by clearHistory() and consumed by the next onPageFinished, so the clear runs once, after
     * the following load completes.
     */
    private boolean clearHistory = false;

    public void clearHistory() {
        this.clearHistory = true;
    }

    protected boolean enableOpenGmu = true;
    protected boolean enableOpenSystemAbility = true;

    /**
     * 页面加载回调
     */
    @Deprecated
    public interface OnPageLoadingListener{
        void onLoading(boolean isLoading);
    }

    public LightWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(IWebviewInterface view, IWebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Only the first non-null listener passed to setPageLoadingListener is kept; the page
     * callbacks read it while locked on this client.
     */
    @Deprecated
    private OnPageLoadingListener mOnPageLoading = null;

    @Override
    public void onPageStarted(IWebviewInterface view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        synchronized (this) {
            if (mOnPageLoading != null) {
                mOnPageLoading.onLoading(true);
            }
        }
    }

    @Override
    public void onPageFinished(IWebviewInterface view, String url) {
        super.onPageFinished(view, url);
        if (clearHistory) {
            clearHistory = false;
            view.clearHistory();
        }
        synchronized (this) {
            if (mOnPageLoading != null) {
                mOnPageLoading.onLoading(false);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
        if (enableOpenGmu && url != null && url.startsWith("gmu://")) {
            if (HybridCore.getInstance().getCurrentActivity() != null) {
                if(HybridCore.getInstance().isIsAppBackground()){
                    CachedStartActivityManager.getInstance().addPushOpenParams(url,null,null);
                }
                else {
                    //startPage的值如果包含/等特殊字符，这里要做一次encode
                    String encodedUrl = encodeUrlIfNeed(url);
                    if (view != null && view.getContext() != null) {
                        GmuManager.getInstance().openGmu(view.getContext(), encodedUrl);
                    }
                }
            }
            return true;
        } else if (enableOpenSystemAbility){
            // Each system scheme below is consumed whether or not an activity is current or an app
            // can handle it; ActivityNotFoundException is only logged.
            if (url.startsWith("tel:")) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                try {
                    intent.setData(Uri.parse(url));
                    if(HybridCore.getInstance().getCurrentActivity() != null) {
                        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                    }
                } catch (android.content.ActivityNotFoundException e) {
                    LogUtils.e("lightweb", "Call tel " +e.getMessage());
                }
                return true;
            }
            else if (url.startsWith("geo:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse(url));
                    if(HybridCore.getInstance().getCurrentActivity() != null) {
                        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                    }
                }
                catch (android.content.ActivityNotFoundException e) {
                    LogUtils.e("lgihtweb", "Error showing map " + url + ": " + e.toString());
                }
                return true;
            }
            else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                try {
                    intent.setData(Uri.parse(url));
                    if(HybridCore.getInstance().getCurrentActivity() != null) {
                        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                    }
                }
                catch (android.content.ActivityNotFoundException e) {
                    LogUtils.e("lgihtweb", "Error sending email " + url + ": " + e.toString());
                }
                return true;
            }
            else if (url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                try {
                    // Get address
                    String address = null;
                    // Example: sms:12345?body=hi gives address 12345 and sms_body hi; the body is
                    // set only when it is the first query parameter, because the check looks at
                    // the start of the whole query string.
                    int parmIndex = url.indexOf('?');
                    if (parmIndex == -1) {
                        address = url.substring(4);
                    }
                    else {
                        address = url.substring(4, parmIndex);

                        // If body, then set sms body
                        Uri uri = Uri.parse(url);
                        String query = uri.getQuery();
                        if (query != null) {
                            if (query.startsWith("body=")) {
                                intent.putExtra("sms_body", query.substring(5));
                            }
                        }
                    }
                    // The address is rewrapped as an smsto: URI for the ACTION_SENDTO intent.
                    intent.setData(Uri.parse("smsto:" + address));
                    if(HybridCore.getInstance().getCurrentActivity() != null){
                        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                    }
                }
                catch (android.content.ActivityNotFoundException e) {
                    LogUtils.e("lgihtweb", "Error sending sms " + url + ":" + e.toString());
                }
                return true;
            }
            else if (url.startsWith("market:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse(url));
                    if(HybridCore.getInstance().getCurrentActivity() != null){
                        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                    }
                } catch (android.content.ActivityNotFoundException e) {
                    LogUtils.e("lgihtweb", "Error loading Google Play Store: " + url, e);
                }
                return true;
            }
            else if (url.startsWith("file://") ||
                    url.startsWith("data:") ||
                    url.contains("about:blank")) {
                // Local files, data URIs and about:blank stay inside the WebView by returning
                // false.
                return false;
            } else if (!url.startsWith("http") &&
                    !url.startsWith("gap") &&
                    !url.startsWith("file")){
                // Any other scheme not starting with http (which covers https), gap or file is
                // handed to the system as ACTION_VIEW; any exception is printed and the URL is
                // still consumed.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if(HybridCore.getInstance().getCurrentActivity() != null) {
                        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        LogUtils.d("lightweb", "无法处理了，走系统url = " + url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean isVideoUrl(String videoUrl) {
        String[] videoEndList = {".mp4", ".flv", ".avi", ".3gp", ".avi", ".webm",
                ".ts", ".ogv", ".m3u8", ".asf", ".wmv", ".rm",
                ".rmvb", ".mov", ".mkv", ".swf"};
        if (videoUrl != null) {
            String addParams = "";
            if ((videoUrl.startsWith("http") || videoUrl.startsWith("https"))) {
                int paramIndex = videoUrl.indexOf("?");
                if (paramIndex > 0) {
                    addParams = videoUrl.substring(paramIndex);
                    videoUrl = videoUrl.substring(0, paramIndex);
                }
            }
            for (int i = 0; i < videoEndList.length; i++) {
                String endStr = videoEndList[i];
                if (videoUrl.toLowerCase().endsWith(endStr) || addParams.toLowerCase().contains(endStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IWebViewClient.WebResourceResponseData shouldInterceptRequest(IWebviewInterface view,
                                                                         IWebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * True until a probe finishes; each probe overwrites it with whether the most recently probed
     * video's width exceeds its height.
     */
    private boolean isVideoRqOrientation = true;

    public boolean isVideoRqOrientation() {
        return isVideoRqOrientation;
    }

    @Override
    public IWebViewClient.WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, final String videoUrl) {
        // The probe runs on HSThreadPool so the request is not held up. It fetches metadata itself
        // with a fixed User-Agent, and a missing dimension makes parseFloat throw, which leaves
        // the flag unchanged.
        if (isVideoUrl(videoUrl)) {
            // 当视频请求时，新建线程获取视频宽高
            HSThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = null;
                    try {
                        retriever = new MediaMetadataRetriever();
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");

                        retriever.setDataSource(videoUrl, headerMap);
                        float width = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        float heigh = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        isVideoRqOrientation = width > heigh ? true : false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        try {
                            if (retriever != null) {
                                retriever.release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // lightresource URLs, in either capitalisation, are mapped by GmuUtils to a local path and
        // served from that file, with a MIME type guessed from the extension (null for an unknown
        // one). The stream is handed to the response and not closed here. A missing file or an
        // IOException sends the request on to the parent class.
        if (videoUrl.startsWith("LightResource") || videoUrl.startsWith("lightresource")) {
            try {
                String absolutePath = GmuUtils.getLightResourceFilePath(videoUrl);

                File file = new File(absolutePath);
                if (file.exists()) {
                    FileInputStream localCopy = new FileInputStream(file);

                    return new IWebViewClient.WebResourceResponseData(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(videoUrl)),
                            "UTF-8", localCopy);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return super.shouldInterceptRequest(view, videoUrl);
    }

    /*
    debug版本直接取消请求，其他情况交给父类处理
     */
    @Override
    public void onReceivedSslError(IWebviewInterface view, ISslErrorHandler handler, ISslError error){
        // Debuggability is read from the current activity's ApplicationInfo flags; if the package
        // lookup fails, the parent's handling applies.
        if(HybridCore.getInstance() != null && HybridCore.getInstance().getCurrentActivity() != null){
            String packageName = HybridCore.getInstance().getCurrentActivity().getPackageName();
            PackageManager packageManager = HybridCore.getInstance().getCurrentActivity().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try{
                applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                    handler.cancel();
               } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
            catch (PackageManager.NameNotFoundException ne){
                super.onReceivedSslError(view, handler, error);
            }
        }
    }

    /**
     * Ignored while a listener is already set, so a later caller cannot replace the first.
     */
    public void setPageLoadingListener(OnPageLoadingListener onPageLoading) {
        if(mOnPageLoading == null) {
            mOnPageLoading = onPageLoading;
        }
    }

    public OnPageLoadingListener getPageLoadingListener() {
        return mOnPageLoading;
    }

    private String encodeUrlIfNeed(String originUrl) {
        Uri originUri = Uri.parse(originUrl);

        String startPageKey = "startPage";
        String startPage = originUri.getQueryParameter(startPageKey);


        if (GmuOfflinePackManager.getInstance().isOfflinePack(startPage) && !GmuOfflinePackManager.getInstance().isLocalOfflinePack(startPage)) {
            String fragment = originUri.getFragment();
            if(!TextUtils.isEmpty(fragment)) {
                int andIndex = fragment.indexOf("&");
                String translateKey = startPage + "#" + (andIndex == -1 ? fragment : fragment.substring(0, andIndex));
                String encodedKey = URLEncoder.encode(translateKey);  //会将#和/等进行encode
                return originUrl.replace(translateKey, encodedKey);
            }
        }
        return originUrl;
    }

}
