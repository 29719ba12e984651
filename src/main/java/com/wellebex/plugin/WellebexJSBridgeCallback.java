/*
 * Delivers the result of one native bridge call back to the page as a JSON envelope passed to
 * LightJSBridge.callbackFromNative. Construction holds the web view weakly and reads its current
 * URL on the main thread. The send methods build an info block, plus data on success, then hand it
 * to a main-thread Handler, which evaluates the callback script in the web view. A keepAlive flag
 * picks message 6001 or 6002, which become true or false as the script's keepalive argument and
 * decide whether the page keeps the callback for more results.
 */
package com.wellebex.plugin;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;
import com.wellebex.gmubase.webview.IWebviewInterface;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellebexJSBridgeCallback implements IPluginCallback {

    private String callbackId;
    /**
     * Weak so a pending callback does not keep a closed page alive; every use checks get() for
     * null and does nothing once the view is collected.
     */
    WeakReference<IWebviewInterface> mWeakRefWebView;
    private String bundleUrl = null;
    private Object sLockObject = new Object();

    /**
     * Blocks the calling thread until the main thread has read getUrl(), so it must not be called
     * on the main thread, where the posted read could never run. The lock is held while posting,
     * so the runnable cannot notify before wait() has released it; if interrupted, bundleUrl stays
     * null.
     */
    public WellebexJSBridgeCallback(String callbackIndex, IWebviewInterface mWebView) {
        callbackId = callbackIndex;
        mWeakRefWebView = new WeakReference<>(mWebView);
        if (mWeakRefWebView != null && mWeakRefWebView.get() != null) {
            try {
                synchronized (sLockObject) {
                    // Read the page URL on the main thread and block until it is available
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (sLockObject) {
                                bundleUrl = mWeakRefWebView.get().getUrl();
                                sLockObject.notify();
                            }
                        }
                    });
                    sLockObject.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * WebView calls must run on the main looper, so the send methods only post here. 6001 sends
     * keepalive true, 6002 sends false, and any other what is ignored. The JSON is inlined as a
     * literal, as in LightJSBridge.callbackFromNative('hsbcb_3',{"info":{...}},false). API 19 and
     * above use evaluateJavascript; older releases use a javascript: URL.
     */
    Handler doInUIThread = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 6001) {
                    JSONObject obj;
                    try {
                        obj = (JSONObject) msg.obj;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (mWeakRefWebView != null && mWeakRefWebView.get() != null) {
                                mWeakRefWebView.get().evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + obj.toString() + ",true)", null);
                            }
                        } else {
                            if (mWeakRefWebView != null && mWeakRefWebView.get() != null) {
                                mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + obj.toString() + ",true)");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 6002) {
                    JSONObject obj;
                    try {
                        obj = (JSONObject) msg.obj;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (mWeakRefWebView != null && mWeakRefWebView.get() != null) {
                                mWeakRefWebView.get().evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + obj.toString() + ",false)", null);
                            }
                        } else {
                            if (mWeakRefWebView != null && mWeakRefWebView.get() != null) {
                                mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + obj.toString() + ",false)");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The overloads without keepAlive all pass false, so the page drops the callback after this
     * one result.
     */
    @Override
    public void sendSuccessInfoJavascript(JSONObject data) {
        sendSuccessInfoJavascript(data, false);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray data) {
        sendSuccessInfoJavascript(data, false);
    }

    @Override
    public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo) {
        sendFailInfoJavascript(data, errorCode, errorExtInfo, false);
    }

    @Override
    public void sendFailInfoJavascript(String errorInfo, String errorCode, String errorNo, String errorExtInfo) {
        sendFailInfoJavascript(errorInfo, errorCode, errorNo, errorExtInfo, false);
    }

    @Override
    public void sendFailInfoJavascript(String errorCode, String errorExtInfo) {
        sendFailInfoJavascript(errorCode, errorExtInfo, false);
    }

    /**
     * Success always reports error_code "0". Data is left out when null or when it serializes as
     * {}, so an empty object gives {"info":{"error_code":"0","error_message":"success"}}. Nothing
     * is sent when callbackId is null or empty.
     */
    @Override
    public void sendSuccessInfoJavascript(JSONObject data, boolean keepAlive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            if (data != null && !"{}".equals(data.toString())) {
                result.put("data", data);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                Message msgg = Message.obtain();
                if (keepAlive) {
                    msgg.what = 6001;
                } else {
                    msgg.what = 6002;
                }
                msgg.obj = result;
                doInUIThread.sendMessage(msgg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the object form, an empty array is still attached, giving "data":[].
     */
    @Override
    public void sendSuccessInfoJavascript(JSONArray data, boolean keepAlive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", "0");
            info.put("error_message", "success");
            result.put("info", info);
            if (data != null ) {
                result.put("data", data);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                Message msgg = Message.obtain();
                if (keepAlive) {
                    msgg.what = 6001;
                } else {
                    msgg.what = 6002;
                }
                msgg.obj = result;
                doInUIThread.sendMessage(msgg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the info block is sent. error_message and error_info both come from JSErrors.ERROR_MAP
     * by errorCode, and error_no repeats the code.
     */
    @Override
    public void sendFailInfoJavascript(JSONObject data, String errorCode, String errorExtInfo, boolean keepAlive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            info.put("error_message", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_info", JSErrors.ERROR_MAP.get(errorCode));
            info.put("error_extinfo", errorExtInfo);
            result.put("info", info);
            if (!TextUtils.isEmpty(callbackId)) {
                Message msgg = Message.obtain();
                if (keepAlive) {
                    msgg.what = 6001;
                } else {
                    msgg.what = 6002;
                }
                msgg.obj = result;
                doInUIThread.sendMessage(msgg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The caller supplies each field directly: errorInfo fills both error_info and error_message,
     * while errorNo may differ from errorCode.
     */
    @Override
    public void sendFailInfoJavascript(String errorInfo, String errorCode, String errorNo, String errorExtInfo, boolean keepAlive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorNo);
            info.put("error_info", errorInfo);
            info.put("error_message", errorInfo);
            info.put("error_extinfo", errorExtInfo);
            result.put("info", info);
            if (!TextUtils.isEmpty(callbackId)) {
                Message msgg = Message.obtain();
                if (keepAlive) {
                    msgg.what = 6001;
                } else {
                    msgg.what = 6002;
                }
                msgg.obj = result;
                doInUIThread.sendMessage(msgg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * errorCode also fills error_no, and errorExtInfo fills error_info, error_message and
     * error_extinfo alike.
     */
    @Override
    public void sendFailInfoJavascript(String errorCode, String errorExtInfo, boolean keepAlive) {
        JSONObject result = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorCode);
            info.put("error_no", errorCode);
            info.put("error_info", errorExtInfo);
            info.put("error_message", errorExtInfo);
            info.put("error_extinfo", errorExtInfo);
            result.put("info", info);
            if (!TextUtils.isEmpty(callbackId)) {
                Message msgg = Message.obtain();
                if (keepAlive) {
                    msgg.what = 6001;
                } else {
                    msgg.what = 6002;
                }
                msgg.obj = result;
                doInUIThread.sendMessage(msgg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL read once at construction. It is null if the view was already gone or the wait was
     * interrupted, and it is not refreshed if the page later navigates.
     */
    @Override
    public String getBundleUrl() {
        return bundleUrl;
    }

    /**
     * Returns null once the web view has been garbage collected.
     */
    public IWebviewInterface getmWebView() {
        if (mWeakRefWebView != null) {
            return mWeakRefWebView.get();
        }
        return null;
    }
}
