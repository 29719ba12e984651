/*
 * Forwards every IWebViewClient callback, unchanged, to a single target set through
 * setWebViewClientInstance. Each call passes the same view and arguments through and returns the
 * target's result as it is, so the proxy adds no behaviour of its own. The setter has to run
 * before any callback arrives, because the target field starts out null and every method
 * dereferences it. Replacing the target sends later calls to the new one.
 */
package com.wellebex.gmubase.webview.client;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import com.wellebex.gmubase.webview.AbstractClientCertRequest;
import com.wellebex.gmubase.webview.IHttpAuthHandler;
import com.wellebex.gmubase.webview.ISslError;
import com.wellebex.gmubase.webview.ISslErrorHandler;
import com.wellebex.gmubase.webview.IWebResourceError;
import com.wellebex.gmubase.webview.IWebResourceRequest;
import com.wellebex.gmubase.webview.IWebResourceResponse;
import com.wellebex.gmubase.webview.IWebviewInterface;

/**
 * Gives GmuWebViewClient a fixed object to hold while the actual handler stays replaceable.
 */
public class GmuWebViewClientProxy implements IWebViewClient {
    /**
     * Starts as null; a callback that arrives before the setter runs throws a
     * NullPointerException.
     */
    private IWebViewClient webViewClient;

    /**
     * Can be called again at any time; the most recent client receives all later calls, and null
     * is stored without a check.
     */
    @Override
    public void setWebViewClientInstance(IWebViewClient client) {
        this.webViewClient = client;
    }

    /**
     * Returns whatever the target supplies, and null means no substitute response.
     */
    @Override
    public WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, String url) {
        return webViewClient.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, IWebResourceRequest request) {
        return webViewClient.shouldInterceptRequest(view, request);
    }

    /**
     * The target's boolean goes back unchanged, so it alone decides whether navigation is
     * overridden.
     */
    @Override
    public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
        return webViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(IWebviewInterface view, IWebResourceRequest request) {
        return webViewClient.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageFinished(IWebviewInterface view, String url) {
        webViewClient.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(IWebviewInterface view, String url, Bitmap favicon) {
        webViewClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedHttpError(IWebviewInterface view, IWebResourceRequest request, IWebResourceResponse errorResponse) {
        webViewClient.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Passes the handler wrapper through, so the target's proceed or cancel reaches the underlying
     * handler.
     */
    @Override
    public void onReceivedSslError(IWebviewInterface view, ISslErrorHandler handler, ISslError error) {
        webViewClient.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(IWebviewInterface view, IWebResourceRequest request, IWebResourceError error) {
        webViewClient.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(IWebviewInterface view, int errorCode, String description, String failingUrl) {
        webViewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(IWebviewInterface view, String url) {
        webViewClient.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(IWebviewInterface view, String url, boolean isReload) {
        webViewClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(IWebviewInterface view, Message dontResend, Message resend) {
        webViewClient.onFormResubmission(view, dontResend, resend);
    }

    /**
     * The handler and the host and realm strings reach the target untouched.
     */
    @Override
    public void onReceivedHttpAuthRequest(IWebviewInterface view, IHttpAuthHandler handler, String host, String realm) {
        webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedClientCertRequest(IWebviewInterface view, AbstractClientCertRequest request) {
        webViewClient.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onScaleChanged(IWebviewInterface view, float oldScale, float newScale) {
        webViewClient.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onUnhandledKeyEvent(IWebviewInterface view, KeyEvent event) {
        webViewClient.onUnhandledKeyEvent(view, event);
    }

    /**
     * Passes the target's answer on whether to take the key event back unchanged.
     */
    @Override
    public boolean shouldOverrideKeyEvent(IWebviewInterface view, KeyEvent event) {
        return webViewClient.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onTooManyRedirects(IWebviewInterface view, Message cancelMsg, Message continueMsg) {
        webViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onReceivedLoginRequest(IWebviewInterface view, String realm, String account, String args) {
        webViewClient.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onPageCommitVisible(IWebviewInterface view, String url) {
        webViewClient.onPageCommitVisible(view, url);
    }

    /**
     * Returns the target's answer on whether the renderer loss was handled.
     */
    @Override
    public boolean onRenderProcessGone(IWebviewInterface view, RenderProcessGoneDetail detail) {
        return webViewClient.onRenderProcessGone(view, detail);
    }

}
