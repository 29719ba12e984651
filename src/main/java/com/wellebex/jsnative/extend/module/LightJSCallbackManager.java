/*
 * Caches JavaScript callbacks by page id and then by method name, so repeated event calls from one
 * page share the callback created first. The lazily created singleton owns the outer table, and
 * each JSCallbackProvider holds the per-method table for one page.
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;

import java.util.Hashtable;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;

public class LightJSCallbackManager {

    private static LightJSCallbackManager mInstance;
    private static Hashtable<String, JSCallbackProvider> mCallBackTable;

    private LightJSCallbackManager() {
    }

    public static LightJSCallbackManager getInstance() {
        // The table is created with the instance, so it exists only once getInstance has run.
        if (mInstance == null) {
            mInstance = new LightJSCallbackManager();
            mCallBackTable = new Hashtable<>();
        }
        return mInstance;
    }

    /**
     * This form only looks up. With no callback or instance nothing is created, so it returns null
     * until the four-argument form has stored one.
     */
    public LightJSAPICallback getJSCallback(String pageid, String methodName) {
        return getJSCallback(pageid, methodName, null, null);
    }

    public LightJSAPICallback getJSCallback(String pageid, String methodName, JSCallback callback, WXSDKInstance instance) {
        // A null page id maps to the empty-string key, so pages with no id share one provider.
        if (pageid == null) {
            pageid = "";
        }
        if (!mCallBackTable.containsKey(pageid)) {
            JSCallbackProvider provide = new JSCallbackProvider(pageid);
            mCallBackTable.put(pageid, provide);
        }

        JSCallbackProvider provide = mCallBackTable.get(pageid);

        LightJSAPICallback jsCallback = provide.getCallback(methodName);
        // A callback is created only when none is stored, and later callback arguments for the
        // same key are ignored.
        if (jsCallback == null && callback != null && instance != null) {
            jsCallback = new LightJSAPICallback(callback, instance);
            provide.addMethod(methodName, jsCallback);
        }
        return jsCallback;
    }

    public class JSCallbackProvider {

        private Hashtable<String, LightJSAPICallback> table;

        public JSCallbackProvider(String pageid) {
            table = new Hashtable<>();
        }

        public LightJSAPICallback getCallback(String methodName) {
            return table.get(methodName);
        }

        public void addMethod(String methodName, LightJSAPICallback jsCallback) {
            // Empty method names and null callbacks are not stored.
            if (!TextUtils.isEmpty(methodName) && jsCallback != null) {
                table.put(methodName, jsCallback);
            }
        }
    }
}
