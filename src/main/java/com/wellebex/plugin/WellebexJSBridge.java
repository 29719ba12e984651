/*
 * Exposes exec and execSync to page JavaScript, turning each call into a GmuJsBridge that runs the
 * named action with the JSON argument string. Both methods add an interceptor that returns true
 * when JSAPIManager refuses the action's service for the page's own URL. Both also attach the
 * interceptors held by JsBridgeInterceptorManger. exec answers through callbacks bound to
 * callbackId, while execSync returns the bridge's result directly; the WebView's tag serves as the
 * page id in both.
 */
package com.wellebex.plugin;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.webview.IWebviewInterface;
import com.wellebex.gmubase.widget.LightWebView;

import org.json.JSONObject;

public class WellebexJSBridge {
    private IWebviewInterface mWebView;
    /**
     * Actions in this list get their callback from HSJSCallbackManager, looked up by page id,
     * instead of a new WellebexJSBridgeCallback for each call.
     */
    private static final String[] GLOBAL_CALLBACK_ACTION = {"push.addEventListener", "system.addSchemeListener"};

    public WellebexJSBridge(Context context, IWebviewInterface webView){
        this.mWebView = webView;
    }

    public WellebexJSBridge(Context context, WebView webView){
        // Only a LightWebView is kept; for any other WebView mWebView stays null, so calls carry a
        // null pageid.
        if(webView instanceof LightWebView){
            this.mWebView = (IWebviewInterface)webView;
        }
    }

    /**
     * webview接口，在js中的方法。
     */
    @JavascriptInterface
    public String exec(final String  service, final String action,
                       final String callbackId, final String argu) {
        LogUtils.d("HsJSBridge", "url:" + service + ",action:" + action + ",callbackId:" + callbackId
                + ",argu:" + argu);
        // The view's tag is cast to String and used as the page id; with no view the id is null.
        final String pageid = (mWebView != null) ? (String) mWebView.getTag() : null;
        GmuJsBridge instance = new GmuJsBridge.Builder()
                .setAction(action)
                .setApiJsonParams(argu)
                .setCallbackId(callbackId)
                .setCommonCallbackCreator(new GmuJsBridge.IPluginCallbackCreator() {
                    @Override
                    public IPluginCallback create() {
                        return new WellebexJSBridgeCallback(callbackId,mWebView);
                    }
                })
                .setSpecialCallback(new GmuJsBridge.IPluginCallbackCreator() {
                    @Override
                    public IPluginCallback create() {
                        // Takes the part after the last dot, so push.addEventListener gives
                        // addEventListener; an action with no dot is used whole.
                        String methodName = action.substring(action.lastIndexOf(".") + 1);
                        return HSJSCallbackManager.getInstance().getJSCallback(pageid,methodName,callbackId, mWebView);
                    }
                },GLOBAL_CALLBACK_ACTION)
                .addInterceptor(new GmuJsBridge.JsBridgeInterceptor() {
                    @Override
                    public boolean intercept(String action, JSONObject jsonObject) {
                        // Takes the service before the first dot, e.g. push from
                        // push.addEventListener, so the action must contain a dot; returning true
                        // means the service was refused for this page.
                        String server = action.substring(0, action.indexOf("."));
                        return !JSAPIManager.getInstance().requestAction(pageUrl(), server);
                    }
                })
                .addParams("pageid",pageid)
                .addParams("callbackid",callbackId)
                .build();

        instance.setCustomJsBridgeInterceptorArrayList(JsBridgeInterceptorManger.getInstance().getInterceptorArrayList());

        instance.exec();
        // The result reaches the page through the callbacks set above, so the call itself always
        // returns an empty string.
        return "";
    }

    /**
     * webview同步接口（LightJSBridge.callSync），返回结果字符串。
     */
    @JavascriptInterface
    public String execSync(final String service, final String action, final String argu) {
        GmuJsBridge instance = new GmuJsBridge.Builder()
                .setAction(action)
                .setApiJsonParams(argu)
                .addInterceptor(new GmuJsBridge.JsBridgeInterceptor() {
                    @Override
                    public boolean intercept(String action, JSONObject jsonObject) {
                        // Same service check as in exec, using the text before the first dot of
                        // the action.
                        return !JSAPIManager.getInstance().requestAction(pageUrl(), action.substring(0, action.indexOf(".")));
                    }
                })
                .addParams("pageid", (mWebView != null) ? (String) mWebView.getTag() : null)
                .build();
        instance.setCustomJsBridgeInterceptorArrayList(JsBridgeInterceptorManger.getInstance().getInterceptorArrayList());
        return instance.execSync();
    }

    /**
     * 权限按页面自己的地址判断，不用页面脚本传入的service；页面地址由回调在主线程取得，桥线程在此等待。
     */
    private String pageUrl() {
        return new WellebexJSBridgeCallback(null, mWebView).getBundleUrl();
    }
}
