/*
 * Keeps IPluginCallback objects alive between JS calls, grouped per page id. A lazily created
 * singleton owns a table from page id to a JSCallbackProvider, which maps a method name or
 * callback id to a callback. getJSCallback looks up by method name, then by callback id, and can
 * create and store a new WellebexJSBridgeCallback. storeJSCallback and removeJSCallback add and
 * drop entries under the same keys.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.webview.IWebviewInterface;

import java.util.Hashtable;

public class HSJSCallbackManager {
    private static HSJSCallbackManager mInstance;
    //每一个PageId对应的JSCallbackProvider
    private static Hashtable<String, JSCallbackProvider> mCallBackTable;

    private HSJSCallbackManager() {
    }

    /**
     * 获取HSJSCallbackManager的单例
     */
    public static HSJSCallbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSJSCallbackManager();
            mCallBackTable = new Hashtable<>();
        }
        return mInstance;
    }

    /**
     * 获取保持下来的JS回调方法
     */
    public IPluginCallback getJSCallback(String mWebPageId, String methodName) {
        return getJSCallback(mWebPageId, methodName, null, null);
    }

    /**
     * 获取保持下来的JS回调方法
     * @param mWebPageId 页面ID
     * @param methodName 回调方法名
     * @param callBackId 回调ID
     * @param webView  webview容器
     */
    public IPluginCallback getJSCallback(String mWebPageId, String methodName, String callBackId, IWebviewInterface webView){
        JSCallbackProvider provider;
        // A page id seen for the first time gets an empty provider, even when nothing ends up
        // stored in it.
        if (!mCallBackTable.containsKey(mWebPageId)) {
            provider = new JSCallbackProvider();
            mCallBackTable.put(mWebPageId, provider);
        } else {
            provider = mCallBackTable.get(mWebPageId);
        }
        IPluginCallback callback = null;

        if(!TextUtils.isEmpty(methodName)){
            callback = provider.getCallback(methodName);
        }

        if(callback == null && !TextUtils.isEmpty(callBackId)){
            callback = provider.getCallback(callBackId);
        }
        // The new callback is stored under methodName, not callBackId, so later lookups for the
        // same page and method return it with its first id; e.g. addEventListener asked with cb7
        // and then cb9 yields the callback bound to cb7 both times.
        if(callback == null && !TextUtils.isEmpty(callBackId) && webView != null){
            callback = new WellebexJSBridgeCallback(callBackId,webView);
            provider.addMethod(methodName, callback);
        }
        return callback;
    }

    /**
     * 保持JS回调方法
     */
    public boolean storeJSCallback(String mWebPageId,String methodName, String callBackId, IPluginCallback callback) {
        JSCallbackProvider provider;
        //验证参数
        if (callback == null) {
            return false;
        }
        if (!mCallBackTable.containsKey(mWebPageId)) {
            provider = new JSCallbackProvider();
            mCallBackTable.put(mWebPageId, provider);
        } else {
            provider = mCallBackTable.get(mWebPageId);
        }

        // A callback id takes precedence as the key; without one, both page id and method name are
        // required, else nothing is stored and false is returned.
        if (TextUtils.isEmpty(callBackId)) {
            if (TextUtils.isEmpty(mWebPageId) || TextUtils.isEmpty(methodName)) {
                return false;
            }
            provider.addMethod(methodName, callback);
        } else {
            provider.addMethod(callBackId, callback);
        }
        return true;
    }

    /**
     * 删除保持住的JS回调方法
     */
    public void removeJSCallback(String mWebPageId,String methodName, String callBackId) {
        //根据 mWebPageId 判断是否有该webview对应的 JSCallbackProvider
        if (mCallBackTable.containsKey(mWebPageId)) {
            //从对应的 JSCallbackProvider 中移除 methodName 和 callBackId
            JSCallbackProvider provider = mCallBackTable.get(mWebPageId);
            // Either key, or both, may be given; each non-empty one is removed independently.
            if (!TextUtils.isEmpty(methodName)) {
                provider.removeMethod(methodName);
            }

            if(!TextUtils.isEmpty(callBackId)) {
                provider.removeMethod(callBackId);
            }
        }
    }

    /**
     * JS回调方法具体实现类
     */
    public class JSCallbackProvider {
        private Hashtable<String, IPluginCallback> table = new Hashtable<>();

        public IPluginCallback getCallback(String methodname){
            return table.get(methodname);
        }

        public void addMethod(String methodname, IPluginCallback callback) {
            // Empty names and null callbacks are ignored without any report to the caller.
            if (!TextUtils.isEmpty(methodname) && callback != null) {
                table.put(methodname, callback);
            }
        }

        public void removeMethod(String methodname) {
            if (!TextUtils.isEmpty(methodname)) {
                table.remove(methodname);
            }
        }
    }
}
