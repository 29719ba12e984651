/*
 * Forwards each IWebChromeClient call, with its arguments unchanged, to a client supplied through
 * setChromeClientInstance. Because it implements the same interface, it can sit between the
 * platform adapter and the real handler, and calling the setter again swaps the handler. Until the
 * setter runs, every other method throws NullPointerException, and all return values come straight
 * from the current target.
 */
package com.wellebex.gmubase.webview.chromeclient;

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

/**
 * Holds no state besides the target reference and adds no behaviour, so any default handling must
 * come from the target itself, for example by calling the IWebviewInterface-typed methods of a
 * GmuWebChromeClient.
 */
public class GmuWebViewChromeClientProxy implements IWebChromeClient {
    /**
     * Null until setChromeClientInstance is first called; replaced on each later call.
     */
    private IWebChromeClient chromeClientInstance;

    /**
     * Null is accepted and makes later callbacks throw NullPointerException; passing this proxy
     * itself would make each forwarded call recurse until StackOverflowError.
     */
    @Override
    public void setChromeClientInstance(IWebChromeClient iWebChromeClient) {
        this.chromeClientInstance = iWebChromeClient;
    }

    @Override
    public void onProgressChanged(IWebviewInterface view, int newProgress) {
        chromeClientInstance.onProgressChanged(view,newProgress);
    }

    @Override
    public void onReceivedTitle(IWebviewInterface view, String title) {
        chromeClientInstance.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(IWebviewInterface view, Bitmap icon) {
        chromeClientInstance.onReceivedIcon(view,icon);
    }

    @Override
    public void onReceivedTouchIconUrl(IWebviewInterface view, String url, boolean precomposed) {
        chromeClientInstance.onReceivedTouchIconUrl(view,url,precomposed);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        chromeClientInstance.onShowCustomView(view,callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        chromeClientInstance.onShowCustomView(view,requestedOrientation,callback);
    }

    @Override
    public void onGmuHideCustomView() {
        chromeClientInstance.onGmuHideCustomView();
    }

    @Override
    public boolean onCreateWindow(IWebviewInterface view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return chromeClientInstance.onCreateWindow(view,isDialog,isUserGesture,resultMsg);
    }

    @Override
    public void onRequestFocus(IWebviewInterface view) {
        chromeClientInstance.onRequestFocus(view);
    }

    @Override
    public void onCloseWindow(IWebviewInterface window) {
        chromeClientInstance.onCloseWindow(window);
    }

    /**
     * Boolean results like this one are the target's own, so whether a dialog counts as handled is
     * decided entirely there.
     */
    @Override
    public boolean onJsAlert(IWebviewInterface view, String url, String message, IJsResult result) {
        return chromeClientInstance.onJsAlert(view,url,message,result);
    }

    @Override
    public boolean onJsConfirm(IWebviewInterface view, String url, String message, IJsResult result) {
        return chromeClientInstance.onJsConfirm(view,url,message,result);
    }

    @Override
    public boolean onJsPrompt(IWebviewInterface view, String url, String message, String defaultValue, IJsPromptResult result) {
        return chromeClientInstance.onJsPrompt(view,url,message,defaultValue,result);
    }

    @Override
    public boolean onJsBeforeUnload(IWebviewInterface view, String url, String message, IJsResult result) {
        return chromeClientInstance.onJsBeforeUnload(view ,url , message , result);
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        chromeClientInstance.onGeolocationPermissionsShowPrompt(origin,callback);
    }

    @Override
    public void onGmuGeolocationPermissionsHidePrompt() {
        chromeClientInstance.onGmuGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onPermissionRequest(IPermissionRequest request) {
        chromeClientInstance.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(IPermissionRequest request) {
        chromeClientInstance.onPermissionRequestCanceled(request);
    }

    @Override
    public boolean onGmuJsTimeout() {
        return chromeClientInstance.onGmuJsTimeout();
    }

    @Override
    public void onGmuConsoleMessage(String message, int lineNumber, String sourceID) {
        chromeClientInstance.onGmuConsoleMessage(message,lineNumber,sourceID);
    }

    @Override
    public boolean onGmuConsoleMessage(IConsoleMessage consoleMessage) {
        return chromeClientInstance.onGmuConsoleMessage(consoleMessage);
    }

    @Override
    public Bitmap getGmuDefaultVideoPoster() {
        return chromeClientInstance.getGmuDefaultVideoPoster();
    }

    @Override
    public View getGmuVideoLoadingProgressView() {
        return chromeClientInstance.getGmuVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        chromeClientInstance.getVisitedHistory(callback);
    }

    /**
     * Wrappers are passed on as received rather than rewrapped, so getRealObject on them still
     * returns whatever the sender put inside.
     */
    @Override
    public boolean onShowFileChooser(IWebviewInterface webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return chromeClientInstance.onShowFileChooser(webView,filePathCallback,fileChooserParams);
    }
}
