/*
 * Connects Android's WebView callback system to the project's own IWebViewClient abstraction, in
 * both directions. When WebView fires a callback on the android.webkit overloads, the platform
 * objects are wrapped in project interfaces and handed to clientProxy together with the stored
 * iWebview. Each IWebviewInterface overload runs the other way: it unwraps getRealObject() and
 * calls the matching WebViewClient super method, giving the proxy's target a way to ask for stock
 * platform behaviour. The pair of overloads per callback shares only the two fields set in the
 * constructor.
 */
package com.wellebex.gmubase.webview.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.webview.AbstractClientCertRequest;
import com.wellebex.gmubase.webview.IHttpAuthHandler;
import com.wellebex.gmubase.webview.ISslError;
import com.wellebex.gmubase.webview.ISslErrorHandler;
import com.wellebex.gmubase.webview.IWebResourceError;
import com.wellebex.gmubase.webview.IWebResourceRequest;
import com.wellebex.gmubase.webview.IWebResourceResponse;
import com.wellebex.gmubase.webview.IWebviewInterface;

import java.io.InputStream;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * Serves as the WebViewClient installed on the platform WebView and also as an IWebViewClient that
 * exposes WebViewClient's default handling under the project's types.
 */
public class GmuWebViewClient extends WebViewClient implements IWebViewClient {
    /**
     * Receives every platform callback; a null value here makes the first callback throw a
     * NullPointerException.
     */
    private IWebViewClient clientProxy;
    /**
     * Passed as the view argument on every forwarded callback in place of the WebView that Android
     * supplies.
     */
    private IWebviewInterface iWebview;

    /**
     * Neither argument is checked for null; clientProxy stays the only forwarding target for this
     * object's lifetime.
     */
    public GmuWebViewClient(IWebviewInterface iWebview, IWebViewClient clientProxy) {
        this.iWebview = iWebview;
        this.clientProxy = clientProxy;
    }

    /**
     * Gives callers the default interception result, converted to WebResourceResponseData so it
     * fits the project's return type.
     */
    @Override
    public WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, String url) {
        // The view must really be a WebView, otherwise this cast throws ClassCastException; the
        // same holds for every IWebviewInterface overload below.
        WebResourceResponse response = super.shouldInterceptRequest((WebView) view, url);
        // A null from the default means no substitute response, and that null is passed back
        // unchanged.
        if (response != null) {
            return new WebResourceResponseData(response.getMimeType(), response.getEncoding(), response.getData());
        }
        return null;
    }

    /**
     * Called by WebView for the URL-only form; the proxy decides whether to supply a response.
     */
    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        // The view argument is ignored; the target always sees the IWebviewInterface captured at
        // construction.
        WebResourceResponseData responseData = clientProxy.shouldInterceptRequest(this.iWebview, url);
        if (responseData != null) {
            // An encoding of null is replaced by "UTF-8", so data built with (text/html, null,
            // stream) reaches WebView as (text/html, UTF-8, stream); the MIME type and stream pass
            // through as they are.
            return new android.webkit.WebResourceResponse(responseData.getMimeType(), responseData.getEncoding() != null ? responseData.getEncoding() : "UTF-8", responseData.getData());
        }

        // Returning null lets WebView load the resource itself.
        return null;
    }

    /**
     * Expects a request from the wrapper in the next method, since getRealObject() must yield an
     * android.webkit.WebResourceRequest for the cast to succeed.
     */
    @Override
    public WebResourceResponseData shouldInterceptRequest(IWebviewInterface view, final IWebResourceRequest request) {
        WebResourceResponse response = super.shouldInterceptRequest((WebView) view, (android.webkit.WebResourceRequest) request.getRealObject());
        if (response != null) {
            return new WebResourceResponseData(response.getMimeType(), response.getEncoding(), response.getData());
        }
        return null;
    }

    /**
     * Wraps the platform request so the proxy never sees android.webkit types, then applies the
     * same UTF-8 fallback as the URL-only form.
     */
    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, final android.webkit.WebResourceRequest request) {
        // Each getter reads the platform request when it is called, so nothing is copied or
        // cached.
        WebResourceResponseData responseData = clientProxy.shouldInterceptRequest(this.iWebview, new IWebResourceRequest() {

            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }

            // Returning the wrapped platform object is what lets the IWebviewInterface overloads
            // unwrap it with a cast.
            @Override
            public Object getRealObject() {
                return request;
            }
        });

        if (responseData != null) {
            return new android.webkit.WebResourceResponse(responseData.getMimeType(), responseData.getEncoding() != null ? responseData.getEncoding() : "UTF-8", responseData.getData());
        }

        return null;
    }

    /**
     * Exposes WebViewClient's own decision on whether to take over navigation to this URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(IWebviewInterface view, String url) {
        return super.shouldOverrideUrlLoading((WebView) view, url);
    }

    /**
     * The boolean from the proxy goes straight back to WebView, where true means the app handles
     * the URL and WebView does not load it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return clientProxy.shouldOverrideUrlLoading(this.iWebview, url);
    }

    /**
     * The request must come from a wrapper whose getRealObject() returns an
     * android.webkit.WebResourceRequest.
     */
    @Override
    public boolean shouldOverrideUrlLoading(IWebviewInterface view, final IWebResourceRequest request) {
        return super.shouldOverrideUrlLoading((WebView) view, (android.webkit.WebResourceRequest) request.getRealObject());
    }

    /**
     * The request wrapper works like the one built for shouldInterceptRequest, and the proxy's
     * return value decides whether the navigation is overridden.
     */
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final android.webkit.WebResourceRequest request) {
        return clientProxy.shouldOverrideUrlLoading(this.iWebview, new IWebResourceRequest() {

            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }

            @Override
            public Object getRealObject() {
                // Unwrapped by the IWebviewInterface overload above when the target wants the
                // default result.
                return request;
            }
        });
    }

    /**
     * Runs WebViewClient's default end-of-page handling for code that reaches it through the
     * proxy.
     */
    @Override
    public void onPageFinished(IWebviewInterface view, String url) {
        super.onPageFinished((WebView) view, url);
    }

    /**
     * Tells the proxy the page finished loading; the WebView argument is dropped in favour of
     * iWebview.
     */
    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        clientProxy.onPageFinished(this.iWebview, url);
    }

    /**
     * Runs the default page-start handling, passing the favicon through unchanged.
     */
    @Override
    public void onPageStarted(IWebviewInterface view, String url, Bitmap favicon) {
        super.onPageStarted((WebView) view, url, favicon);
    }

    /**
     * Forwards the page start with the same url and favicon objects WebView supplied.
     */
    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        clientProxy.onPageStarted(this.iWebview, url, favicon);
    }

    /**
     * Both wrappers must hold platform objects: a WebResourceRequest in the request and a
     * WebResourceResponse in the error response.
     */
    @Override
    public void onReceivedHttpError(IWebviewInterface view, IWebResourceRequest request, IWebResourceResponse errorResponse) {
        super.onReceivedHttpError((WebView) view, (android.webkit.WebResourceRequest) request.getRealObject(), (android.webkit.WebResourceResponse) errorResponse.getRealObject());
    }

    /**
     * Wraps the request and the HTTP error response so the proxy sees only project interfaces.
     */
    @Override
    public void onReceivedHttpError(android.webkit.WebView view, final android.webkit.WebResourceRequest request, final android.webkit.WebResourceResponse errorResponse) {
        clientProxy.onReceivedHttpError(this.iWebview, new IWebResourceRequest() {

            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }

            @Override
            public Object getRealObject() {
                return request;
            }
        }, new IWebResourceResponse() {
            // Setters write through to the platform response, so changes made by the target are
            // visible to WebView and to any later default handling.
            @Override
            public void setMimeType(String mimeType) {
                errorResponse.setMimeType(mimeType);
            }

            @Override
            public String getMimeType() {
                return errorResponse.getMimeType();
            }

            @Override
            public void setEncoding(String encoding) {
                errorResponse.setEncoding(encoding);
            }

            @Override
            public String getEncoding() {
                return errorResponse.getEncoding();
            }

            @Override
            public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
                errorResponse.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
            }

            @Override
            public int getStatusCode() {
                return errorResponse.getStatusCode();
            }

            @Override
            public String getReasonPhrase() {
                return errorResponse.getReasonPhrase();
            }

            @Override
            public void setResponseHeaders(Map<String, String> headers) {
                errorResponse.setResponseHeaders(headers);
            }

            @Override
            public Map<String, String> getResponseHeaders() {
                return errorResponse.getResponseHeaders();
            }

            @Override
            public void setData(InputStream data) {
                errorResponse.setData(data);
            }

            @Override
            public InputStream getData() {
                return errorResponse.getData();
            }

            @Override
            public Object getRealObject() {
                // Lets onReceivedHttpError above cast back to the platform response.
                return errorResponse;
            }
        });
    }

    /**
     * Hands the decision on the certificate problem back to WebViewClient's default handling,
     * using the platform handler and error held in the wrappers.
     */
    @Override
    public void onReceivedSslError(IWebviewInterface view, ISslErrorHandler handler, ISslError error) {
        super.onReceivedSslError((WebView) view, (android.webkit.SslErrorHandler) handler.getRealObject(), (android.net.http.SslError) error.getRealObject());
    }

    /**
     * Wraps the handler and the error; whatever the target decides through proceed or cancel goes
     * straight to the handler WebView passed in.
     */
    @Override
    public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler, final SslError error) {
        clientProxy.onReceivedSslError(this.iWebview, new ISslErrorHandler() {
            // Continues loading despite the certificate error by delegating to the platform
            // handler.
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }

            @Override
            public Object getRealObject() {
                return handler;
            }
        }, new ISslError() {
            @Override
            public SslCertificate getCertificate() {
                return error.getCertificate();
            }

            @Override
            public String getUrl() {
                return error.getUrl();
            }

            // Changes the platform SslError itself, since the wrapper keeps no state of its own.
            @Override
            public boolean addError(int errorType) {
                return error.addError(errorType);
            }

            @Override
            public boolean hasError(int errorType) {
                return error.hasError(errorType);
            }

            @Override
            public int getPrimaryError() {
                return error.getPrimaryError();
            }

            @Override
            public Object getRealObject() {
                return error;
            }
        });
    }

    /**
     * Unwraps the request and the WebResourceError and runs the default error handling.
     */
    @Override
    public void onReceivedError(IWebviewInterface view, IWebResourceRequest request, IWebResourceError error) {
        super.onReceivedError((WebView) view, (android.webkit.WebResourceRequest) request.getRealObject(), (android.webkit.WebResourceError) error.getRealObject());
    }

    /**
     * Wraps the request and the error, delegating each getter to the live platform object.
     */
    @Override
    public void onReceivedError(android.webkit.WebView view, final android.webkit.WebResourceRequest request, final android.webkit.WebResourceError error) {
        clientProxy.onReceivedError(this.iWebview, new IWebResourceRequest() {

            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }

            @Override
            public Object getRealObject() {
                return request;
            }
        }, new IWebResourceError() {
            // The code comes straight from the platform error, so it uses WebViewClient's error
            // constants.
            @Override
            public int getErrorCode() {
                return error.getErrorCode();
            }

            @Override
            public CharSequence getDescription() {
                return error.getDescription();
            }

            @Override
            public Object getRealObject() {
                return error;
            }
        });
    }

    /**
     * The int-code form of the error callback, passed to the default unchanged.
     */
    @Override
    public void onReceivedError(IWebviewInterface view, int errorCode, String description, String failingUrl) {
        super.onReceivedError((WebView) view, errorCode, description, failingUrl);
    }

    /**
     * Forwards the code, description and failing URL without conversion.
     */
    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        clientProxy.onReceivedError(this.iWebview, errorCode, description, failingUrl);
    }

    /**
     * Runs the default handling for a subresource about to load.
     */
    @Override
    public void onLoadResource(IWebviewInterface view, String url) {
        super.onLoadResource((WebView) view, url);
    }

    /**
     * Tells the proxy about each resource load with iWebview in place of the WebView.
     */
    @Override
    public void onLoadResource(android.webkit.WebView view, String url) {
        clientProxy.onLoadResource(this.iWebview, url);
    }

    /**
     * Runs the default history update for this URL.
     */
    @Override
    public void doUpdateVisitedHistory(IWebviewInterface view, String url, boolean isReload) {
        super.doUpdateVisitedHistory((WebView) view, url, isReload);
    }

    /**
     * Passes the reload flag through, so the target can tell a reload from a new entry.
     */
    @Override
    public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        clientProxy.doUpdateVisitedHistory(this.iWebview, url, isReload);
    }

    /**
     * Both Message objects go to the default handler untouched.
     */
    @Override
    public void onFormResubmission(IWebviewInterface view, Message dontResend, Message resend) {
        super.onFormResubmission((WebView) view, dontResend, resend);
    }

    /**
     * Forwards the two platform Message objects, letting the target choose which one to send.
     */
    @Override
    public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
        clientProxy.onFormResubmission(this.iWebview, dontResend, resend);
    }

    /**
     * The handler must wrap an android.webkit.HttpAuthHandler, otherwise this cast throws.
     */
    @Override
    public void onReceivedHttpAuthRequest(IWebviewInterface view, IHttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest((WebView) view, (android.webkit.HttpAuthHandler) handler.getRealObject(), host, realm);
    }

    /**
     * Wraps the authentication handler; credentials or a cancel from the target go directly to
     * WebView's handler.
     */
    @Override
    public void onReceivedHttpAuthRequest(android.webkit.WebView view, final android.webkit.HttpAuthHandler handler, String host, String realm) {
        clientProxy.onReceivedHttpAuthRequest(this.iWebview, new IHttpAuthHandler() {

            @Override
            public void proceed(String username, String password) {
                handler.proceed(username, password);
            }

            @Override
            public void cancel() {
                handler.cancel();
            }

            @Override
            public boolean useHttpAuthUsernamePassword() {
                return handler.useHttpAuthUsernamePassword();
            }

            @Override
            public Object getRealObject() {
                return handler;
            }
        }, host, realm);
    }

    /**
     * The request must wrap an android.webkit.ClientCertRequest for the unwrap to work.
     */
    @Override
    public void onReceivedClientCertRequest(IWebviewInterface view, AbstractClientCertRequest request) {
        super.onReceivedClientCertRequest((WebView) view, (android.webkit.ClientCertRequest) request.getRealObject());
    }

    /**
     * Adapts the client certificate request to AbstractClientCertRequest; queries and the proceed,
     * ignore and cancel choices all go to the platform request.
     */
    @Override
    public void onReceivedClientCertRequest(android.webkit.WebView view, final android.webkit.ClientCertRequest request) {
        clientProxy.onReceivedClientCertRequest(this.iWebview, new AbstractClientCertRequest() {
            @Override
            public String[] getKeyTypes() {
                return request.getKeyTypes();
            }

            @Override
            public Principal[] getPrincipals() {
                return request.getPrincipals();
            }

            @Override
            public String getHost() {
                return request.getHost();
            }

            @Override
            public int getPort() {
                return request.getPort();
            }

            // Hands the key and certificate chain to the platform request as they are, with no
            // checks here.
            @Override
            public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
                request.proceed(privateKey, chain);
            }

            @Override
            public void ignore() {
                request.ignore();
            }

            @Override
            public void cancel() {
                request.cancel();
            }

            @Override
            public Object getRealObject() {
                return request;
            }
        });
    }

    /**
     * Runs the default handling for a zoom change between the two scales.
     */
    @Override
    public void onScaleChanged(IWebviewInterface view, float oldScale, float newScale) {
        super.onScaleChanged((WebView) view, oldScale, newScale);
    }

    /**
     * Forwards both scale values unchanged.
     */
    @Override
    public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
        clientProxy.onScaleChanged(this.iWebview, oldScale, newScale);
    }

    /**
     * Passes the key event to WebViewClient's default handler.
     */
    @Override
    public void onUnhandledKeyEvent(IWebviewInterface view, KeyEvent event) {
        super.onUnhandledKeyEvent((WebView) view, event);
    }

    /**
     * Forwards keys WebView did not consume to the proxy.
     */
    @Override
    public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
        clientProxy.onUnhandledKeyEvent(this.iWebview, event);
    }

    /**
     * Exposes the default answer on whether the app should take this key event.
     */
    @Override
    public boolean shouldOverrideKeyEvent(IWebviewInterface view, KeyEvent event) {
        return super.shouldOverrideKeyEvent((WebView) view, event);
    }

    /**
     * The proxy's boolean reaches WebView directly; true keeps the event from WebView.
     */
    @Override
    public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
        return clientProxy.shouldOverrideKeyEvent(this.iWebview, event);
    }

    /**
     * Passes the cancel and continue messages to the default redirect-limit handling.
     */
    @Override
    public void onTooManyRedirects(IWebviewInterface view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects((WebView) view, cancelMsg, continueMsg);
    }

    /**
     * Forwards both messages so the target can choose to cancel or continue the redirects.
     */
    @Override
    public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
        clientProxy.onTooManyRedirects(this.iWebview, cancelMsg, continueMsg);
    }

    /**
     * Runs the default handling of a login request with realm, account and args unchanged.
     */
    @Override
    public void onReceivedLoginRequest(IWebviewInterface view, String realm, String account, String args) {
        super.onReceivedLoginRequest((WebView) view, realm, account, args);
    }

    /**
     * Forwards the login request strings without reading or changing them.
     */
    @Override
    public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
        clientProxy.onReceivedLoginRequest(this.iWebview, realm, account, args);
    }

    /**
     * Runs the default handling when the page's content first becomes visible.
     */
    @Override
    public void onPageCommitVisible(IWebviewInterface view, String url) {
        super.onPageCommitVisible((WebView) view, url);
    }

    /**
     * Forwards the commit-visible URL to the proxy.
     */
    @Override
    public void onPageCommitVisible(android.webkit.WebView view, String url) {
        clientProxy.onPageCommitVisible(this.iWebview, url);
    }

    /**
     * The detail must wrap an android.webkit.RenderProcessGoneDetail, or the cast throws.
     */
    @Override
    public boolean onRenderProcessGone(IWebviewInterface view, RenderProcessGoneDetail detail) {
        return super.onRenderProcessGone((WebView) view, (android.webkit.RenderProcessGoneDetail) detail.getRealObject());
    }

    /**
     * Wraps the detail and returns the proxy's answer, which tells WebView whether the app handled
     * the renderer loss.
     */
    @Override
    public boolean onRenderProcessGone(android.webkit.WebView view, final android.webkit.RenderProcessGoneDetail detail) {
        return clientProxy.onRenderProcessGone(this.iWebview, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return detail.didCrash();
            }

            @Override
            public int rendererPriorityAtExit() {
                return detail.rendererPriorityAtExit();
            }

            @Override
            public Object getRealObject() {
                return detail;
            }
        });
    }

    /**
     * Ignores its argument, so the target can only be chosen through the constructor.
     */
    @Override
    public void setWebViewClientInstance(IWebViewClient client) {
        // nothing
    }

}
