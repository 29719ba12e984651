package com.wellebex.webgmu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.SafeResourceLoader;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResourceReCoverUtil;
import com.wellebex.gmubase.webview.IWebResourceError;
import com.wellebex.gmubase.webview.IWebResourceRequest;
import com.wellebex.gmubase.webview.IWebResourceResponse;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.client.IWebViewClient;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.plugin.JSFileConstants;
import com.wellebex.update.GmuOfflinePackManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {
    private OnPageLoadListener pageLoadListener;
    private boolean isloadViewAppear;
    private boolean shouldDismissErrorPageOnPageFinish;
    private boolean showProgressBar;
    private boolean isNeedClear;

    public class LightWebClient extends LightWebViewClient {
        @Override
        public void onPageFinished(IWebviewInterface view, String url) {

            super.onPageFinished(view, url);

            // URL中包含#的视为单页面，通知单页面加载完成
            if (url.contains("#")) {
                onMessage("onSinglePageFinished", url);
            }

            if (mGmuConfig != null) {
                JSONObject configObj = mGmuConfig.getConfig();
                if (configObj != null) {
                    boolean needInject = true;
                    if (configObj.has("injectHybridJs")) {
                        needInject = configObj.optBoolean("injectHybridJs");
                    }
                    if (needInject) {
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
                            if (offlineResultData.getErrorCode() == 1000) {
                                String offlineFileRootPath = offlineResultData.getOfflineFileRootPath();
                                if (offlineFileRootPath.endsWith("/")) {
                                    offlineFileRootPath = offlineFileRootPath.substring(0, offlineFileRootPath.length() -1);
                                }
                                if (isWithinFolder(offlineFileRootPath, vhostResourceData.getRelativePath())) {
                                    resultPath[0] = "file://" + offlineFileRootPath + vhostResourceData.getRelativePath();
                                } else {
                                    LogUtils.w("HSLight", "资源路径超出离线包目录" + vhostResourceData.getRelativePath());
                                }
                            } else if (offlineResultData.getErrorCode() == 1002) {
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

    }
}
