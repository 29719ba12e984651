/*
 * Exposes one Weex method that routes a JavaScript call named "module.method" to a plugin class
 * found by reflection. It resolves the class, creates an instance and gives it a callback. It then
 * parses the arguments into a JSON object, checks that the page may use the module, and invokes
 * the method. Failures are reported through a fresh callback with a code: 10000 for an unknown API
 * or bad arguments, 10005 for refused access, and 10004 for internal errors.
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.jsnative.extend.module.lightJSBridge.LightJSAPICallback;
import com.wellebex.plugin.ClassManager;
import com.wellebex.plugin.ClassUtil;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.utils.WXLogUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 调用插件
 */
public class LightJSBridge extends WXModule {
    private String mTag = "LightJSBridge";

    /**
     * Weex runs this method off the UI thread.
     */
    @JSMethod(uiThread = false)
    public void call(final String action, final String args, final JSCallback callback) {
        WXLogUtils.d(mTag, "call action = " + action + ",args=" + args);
        if (TextUtils.isEmpty(action)) {
            WXLogUtils.e(mTag, "param action is null");
            return;
        }

        String className = null;
        // head. 前缀固定映射到 HeadModule
        if (action.startsWith("head.")) {
            className = "com.wellebex.jsnative.extend.module.HeadModule";
        } else {
            className = ClassUtil.getClassFromName(action);
        }

        // An action that resolves to no class name returns silently, and the JavaScript callback
        // is never called.
        if (className == null) {
            return;
        }

        Class clazz = ClassManager.getClass(className);

        if (clazz == null) {
            LightJSAPICallback jsCallback = new LightJSAPICallback(callback, mWXSDKInstance);
            jsCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
            return;
        }

        // When non-empty, the page id keys the reused event callbacks and is also copied into the
        // arguments as "pageid".
        String pageId = AppConfig.getConfig("jsnPageId");
        Object object = ClassManager.newInstance(clazz);
        // This is the text after the last dot, so "push.addEventListener" gives
        // "addEventListener", and an action with no dot keeps its whole text.
        String methodName = action.substring(action.lastIndexOf(".") + 1);

        // 事件类型服务可能多次触发，按页面和方法名复用同一个回调
        if (action.equals("system.addSchemeListener") || action.equals("push.addEventListener")) {

            // These two event actions reuse the callback stored for this page and method, so a
            // repeat call gets the first call's callback rather than its own.
            LightJSAPICallback jsCallback = LightJSCallbackManager.getInstance().getJSCallback(pageId, methodName, callback, mWXSDKInstance);
            Object[] param = new Object[]{jsCallback};
            Class[] classType = new Class[]{IPluginCallback.class};
            ClassManager.invoke(object, "setPluginCallback", param, classType);

        } else {
            Object[] param = new Object[]{new LightJSAPICallback(callback, mWXSDKInstance)};
            Class[] classType = new Class[]{IPluginCallback.class};
            ClassManager.invoke(object, "setPluginCallback", param, classType);

        }


        try {
            String jsonStr = "{}";
            // 空参数或字符串 "null" 按空对象处理
            if (!TextUtils.isEmpty(args) && !args.equals("null"))
                jsonStr = args;

            // Throws JSONException when args is not a JSON object, which is reported as 10000 with
            // the parser's message.
            JSONObject json = new JSONObject(jsonStr);
            if (!TextUtils.isEmpty(pageId)){
                json.put("pageid", pageId);
            }
            if (object == null || methodName == null) {
                LightJSAPICallback jsCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                jsCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
                return;
            }

            // Only probes for a public method taking a JSONObject. Because this runs before the
            // permission check, a missing method reports 10000, never 10005.
            object.getClass().getMethod(methodName, JSONObject.class);

            // The module name is the text before the first dot, e.g. "head" for "head.setTitle".
            // With no dot, substring(0, -1) throws and the generic catch reports 10004.
            String moduleName = action.substring(0, action.indexOf("."));

            // Access is decided from the page's bundle URL and the module name.
            boolean hasAccount = JSAPIManager.getInstance().requestAction(mWXSDKInstance.getBundleUrl(), moduleName);
            if (!hasAccount) {
                LightJSAPICallback jsCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                jsCallback.sendFailInfoJavascript(null, "10005", "\u65e0\u6743\u9650\u7684API:[" + action + "]");
                return;
            }

            Object result = ClassManager.invoke(object, methodName, new Object[]{json}, new Class[]{JSONObject.class});

            // Only a null result is reported, as 10004; a non-null result is discarded here.
            if (result == null) {

                LightJSAPICallback jsCallback = new LightJSAPICallback(callback, mWXSDKInstance);
                jsCallback.sendFailInfoJavascript(null, "10004", "API\u5185\u90e8\u9519\u8bef:" + action);
            }

        } catch (JSONException e) {
            LightJSAPICallback jsCallback = new LightJSAPICallback(callback, mWXSDKInstance);
            jsCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LightJSAPICallback jsCallback = new LightJSAPICallback(callback, mWXSDKInstance);
            jsCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
        } catch (Exception e) {
            LightJSAPICallback jsCallback = new LightJSAPICallback(callback, mWXSDKInstance);
            jsCallback.sendFailInfoJavascript(null, "10004", "API\u5185\u90e8\u9519\u8bef:" + e.getMessage());
        }
    }
}
