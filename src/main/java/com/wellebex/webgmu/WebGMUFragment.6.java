package com.wellebex.webgmu;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.webview.IConsoleMessage;
import com.wellebex.gmubase.webview.IJsResult;
import com.wellebex.gmubase.webview.ISslError;
import com.wellebex.gmubase.webview.ISslErrorHandler;
import com.wellebex.gmubase.webview.IWebDownloadListener;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.chromeclient.IWebChromeClient;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.LightWebChromeClient;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import java.net.URLDecoder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment {
    // web client
    private LightWebClient myWebViewClient;
    // javascript api结果返回接口
    private static IPluginCallback mPluginCallback;
    //是否显示进度条
    private boolean showProgressBar;
    // 进度条颜色
    private int mProgressBarColor;
    private boolean videoFullScreenAction;
    private String cookieStr;
    private Boolean flagAlert;
    private boolean isNeedClear;

    public class LightWebClient extends LightWebViewClient {
        /**
         * 可调试的应用遇到ssl错误时取消请求，否则交给父类处理
         */
        @Override
        public void onReceivedSslError(IWebviewInterface interWebview, ISslErrorHandler handler, ISslError sslError) {
            if (getActivity() != null) {
                String name1 = getActivity().getPackageName();
                PackageManager pm = getActivity().getPackageManager();
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(name1, PackageManager.GET_META_DATA);
                    boolean isDebugger = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
                    if (isDebugger){
                        Log.e("marlo", "onReceivedSslError");
                        handler.cancel();
                    }else {
                        super.onReceivedSslError(interWebview, handler, sslError);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    super.onReceivedSslError(interWebview, handler, sslError);
                }
            }
        }

        @Override
        public void doUpdateVisitedHistory(IWebviewInterface view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (isNeedClear && url.equals(mUrl) ){
                isNeedClear = false;
                mRealWebView.clearHistory();
            }
        }
    }

    class LightChromeClient extends LightWebChromeClient {
        public LightChromeClient() {
            super(mRealWebView, showProgressBar,R.drawable.progressbar_bg, mProgressBarColor, webgmuContentLayout);
        }

        @Override
        public boolean onShowLightCustomView(View view, IWebChromeClient.CustomViewCallback callback) {
            if (super.onShowLightCustomView(view, callback)) {
                mXPullRefreshView.setVisibility(View.GONE);
                setImmersiveMode(true);
                if (mSetTabBarStatus != null){
                    mSetTabBarStatus.setStatus(0);
                }
                getHeader().setVisibility(View.GONE);
                ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);

                if (myWebViewClient.isVideoRqOrientation()) {
                    videoFullScreenAction = true;
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
            return true;
        }

        @Override
        public void onGmuHideCustomView() {
            if (getActivity() != null) {
                mXPullRefreshView.setVisibility(View.VISIBLE);
                super.onGmuHideCustomView();
                if (myWebViewClient.isVideoRqOrientation()) {
                    videoFullScreenAction = true;
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        @Override
        public boolean onGmuConsoleMessage(IConsoleMessage consoleMessage) {
            try {
                if (consoleMessage != null && !TextUtils.isEmpty(consoleMessage.message()) && "ERROR".equals(consoleMessage.messageLevel().toString())) {
                    LogUtils.e("HSLight", consoleMessage.message());
                }
                if (HybridCore.getAppPreviewLogManager() != null && consoleMessage != null && consoleMessage.messageLevel() != null) {
                    String t = "debug";
                    if ("LOG".equals(consoleMessage.messageLevel().toString())) {
                        t = "info";
                    } else if ("ERROR".equals(consoleMessage.messageLevel().toString())) {
                        t = "error";
                    } else if ("INFO".equals(consoleMessage.messageLevel().toString())) {
                        t = "info";
                    } else if ("WARNING".equals(consoleMessage.messageLevel().toString())) {
                        t = "warn";
                    } else if ("DEBUG".equals(consoleMessage.messageLevel().toString()) || "TIP".equals(consoleMessage.messageLevel().toString())) {
                        t = "debug";
                    } else {
                        t = "info";
                    }
                    HybridCore.getAppPreviewLogManager().saveLog(t, consoleMessage.message(), consoleMessage.sourceId(), ""+System.currentTimeMillis());
                }
                if (mGmuConfig != null && mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                    String item = "";
                    if("LOG".equals(consoleMessage.messageLevel().toString())){
                         item = "{\"level\":\"INFO\",\"log\":\"" + consoleMessage.message() + "\"}";
                    }else if ("ERROR".equals(consoleMessage.messageLevel().toString())){
                        item= "{\"level\":\"" + consoleMessage.messageLevel() + "\",\"log\":\"" + consoleMessage.message() + "\"}";
                    }
                    if (!"".equals(item)) {
                        SharedPreferences preferences = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                        if (!"".equals(preferences.getString("console", ""))) {
                            String push = preferences.getString("console", "").substring(0, preferences.getString("console", "").length() - 1) + "," + item + "]";
                            SharedPreferences.Editor editor = preferences.edit();
                            //存入json串
                            editor.putString("console", push);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = preferences.edit();
                            //存入json串
                            editor.putString("console", "[" + item + "]");
                            editor.apply();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return super.onGmuConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(IWebviewInterface interWebview, String url, String message, IJsResult result) {
            try {
                if (flagAlert) {
                    String item = "{\"level\":\"INFO\",\"log\":\"" + message + "\"}";
                    SharedPreferences preferences = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", Context.MODE_PRIVATE);
                    if (!"".equals(preferences.getString("console", ""))) {
                        String push = preferences.getString("console", "").substring(0, preferences.getString("console", "").length() - 1) + "," + item + "]";
                        SharedPreferences.Editor editor = preferences.edit();
                        //存入json串
                        editor.putString("console", push);
                        editor.apply();
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        //存入json串
                        editor.putString("console", "[" + item + "]");
                        editor.apply();
                    }
                    JSONObject obj = new JSONObject();
                    JSONObject result1 = new JSONObject();
                    JSONArray resultArr = new JSONArray();
                    obj.put("level", "INFO");
                    obj.put("log", message);
                    resultArr.put(obj);
                    result1.put("result", resultArr);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(result1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.confirm();
            if (flagAlert) {
                flagAlert = false;
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public void onReceivedTitle(IWebviewInterface view, String title) {
            super.onReceivedTitle(view, title);
            if (!isUseCustomTitle) {
                // 是否加载预渲染标识
                if (isPage()) {
                    boolean isPreLoad = isPreLoad();
                    if (!isPreLoad) {
                        setTitle(title);
                    }
                    save2GmuConfig("title",title);
                }
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final IWebChromeClient.GeolocationPermissionsCallback callback) {
            final String permission[] = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                PermissionsHelper.checkPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), permission,
                        new PermissionCallBack() {
                            @Override
                            public void onSucessed(Bundle bundle) {
                                callback.invoke(origin, true, true);
                            }

                            @Override
                            public void onFailed(Bundle bundle) {
                            }
                        });
            }else{
                callback.invoke(origin, true, true);
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    private class MyWebViewDownLoadListener implements IWebDownloadListener {

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogUtils.d("tvk", "url = " + url);
            if (url.startsWith("http")) {
                setDownLoadFinishListener(new DownLoadFinishListener() {
                    @Override
                    public void downLoadFinish() {
                        processPageFinishedAnimation();
                    }
                });
                try {
                    String[] contentDispoArrays;
                    // 1. 解码, 防止中文乱码
                    if (!TextUtils.isEmpty(contentDisposition)) {
                        contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
                        // 2. 按';'分割字符串
                        contentDispoArrays = contentDisposition.split(";");
                        // 3. 通过包含filename, 从而取出name
                        for (String item: contentDispoArrays) {
                            if (item.contains("filename")) {
                                // 4. 处理content-disposition有fileName*情况
                                if (item.contains("*=")) {
                                    contentDisposition = item.split("'")[2];
                                } else {
                                    contentDisposition = item.substring(item.lastIndexOf("=")+1).replace("\"", "");
                                }
                            }
                        }
                    }
                    // 取文件名：优先用content-disposition，否则取url路径最后一段
                    final Uri downloadUri = Uri.parse(url);
                    String fileName = TextUtils.isEmpty(contentDisposition)?downloadUri.getPath().toString().substring(downloadUri.getPath().toString().lastIndexOf("/")+1,
                            downloadUri.getPath().toString().length()):contentDisposition.substring(contentDisposition.lastIndexOf("/")+1,contentDisposition.length());
                    startDownLoadFIile(cookieStr,url,fileName);
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    processPageFinishedAnimation();
                    if (getActivity() != null) {
                        Toast naterror = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                        naterror.setGravity(Gravity.CENTER, 0, 0);
                        naterror.show();
                        return;
                    }
                }

            }else {
                if (getActivity()!= null) {
                    Toast naterror = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                    naterror.setGravity(Gravity.CENTER, 0, 0);
                    naterror.show();
                }
            }
        }



    }

    private void super$onBackButtonClicked(View view) {
        super.onBackButtonClicked(view);
    }
}
