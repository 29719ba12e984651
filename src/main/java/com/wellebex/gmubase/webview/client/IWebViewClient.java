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

import java.io.InputStream;

/**
 * WebViewClient 抽象，方法与 android.webkit.WebViewClient 对应
 */
public interface IWebViewClient {

    /**
     * 拦截请求时返回的资源数据
     */
    class WebResourceResponseData {
        private String mimeType;
        private String encoding;
        private InputStream data;

        public WebResourceResponseData(String mimeType, String encoding, InputStream data) {
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.data = data;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getEncoding() {
            return encoding;
        }

        public InputStream getData() {
            return data;
        }
    }

    void setWebViewClientInstance(IWebViewClient client);

    WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, String url);

    WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, IWebResourceRequest request);

    boolean shouldOverrideUrlLoading(IWebviewInterface view, String url);

    boolean shouldOverrideUrlLoading(IWebviewInterface view, IWebResourceRequest request);

    void onPageFinished(IWebviewInterface view, String url);

    void onPageStarted(IWebviewInterface view, String url, Bitmap favicon);

    void onReceivedHttpError(IWebviewInterface view, IWebResourceRequest request, IWebResourceResponse errorResponse);

    void onReceivedSslError(IWebviewInterface view, ISslErrorHandler handler, ISslError error);

    void onReceivedError(IWebviewInterface view, IWebResourceRequest request, IWebResourceError error);

    void onReceivedError(IWebviewInterface view, int errorCode, String description, String failingUrl);

    void onLoadResource(IWebviewInterface view, String url);

    void doUpdateVisitedHistory(IWebviewInterface view, String url, boolean isReload);

    void onFormResubmission(IWebviewInterface view, Message dontResend, Message resend);

    void onReceivedHttpAuthRequest(IWebviewInterface view, IHttpAuthHandler handler, String host, String realm);

    void onReceivedClientCertRequest(IWebviewInterface view, AbstractClientCertRequest request);

    void onScaleChanged(IWebviewInterface view, float oldScale, float newScale);

    void onUnhandledKeyEvent(IWebviewInterface view, KeyEvent event);

    boolean shouldOverrideKeyEvent(IWebviewInterface view, KeyEvent event);

    void onTooManyRedirects(IWebviewInterface view, Message cancelMsg, Message continueMsg);

    void onReceivedLoginRequest(IWebviewInterface view, String realm, String account, String args);

    void onPageCommitVisible(IWebviewInterface view, String url);

    boolean onRenderProcessGone(IWebviewInterface view, RenderProcessGoneDetail detail);
}
