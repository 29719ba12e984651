package com.wellebex.webgmu;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.Interface.OnPageLoadListener;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.EventBean;
import com.wellebex.gmubase.manager.EventChannelManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.client.IWebViewClient;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.plugin.JSFileConstants;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {


    private String mCurNewUrl;
    private OnPageLoadListener pageLoadListener;
    String[] mJsToInject ;

    private Boolean addploadFlag;
    private boolean mFlodingScreenFlag;
    private int timeout;
    private LightWebClient myWebViewClient;
    private boolean isNeedClear;
    private boolean videoFullScreenAction;
    public BroadcastReceiver eventChannelReceiver;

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
        new CustomSearchView().init(getActivity(), getHeader(), parameter, callBack);
    }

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

    private void registEventBroadCast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("EVENTCHANNEL_EMIT");
        filter.addAction("EVENTCHANNEL_OFF");
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext())
                .registerReceiver(eventChannelReceiver, filter);
    }

    private void unregistEventBroadCast(){
        if(eventChannelReceiver != null){
            LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext())
                    .unregisterReceiver(eventChannelReceiver);
            eventChannelReceiver = null;
        }
    }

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
                        if (resultInfo.getErrorCode() == 1000) {
                            String newUrl = resultInfo.getOfflineFileRootPath();
                            newUrl = url.replace(vHostUrl, newUrl);
                            //加载
                            if (!url.startsWith("file://")) {
                                newUrl = "file://" + newUrl;
                            }
                            loadMUrl(newUrl);
                        } else if (resultInfo.getErrorCode() == 1001) {
                            showErrorPage("20010201", "", "");
                        }else if(resultInfo.getErrorCode() == 1002){
                            String pathPrefix = vHostUrl;//虚拟域名
                            if(url.startsWith("file://")){//兜底文件
                                GmuStreamPathData pathData = GmuOfflinePackManager.getInstance().getStreamPathData(url);
                                pathPrefix = "file://" + AppConfig.QII_LOCAL_STREAM_PATH + pathData.getStreamId() + File.separator + pathData.getStreamVersion();
                            }
                            String newUrl = url.replace(pathPrefix, resultInfo.getFallbackPath().substring(0, resultInfo.getFallbackPath().lastIndexOf("/")));
                            loadMUrl(newUrl);
                        }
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

    public class LightWebClient extends LightWebViewClient {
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
    }
}
