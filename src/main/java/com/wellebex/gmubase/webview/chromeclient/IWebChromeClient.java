/*
 * Defines the chrome-callback surface of a web view in terms of IWebviewInterface and wrapper
 * types instead of the platform WebView classes. Each wrapper type offers getRealObject or
 * getObject so an implementation that owns the platform objects can recover them. Where a method
 * would otherwise share its exact name and parameters with a WebChromeClient method, a Gmu prefix
 * is added so one class can implement both without a clash.
 */
package com.wellebex.gmubase.webview.chromeclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.wellebex.gmubase.webview.IConsoleMessage;
import com.wellebex.gmubase.webview.IJsPromptResult;
import com.wellebex.gmubase.webview.IJsResult;
import com.wellebex.gmubase.webview.IPermissionRequest;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.ValueCallback;

public interface IWebChromeClient {
    /**
     * GmuWebViewChromeClientProxy stores the given client as its forwarding target, while
     * GmuWebChromeClient ignores it.
     */
    void setChromeClientInstance(IWebChromeClient iWebChromeClient);

    /**
     * view is the IWebviewInterface the adapter was built with, which need not be the WebView
     * object that raised the event; the same holds for the other view-taking callbacks.
     */
    void onProgressChanged(IWebviewInterface view , int newProgress);

    void onReceivedTitle(IWebviewInterface view , String title);

    void onReceivedIcon(IWebviewInterface view , Bitmap icon);

    void onReceivedTouchIconUrl(IWebviewInterface view , String url , boolean precomposed );

    /**
     * 进入全屏显示自定义视图时调用
     */
    void onShowCustomView(View view , CustomViewCallback callback);

    /**
     * 进入全屏显示自定义视图时调用，带屏幕方向
     */
    @Deprecated
    void onShowCustomView(View view , int requestedOrientation , CustomViewCallback callback);

    /**
     * 退出全屏时调用
     */
    void onGmuHideCustomView();


    /**
     * 要创建新的WebView窗口被调用
     */
    boolean onCreateWindow(IWebviewInterface view , boolean isDialog , boolean isUserGesture , Message resultMsg);


    /**
     * 当WebView请求焦点时被调用
     */
    void onRequestFocus(IWebviewInterface view);

    /**
     * javascript调用window.close关闭窗口后通知主机应用程序
     */
    void onCloseWindow(IWebviewInterface window);

    /**
     * 当JS使用window.alert显示警报对话框使用
     */
    boolean onJsAlert(IWebviewInterface view , String url , String message , IJsResult result);

    /**
     * 当JS使用window.confirm显示提示对话框的使用
     */
    boolean onJsConfirm(IWebviewInterface view , String url , String message , IJsResult result);

    /**
     * 当JS使用window.prompt显示提示对话框使用
     */
    boolean onJsPrompt(IWebviewInterface view , String url ,
                                             String message , String defaultValue , IJsPromptResult result);

    /**
     * 当JS使用window.onbeforeunload方法时使用
     */
    boolean onJsBeforeUnload(IWebviewInterface view ,
                                                 String url , String message , IJsResult result);

    /**
     * 文件选择参数，包装系统的文件选择参数
     */
    abstract class FileChooserParams{
        /**
         * The adapter passes the platform mode int through unconverted, so these values are
         * compared directly with platform values; for example a multi-file request reports 1,
         * which equals MODE_OPEN_MULTIPLE.
         */
        public static final int MODE_OPEN = 0;

        public static final int MODE_OPEN_MULTIPLE = 1;

        public static final int MODE_OPEN_FOLDER = 2;

        public static final int MODE_SAVE = 3;

        public static Uri[] parseResult(int resultCode , Intent data){
            return null;
        }
        public abstract int getMode();

        public abstract String[] getAcceptTypes();

        public abstract boolean isCaptureEnabled();

        public abstract CharSequence getTitle();

        public abstract String getFilenameHint();

        public abstract Intent createIntent();

        /**
         * Returns the wrapped platform object, which GmuWebChromeClient casts back to
         * WebChromeClient.FileChooserParams for its default path.
         */
        public abstract Object getRealObject();
    }

    /**
     * 地理位置权限请求的回调
     */
    interface GeolocationPermissionsCallback{
        /**
         * allow grants or denies location access for origin, and retain asks the platform to
         * remember that choice.
         */
        void invoke (String origin , boolean allow , boolean retain );

        /**
         * Named getObject rather than getRealObject; it must return a
         * GeolocationPermissions.Callback for the adapter's cast to succeed.
         */
        Object getObject();
    }

    /**
     * 当使用Html5进行网页地理位置调用时触发
     */
    void onGeolocationPermissionsShowPrompt(String origin , GeolocationPermissionsCallback callback);

    /**
     * 当地理位置权限提示框需要被取消时候调用
     */
    void onGmuGeolocationPermissionsHidePrompt();

    /**
     * 当网页请求访问资源权限时触发
     */
    void onPermissionRequest(IPermissionRequest request);

    /**
     * 权限请求被取消时触发
     */
    void onPermissionRequestCanceled(IPermissionRequest request);

    /**
     * JS执行超时时调用
     */
    @Deprecated
    boolean onGmuJsTimeout();

    /**
     * 主控制台在网页中输入javascript上下文信息
     */
    @Deprecated
    void onGmuConsoleMessage(String message ,int lineNumber, String sourceID);

    /**
     * 当前主控制台有一个JavaScript信息
     */
    boolean onGmuConsoleMessage(IConsoleMessage consoleMessage);

    /**
     * 获取视频未播放时显示的默认图片
     */
    Bitmap getGmuDefaultVideoPoster();

    /**
     * 获取当前视频加载时候的视图
     */
    View getGmuVideoLoadingProgressView();


    /**
     * The history array is handed over through callback.onReceiveValue rather than returned.
     */
    void getVisitedHistory(ValueCallback<String[]> callback);

    /**
     * The result tells the platform whether the implementation took over the chooser; the selected
     * Uri array goes back through filePathCallback.
     */
    boolean onShowFileChooser(IWebviewInterface view , ValueCallback<Uri[]> filePathCallback ,
                                     FileChooserParams fileChooserParams);


    /**
     * getObject must return a WebChromeClient.CustomViewCallback for the adapter's default path,
     * and onCustomViewHidden ends fullscreen on the wrapped callback.
     */
    interface CustomViewCallback{
        void onCustomViewHidden();
        Object getObject();
    }




}
