/*
 * Adapts Android's WebChromeClient to the IWebChromeClient interface in both directions. When the
 * platform calls a WebView-typed override, that override wraps each platform argument (JsResult,
 * PermissionRequest, the callbacks, FileChooserParams, ConsoleMessage) in an anonymous wrapper. It
 * then forwards the call to chromeClientProxy, passing the stored iWebview in place of the
 * WebView. Each wrapper's getRealObject or getObject returns the platform object it wraps. The
 * IWebviewInterface-typed overloads go the other way: they unwrap those objects, cast the view to
 * WebView and run the WebChromeClient default, so a delegate can fall back to stock behaviour by
 * calling them.
 */
package com.wellebex.gmubase.webview.chromeclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.wellebex.gmubase.webview.IConsoleMessage;
import com.wellebex.gmubase.webview.IJsPromptResult;
import com.wellebex.gmubase.webview.IJsResult;
import com.wellebex.gmubase.webview.IPermissionRequest;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.webview.ValueCallback;

/**
 * Both fields are set once in the constructor and never checked for null, so a null proxy throws
 * NullPointerException at the first forwarded callback.
 */
public class GmuWebChromeClient extends WebChromeClient implements IWebChromeClient{
    /**
     * Receives each overridden platform callback and decides how the event is handled; it may call
     * back into the IWebviewInterface-typed methods here to get default handling.
     */
    private IWebChromeClient chromeClientProxy;
    /**
     * Passed to the delegate instead of the WebView the platform supplies, so this instance always
     * reports events as coming from this one view.
     */
    private IWebviewInterface iWebview;

    public GmuWebChromeClient(final IWebviewInterface iWebview, final IWebChromeClient chromeClientProxy) {
        this.iWebview = iWebview;
        this.chromeClientProxy = chromeClientProxy;
    }

    /**
     * Default path for the delegate: the view must really be a WebView subclass or the cast throws
     * ClassCastException. The same cast rule holds for every IWebviewInterface-typed overload
     * below.
     */
    @Override
    public void onProgressChanged(IWebviewInterface view, int newProgress) {
        super.onProgressChanged((WebView) view ,newProgress);
    }

    /**
     * The WebView argument is ignored and iWebview is reported instead, with newProgress passed
     * through unchanged.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        chromeClientProxy.onProgressChanged(iWebview,newProgress);
    }

    @Override
    public void onReceivedTitle(IWebviewInterface view, String title) {
        super.onReceivedTitle((WebView) view ,title);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        chromeClientProxy.onReceivedTitle(iWebview,title);
    }

    @Override
    public void onReceivedIcon(IWebviewInterface view, Bitmap icon) {
        super.onReceivedIcon((WebView) view ,icon);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        chromeClientProxy.onReceivedIcon(iWebview,icon);
    }

    @Override
    public void onReceivedTouchIconUrl(IWebviewInterface view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl((WebView) view ,url , precomposed);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        chromeClientProxy.onReceivedTouchIconUrl(iWebview,url,precomposed);
    }

    /**
     * Unwraps through getObject, which works for wrappers built by the platform overload below;
     * any other CustomViewCallback must return a WebChromeClient.CustomViewCallback from getObject
     * or the cast fails.
     */
    @Override
    public void onShowCustomView(View view, final IWebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view,(WebChromeClient.CustomViewCallback) callback.getObject());
    }

    /**
     * Wraps the platform callback so the delegate can call onCustomViewHidden to leave fullscreen,
     * while getObject keeps the original reachable for the unwrap above.
     */
    @Override
    public void onShowCustomView(View view, final WebChromeClient.CustomViewCallback callback) {
        IWebChromeClient.CustomViewCallback back = new IWebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                callback.onCustomViewHidden();
            }

            @Override
            public Object getObject() {
                return callback;
            }
        };
        chromeClientProxy.onShowCustomView(view,back);
    }

    /**
     * Same unwrap as the two-argument form, with requestedOrientation passed through unchanged.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, IWebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation ,(WebChromeClient.CustomViewCallback)callback.getObject());
    }

    /**
     * A separate name is needed because one no-argument onHideCustomView could not both call super
     * and forward to the delegate. The Gmu-prefixed method is the default path and
     * onHideCustomView below is the platform entry. The same split is used for the geolocation
     * hide prompt, JS timeout, video poster, video loading view and three-argument console
     * message.
     */
    @Override
    public void onGmuHideCustomView() {
        super.onHideCustomView();
    }

    @Override
    public void onHideCustomView() {
        chromeClientProxy.onGmuHideCustomView();
    }

    /**
     * The parameter is copied into a final local so the anonymous wrapper can capture it;
     * otherwise this matches the two-argument wrapper.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        final WebChromeClient.CustomViewCallback back = callback;
        IWebChromeClient.CustomViewCallback callback1 = new IWebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                back.onCustomViewHidden();
            }

            @Override
            public Object getObject() {
                return back;
            }
        };
        chromeClientProxy.onShowCustomView(view, requestedOrientation, callback1);
    }

    @Override
    public boolean onCreateWindow(IWebviewInterface view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow((WebView) view ,isDialog,isUserGesture,resultMsg);
    }

    /**
     * resultMsg reaches the delegate unchanged and its boolean result goes straight back to the
     * platform.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return chromeClientProxy.onCreateWindow(iWebview,isDialog,isUserGesture,resultMsg);

    }

    @Override
    public void onRequestFocus(IWebviewInterface view) {
        super.onRequestFocus((WebView) view);
    }

    @Override
    public void onRequestFocus(WebView view) {
        chromeClientProxy.onRequestFocus(iWebview);
    }

    @Override
    public void onCloseWindow(IWebviewInterface window) {
        super.onCloseWindow((WebView) window);
    }

    @Override
    public void onCloseWindow(WebView window) {
        chromeClientProxy.onCloseWindow(iWebview);
    }

    /**
     * Expects result to be a wrapper whose getRealObject returns a JsResult, as built in the
     * overload below; onJsConfirm and onJsBeforeUnload unwrap the same way.
     */
    @Override
    public boolean onJsAlert(IWebviewInterface view, String url, String message, IJsResult result) {
        return super.onJsAlert((WebView) view ,url,message,(JsResult)result.getRealObject());
    }

    /**
     * The wrapper only relays cancel and confirm to the captured JsResult. The delegate's return
     * value goes back to WebView. If the delegate reports the dialog as handled, it must later
     * call one of them so the page's script can continue.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        IJsResult iJsResult = new IJsResult() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public Object getRealObject() {
                return result;
            }
        };
        return chromeClientProxy.onJsAlert(iWebview,url,message,iJsResult);
    }

    @Override
    public boolean onJsConfirm(IWebviewInterface view, String url, String message, IJsResult result) {
        return super.onJsConfirm((WebView) view ,url,message,(JsResult)result.getRealObject());
    }

    /**
     * Same wrapper shape as onJsAlert; confirm and cancel decide whether window.confirm yields
     * true or false in the page.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        IJsResult iJsResult = new IJsResult() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public Object getRealObject() {
                return result;
            }
        };
        return chromeClientProxy.onJsConfirm(iWebview,url,message,iJsResult);
    }

    @Override
    public boolean onJsPrompt(IWebviewInterface view, String url, String message, String defaultValue, IJsPromptResult result) {
        return super.onJsPrompt((WebView) view ,url,message,defaultValue,(JsPromptResult)result.getRealObject());
    }

    /**
     * Adds confirm(String) so the delegate can hand back the text entered for window.prompt; the
     * no-argument confirm and cancel are relayed as well.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        IJsPromptResult iJsResult = new IJsPromptResult() {
            @Override
            public void confirm(String value) {
                result.confirm(value);
            }

            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public Object getRealObject() {
                return result;
            }
        };
        return chromeClientProxy.onJsPrompt(iWebview,url,message,defaultValue,iJsResult);
    }


    @Override
    public boolean onJsBeforeUnload(IWebviewInterface view, String url, String message, IJsResult result) {
        return super.onJsBeforeUnload((WebView) view ,url , message,(JsResult)result.getRealObject());
    }

    /**
     * Same relay as onJsAlert, used for the leave-page dialog.
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        IJsResult iJsResult = new IJsResult() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }

            @Override
            public Object getRealObject() {
                return result;
            }
        };
        return chromeClientProxy.onJsBeforeUnload(iWebview,url, message, iJsResult);
    }

    @Override
    public void onGmuGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        chromeClientProxy.onGmuGeolocationPermissionsHidePrompt();
    }

    /**
     * Unwraps through getObject, so the callback must come from the platform overload below or
     * otherwise return a GeolocationPermissions.Callback.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        super.onGeolocationPermissionsShowPrompt(origin,(GeolocationPermissions.Callback)callback.getObject());
    }

    /**
     * invoke relays origin, allow and retain unchanged; for example invoke(origin, true, false)
     * grants this request without asking the platform to remember it.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        final GeolocationPermissions.Callback permissionsCallback = callback;
        GeolocationPermissionsCallback geolocationPermissionsCallback = new GeolocationPermissionsCallback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                permissionsCallback.invoke(origin,allow,retain);
            }
            @Override
            public Object getObject() {
                return permissionsCallback;
            }
        };
        chromeClientProxy.onGeolocationPermissionsShowPrompt(origin,geolocationPermissionsCallback);
    }

    /**
     * Unwraps via getRealObject, exactly as onPermissionRequestCanceled does.
     */
    @Override
    public void onPermissionRequest(IPermissionRequest request) {
        super.onPermissionRequest((PermissionRequest)request.getRealObject());
    }

    /**
     * A new wrapper is built on each call, so the same PermissionRequest seen here and in
     * onPermissionRequestCanceled arrives as two distinct IPermissionRequest objects. Match a
     * request with its cancellation by comparing getRealObject results, not the wrappers.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        final PermissionRequest permissionRequest = request;
        IPermissionRequest requestProxy = new IPermissionRequest() {
            @Override
            public Uri getOrigin() {
                return permissionRequest.getOrigin();
            }

            @Override
            public String[] getResources() {
                return permissionRequest.getResources();
            }

            @Override
            public void grant(String[] resources) {
                permissionRequest.grant(resources);
            }

            @Override
            public void deny() {
                permissionRequest.deny();
            }

            @Override
            public Object getRealObject() {
                return permissionRequest;
            }
        };
        chromeClientProxy.onPermissionRequest(requestProxy);
    }

    @Override
    public boolean onGmuJsTimeout() {
        return super.onJsTimeout();
    }

    /**
     * The delegate's boolean is returned to the platform as is.
     */
    @Override
    public boolean onJsTimeout() {
        return chromeClientProxy.onGmuJsTimeout();
    }

    @Override
    public void onPermissionRequestCanceled(IPermissionRequest request) {

        super.onPermissionRequestCanceled((PermissionRequest)request.getRealObject());
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        final PermissionRequest permissionRequest = request;
        IPermissionRequest requestProxy = new IPermissionRequest() {
            @Override
            public Uri getOrigin() {
                return permissionRequest.getOrigin();
            }

            @Override
            public String[] getResources() {
                return permissionRequest.getResources();
            }

            @Override
            public void grant(String[] resources) {
                permissionRequest.grant(resources);
            }

            @Override
            public void deny() {
                permissionRequest.deny();
            }

            @Override
            public Object getRealObject() {
                return permissionRequest;
            }
        };
        chromeClientProxy.onPermissionRequestCanceled(requestProxy);
    }

    @Override
    public Bitmap getGmuDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    /**
     * Whatever the delegate returns, including null, goes straight back to the platform;
     * getVideoLoadingProgressView below behaves the same way.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return chromeClientProxy.getGmuDefaultVideoPoster();
    }

    @Override
    public View getGmuVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return chromeClientProxy.getGmuVideoLoadingProgressView();
    }

    /**
     * Expects getRealObject to return a platform ConsoleMessage, as the wrapper built below does.
     */
    @Override
    public boolean onGmuConsoleMessage(IConsoleMessage consoleMessage) {
        return super.onConsoleMessage((ConsoleMessage) consoleMessage.getRealObject());
    }

    /**
     * The level is converted by enum name on every messageLevel call, so
     * IConsoleMessage.MessageLevel needs a constant for each platform name. For example,
     * ConsoleMessage.MessageLevel.WARNING becomes the constant named WARNING. A missing name makes
     * valueOf throw IllegalArgumentException when the delegate reads the level, not when the
     * wrapper is built.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        IConsoleMessage consoleMessageProxy = new IConsoleMessage() {
            @Override
            public IConsoleMessage.MessageLevel messageLevel() {
                return IConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name());
            }

            @Override
            public String message() {
                return consoleMessage.message();
            }

            @Override
            public String sourceId() {
                return consoleMessage.sourceId();
            }

            @Override
            public int lineNumber() {
                return consoleMessage.lineNumber();
            }
            @Override
            public Object getRealObject() {
                return consoleMessage;
            }
        };
        return chromeClientProxy.onGmuConsoleMessage(consoleMessageProxy);
    }

    @Override
    public void onGmuConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    /**
     * Values are forwarded unchanged; the delegate's default path for this form is the
     * three-argument onGmuConsoleMessage above.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        chromeClientProxy.onGmuConsoleMessage(message,lineNumber,sourceID);
    }

    /**
     * The callback's getRealObject must return a platform ValueCallback of String arrays or the
     * cast fails.
     */
    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory((android.webkit.ValueCallback<String[]>) callback.getRealObject());
    }

    /**
     * The delegate supplies history by calling onReceiveValue on the wrapper, which hands the
     * array straight to WebView.
     */
    @Override
    public void getVisitedHistory(android.webkit.ValueCallback<String[]> callback) {
        final android.webkit.ValueCallback<String[]> webkitCallback = callback;
        ValueCallback< String[]> callback1 = new ValueCallback<String[]>() {
            @Override
            public void onReceiveValue(String[] value) {
                webkitCallback.onReceiveValue(value);
            }

            @Override
            public Object getRealObject() {
                return webkitCallback;
            }
        };
        chromeClientProxy.getVisitedHistory(callback1);
    }

    /**
     * Both filePathCallback and fileChooserParams must wrap platform objects, as the overload
     * below builds them, or the casts throw ClassCastException.
     */
    @Override
    public boolean onShowFileChooser(IWebviewInterface webView, ValueCallback<Uri[]> filePathCallback, IWebChromeClient.FileChooserParams fileChooserParams) {
        return super.onShowFileChooser((WebView) webView ,(android.webkit.ValueCallback<Uri[]>) filePathCallback.getRealObject(),(WebChromeClient.FileChooserParams)fileChooserParams.getRealObject());
    }

    /**
     * Two wrappers are built: one relays the chosen Uri array to WebView, and the other relays
     * each chooser setting while keeping the platform params for getRealObject.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        final WebChromeClient.FileChooserParams chooserParams = fileChooserParams;
        final android.webkit.ValueCallback<Uri[]> chooserParamsLocal = filePathCallback;
        ValueCallback<Uri []> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chooserParamsLocal.onReceiveValue(value);
            }
            @Override
            public Object getRealObject() {
                return chooserParamsLocal;
            }
        };
        IWebChromeClient.FileChooserParams fileChooserParams1 = new IWebChromeClient.FileChooserParams() {
            // The platform int is returned unconverted, so callers compare it with the MODE_
            // constants of IWebChromeClient.FileChooserParams.
            @Override
            public int getMode() {
                return chooserParams.getMode();
            }

            @Override
            public String[] getAcceptTypes() {
                return chooserParams.getAcceptTypes();
            }

            @Override
            public boolean isCaptureEnabled() {
                return chooserParams.isCaptureEnabled();
            }

            @Override
            public CharSequence getTitle() {
                return chooserParams.getTitle();
            }

            @Override
            public String getFilenameHint() {
                return chooserParams.getFilenameHint();
            }

            @Override
            public Intent createIntent() {
                return chooserParams.createIntent();
            }

            @Override
            public Object getRealObject() {
                return chooserParams;
            }
        };
        // The delegate's boolean goes straight back to the platform; any Uri array it later passes
        // to onReceiveValue reaches WebView unchanged.
        return chromeClientProxy.onShowFileChooser(iWebview, callback, fileChooserParams1);
    }

    /**
     * The delegate stays the one given to the constructor; this call does not replace it.
     */
    @Override
    public void setChromeClientInstance(IWebChromeClient client) {

    }
}
