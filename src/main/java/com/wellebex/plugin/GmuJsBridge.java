/*
 * Dispatches one call from a web page to a plugin method found by reflection. A Builder collects
 * the action string, its JSON arguments, callback creators and interceptors. exec or execSync then
 * resolves the action to a class and creates an instance. It merges any per-action extra
 * parameters into the arguments, runs the custom interceptors and then the ordinary ones, and
 * invokes the method named after the last dot of the action with the JSONObject. exec reports
 * outcomes through an IPluginCallback, while execSync returns the method's result or a failure
 * string from getSyncErrorResult.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.JSAPI.HSJSSyncResult;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.plugin.JsBridgeInterceptorManger.CustomJsBridgeInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmuJsBridge {
    private String action;//执行的方法
    private JSONObject apiJsonParams;//方法参数
    private String callbackId;//JS回调ID
    /**
     * Per-action providers of extra parameters, keyed by the full action string; their pairs are
     * copied into apiJsonParams just before the interceptors run.
     */
    private Map<String, ISpecialParamsListener> specialJsonParams;//特殊JSONParams
    /**
     * Keys are String arrays, which hash by identity, so exec finds a match by scanning every
     * entry and comparing the action with each array element rather than by a map lookup.
     */
    private Map<String[],IPluginCallbackCreator> specialCallbackMap;//特殊回调创建
    private IPluginCallbackCreator commonCallbackCreator;//普通回调创建
    /**
     * Checked after the custom interceptors, and any one returning true stops the call; exec and
     * execSync read this field directly, so it must be non-null there.
     */
    private ArrayList<JsBridgeInterceptor> interceptorArrayList;//方法拦截器
    /**
     * Only set through setCustomJsBridgeInterceptorArrayList; null or empty means no custom check
     * is made.
     */
    private ArrayList<CustomJsBridgeInterceptor> customInterceptorArrayList;
    /**
     * Supplies the extra key/value pairs for one action; it is asked for them once per execution,
     * at the moment they are merged.
     */
    public interface ISpecialParamsListener{
        JSONObject specialParamsCreate();
    }

    /**
     * Produces the IPluginCallback handed to the plugin through setPluginCallback; exec calls the
     * common creator on every run, even when a special creator is used.
     */
    public interface IPluginCallbackCreator{
        IPluginCallback create();
    }
    /**
     * Returning true blocks the call; it receives the full action and the arguments after special
     * parameters have been merged.
     */
    public interface JsBridgeInterceptor {
        boolean intercept(String methodName, JSONObject json);
    }

    /**
     * Stores the references as given, with no null checks; the Builder passes its own maps and
     * list, which it creates non-null.
     */
    public GmuJsBridge(String action, JSONObject apiJsonParams,
                       Map<String,ISpecialParamsListener> specialJsonParams,
                       String callbackId, Map<String[],IPluginCallbackCreator> specialCallbackMap,
                       IPluginCallbackCreator commonCallbackCreator , ArrayList<JsBridgeInterceptor> interceptorArrayList) {
        this.action = action;
        this.apiJsonParams = apiJsonParams;
        this.specialJsonParams = specialJsonParams;
        this.callbackId = callbackId;
        this.specialCallbackMap = specialCallbackMap;
        this.commonCallbackCreator = commonCallbackCreator;
        this.interceptorArrayList = interceptorArrayList;
    }

    /**
     * 获取被执行的方法
     */
    public String getAction(){
        // A null action is reported as an empty string so callers need not check, while the field
        // itself may still be null.
        return action == null ? "" : action;
    }
    /**
     * 设置执行的方法
     */
    public void setAction(String action){
        this.action = action;
    }
    /**
     * 获取参数
     */
    public JSONObject getApiJsonParams(){
        return apiJsonParams;
    }
    /**
     * 设置参数
     */
    public void setApiJsonParams(JSONObject apiJsonParams){
        this.apiJsonParams = apiJsonParams;
    }
    /**
     * 获取javascript回调ID
     */
    public String getCallbackId() {
        return callbackId == null ? "" : callbackId;
    }
    /**
     * 业注入JS回调ID
     */
    public void setCallbackId(String id){
        this.callbackId = id;
    }

    public Map<String[], IPluginCallbackCreator> getSpecialCallbackMap() {
        return specialCallbackMap;
    }

    public void setSpecialCallbackMap(Map<String[], IPluginCallbackCreator> specialCallbackMap) {
        this.specialCallbackMap = specialCallbackMap;
    }

    public IPluginCallbackCreator getCommonCallbackCreator() {
        return commonCallbackCreator;
    }

    public void setCommonCallbackCreator(IPluginCallbackCreator commonCallbackCreator) {
        this.commonCallbackCreator = commonCallbackCreator;
    }

    /**
     * Creates an empty list on first access when none was given, so callers can add to the result;
     * exec and execSync read the field directly and do not go through this getter.
     */
    public ArrayList<JsBridgeInterceptor> getInterceptorArrayList() {
        if (interceptorArrayList == null) {
            interceptorArrayList = new ArrayList<>();
        }
        return interceptorArrayList;
    }

    public void setInterceptorArrayList(ArrayList<JsBridgeInterceptor> interceptorArrayList) {
        this.interceptorArrayList = interceptorArrayList;
    }

    /**
     * The Builder does not carry this list, so it must be set between build and exec or execSync
     * for custom interceptors to run.
     */
    public void setCustomJsBridgeInterceptorArrayList(ArrayList<CustomJsBridgeInterceptor> customInterceptorArrayList) {
        this.customInterceptorArrayList = customInterceptorArrayList;
    }

    /**
     * 开始执行
     */
    @SuppressWarnings("unchecked")
    public void exec() {
        // Created before any check so every failure branch below can report through it; it is also
        // the callback given to the plugin when no special creator matches.
        IPluginCallback defaultCallback = commonCallbackCreator.create();
        // An empty or null action fails at once with code 10000.
        if (TextUtils.isEmpty(action)) {
            //不支持的API
            defaultCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:");
        } else {
            // API请求实际的类名
            String className = ClassUtil.getClassFromName(action);
            // A null class name means the action maps to no plugin, reported with code 10000 in
            // the else branch at the end.
            if (className != null) {
                Class<?> clazz = ClassManager.getClass(className);
                if (clazz != null) {
                    // Everything after the last dot, e.g. push.addEventListener gives
                    // addEventListener; an action with no dot yields the whole string because
                    // lastIndexOf returns -1.
                    String methodName = action.substring(action.lastIndexOf(".") + 1);
                    Object instance = ClassManager.newInstance(clazz);

                    //设置特殊的Callback或者是通用的
                    boolean isFindSpecialPluginCallback = false;
                    Object callbackObject = null;
                    // Stops at the first entry whose array holds the exact action; if two arrays
                    // list the same action, the map's iteration order decides which creator wins.
                    Iterator<Map.Entry<String[], IPluginCallbackCreator>> it = specialCallbackMap.entrySet().iterator();
                    while (!isFindSpecialPluginCallback && it.hasNext()) {
                        Map.Entry<String[], IPluginCallbackCreator> entry = it.next();
                        String[] actions = entry.getKey();
                        if (actions != null && actions.length > 0) {
                            for (String f : actions) {
                                if (action.equals(f)) {
                                    callbackObject = ClassManager.invoke(instance, "setPluginCallback", new Object[]{entry.getValue().create()},
                                            new Class[]{IPluginCallback.class});
                                    isFindSpecialPluginCallback = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isFindSpecialPluginCallback) {
                        callbackObject = ClassManager.invoke(instance, "setPluginCallback", new Object[]{defaultCallback},
                                new Class[]{IPluginCallback.class});
                    }
                    // A null result from the reflective setPluginCallback call is reported with
                    // code 10000, but the call is not stopped: the method lookup and invocation
                    // below still run.
                    if (callbackObject == null) {
                        defaultCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action
                                + "\u672a\u5b9e\u73b0setPluginCallback\u65b9\u6cd5!");
                    }

                    try {
                        if (instance != null) {
                            // Checked before parameters are merged or interceptors run, so a
                            // missing method(name, JSONObject) goes straight to the
                            // NoSuchMethodException handler with nothing else done.
                            instance.getClass().getMethod(methodName, JSONObject.class);
                            //判断是否有特殊参数需要添加
                            if(specialJsonParams!=null && specialJsonParams.containsKey(action)) {
                                ISpecialParamsListener specialParams = specialJsonParams.get(action);
                                if (specialParams != null) {
                                    // Each key of the created object overwrites the same key in
                                    // the request arguments, e.g. {a:1} merged with {a:2,b:3}
                                    // becomes {a:2,b:3}; a JSONException from put lands in the
                                    // 10004 handler.
                                    JSONObject jsonObject = specialParams.specialParamsCreate();
                                    @SuppressWarnings("rawtypes")
                                    Iterator it1 = jsonObject.keys();
                                    String key;
                                    while(it1.hasNext()){
                                        key = (String)it1.next();
                                        apiJsonParams.put(key, jsonObject.opt(key));
                                    }
                                }
                            }

                            //如果存在自定义拦截器
                            if (customInterceptorArrayList != null && !customInterceptorArrayList.isEmpty()) {
                                //自定义拦截器拦截到，执行失败。
                                for (CustomJsBridgeInterceptor interceptor : customInterceptorArrayList) {
                                    // A true result ends exec without sending any failure to the
                                    // page from here.
                                    if (interceptor.intercept(this.action, this.apiJsonParams)) {
                                        return;
                                    }
                                }
                            }

                            // The first ordinary interceptor that blocks sends code 10005 and ends
                            // the call, so later interceptors and the plugin method are not
                            // reached.
                            if (!interceptorArrayList.isEmpty()) {
                                //拦截到，执行失败。
                                for (JsBridgeInterceptor interceptor : interceptorArrayList) {
                                    if (interceptor.intercept(this.action, this.apiJsonParams)) {
                                        defaultCallback.sendFailInfoJavascript(null, "10005", "\u65e0\u6743\u9650\u7684API:[" + action + "]");
                                        return;
                                    }
                                }
                            }

                            //反射调用方法
                            clazz.getMethod(methodName, JSONObject.class).invoke(instance, new Object[]{apiJsonParams});
                        } else {
                            // A null instance means the class could not be instantiated, reported
                            // as an unsupported API.
                            defaultCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
                        }
                    } catch (NoSuchMethodException e) {
                        defaultCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + e.getMessage());
                    } catch (Exception e) {
                        defaultCallback.sendFailInfoJavascript(null, "10004", "API\u5185\u90e8\u9519\u8bef:" + e.getMessage());
                    }
                } else {
                    defaultCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
                }
            } else {
                defaultCallback.sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
            }
        }
    }

    /**
     * 同步执行，返回字符串结果
     */
    @SuppressWarnings("unchecked")
    public String execSync() {
        // Assigned on every fall-through branch; early returns carry their own result and bypass
        // it.
        String resInfo = "";
        // Unlike exec, an empty action is reported here with code 10004 rather than 10000.
        if (TextUtils.isEmpty(action)) {
            //不支持的API
            resInfo = getSyncErrorResult("10004","API\u5185\u90e8\u9519\u8bef:"+action + "is not sync function");
        } else {
            // API请求实际的类名
            String className = ClassUtil.getClassFromName(action);
            if (className != null) {
                Class<?> clazz = ClassManager.getClass(className);
                if (clazz != null) {
                    String methodName = action.substring(action.lastIndexOf(".") + 1);
                    // No callback is created or given to the plugin here; the answer travels back
                    // only as the return value.
                    Object instance = ClassManager.newInstance(clazz);

                    try {
                        if (instance != null) {
                            instance.getClass().getMethod(methodName, JSONObject.class);
                            //判断是否有特殊参数需要添加
                            if(specialJsonParams!=null && specialJsonParams.containsKey(action)) {
                                ISpecialParamsListener specialParams = specialJsonParams.get(action);
                                if (specialParams != null) {
                                    JSONObject jsonObject = specialParams.specialParamsCreate();
                                    @SuppressWarnings("rawtypes")
                                    Iterator it1 = jsonObject.keys();
                                    String key;
                                    while(it1.hasNext()){
                                        key = (String)it1.next();
                                        apiJsonParams.put(key, jsonObject.opt(key));
                                    }
                                }
                            }

                            //如果存在自定义拦截器
                            if (customInterceptorArrayList != null && !customInterceptorArrayList.isEmpty()) {
                                //自定义拦截器拦截到，执行失败。
                                for (CustomJsBridgeInterceptor interceptor : customInterceptorArrayList) {
                                    // Unlike exec, a blocking custom interceptor produces a 10005
                                    // failure string instead of returning silently.
                                    if (interceptor.intercept(this.action, this.apiJsonParams)) {
                                        return getSyncErrorResult("10005", "10005[" + action + "]");
                                    }
                                }
                            }

                            if (!interceptorArrayList.isEmpty()) {
                                //拦截到，执行失败。
                                for (JsBridgeInterceptor interceptor : interceptorArrayList) {
                                    if (interceptor.intercept(this.action, this.apiJsonParams)) {
                                        return getSyncErrorResult("10005", "10005[" + action + "]");
                                    }
                                }
                            }

                            //反射调用方法并且获得返回结果
                            Object result = clazz.getMethod(methodName, JSONObject.class).invoke(instance, new Object[]{apiJsonParams});
                            // The plugin method's return value is the answer; null, or a value
                            // whose toString is empty, is treated as the action not supporting
                            // synchronous use and reported with code 10004.
                            if(result != null && !TextUtils.isEmpty(result.toString())) {
                                return result.toString();
                            }
                            else {
                                return getSyncErrorResult("10004", "API\u5185\u90e8\u9519\u8bef:"+ action+ "is not sync function");
                            }
                        } else {
                            resInfo = getSyncErrorResult("10000","\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
                        }
                    } catch (NoSuchMethodException e) {
                        resInfo = getSyncErrorResult("10000","\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + e.getMessage());
                    } catch (Exception e) {
                        resInfo = getSyncErrorResult("10004","API\u5185\u90e8\u9519\u8bef:" + e.getMessage());
                    }
                } else {
                    resInfo = getSyncErrorResult("10000","\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
                }
            } else {
                resInfo = getSyncErrorResult("10000","\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
            }
        }
        // Final guard so the caller is never handed an empty string.
        if(TextUtils.isEmpty(resInfo)) {
            return getSyncErrorResult("10004", "API\u5185\u90e8\u9519\u8bef:unknow error");
        }
        else {
            return resInfo;
        }
    }

    /**
     * Builds the failure payload through HSJSSyncResult with a null first argument and returns its
     * string form; every execSync failure goes through here.
     */
    public String getSyncErrorResult(String code, String error) {
        return new HSJSSyncResult().generateFailInfo(null, code, error).toString();
    }

    /**
     * The maps and interceptor list start empty, so build always passes non-null collections,
     * while action, arguments, callback id and common creator stay null unless set.
     */
    public static class Builder {
        private String action;//执行的方法
        private JSONObject apiJsonParams;//方法参数
        private String callbackId;//JS回调ID
        private Map<String, ISpecialParamsListener> specialJsonParams = new HashMap<>();//特殊JSONParams
        private Map<String[],IPluginCallbackCreator> specialCallback = new HashMap<>();//特殊回调创建
        private IPluginCallbackCreator commonCallbackCreator;//普通回调创建
        private ArrayList<JsBridgeInterceptor> interceptorArrayList = new ArrayList<>();//方法拦截器

        public Builder() {

        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Empty text, "null" and "undefined" become {}; text that fails to parse, e.g. [1], is
         * logged and replaced by an empty object, so apiJsonParams is non-null after this call.
         */
        public Builder setApiJsonParams(String json) {
            String param = json;
            if (TextUtils.isEmpty(json) || "null".equals(json) || "undefined".equals(json)) {
                param = "{}";
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.apiJsonParams = jsonObject;
            return this;
        }

        public Builder setCallbackId(String callbackId) {
            this.callbackId = callbackId;
            return this;
        }

        /**
         * The varargs array itself becomes the key, so two calls with identical action lists
         * create two separate entries.
         */
        public Builder setSpecialCallback(IPluginCallbackCreator callback, String ... actions) {
            specialCallback.put(actions,callback);
            return this;
        }

        public Builder setCommonCallbackCreator(IPluginCallbackCreator commonCallbackCreator){
            this.commonCallbackCreator = commonCallbackCreator;
            return this;
        }

        /**
         * Writes into the object created by setApiJsonParams, so that must be called first; with a
         * null value, org.json's put removes the key instead of storing it.
         */
        public Builder addParams(String key, Object value) {
            try {
                apiJsonParams.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Interceptors are kept in call order, which is the order exec checks them.
         */
        public Builder addInterceptor(JsBridgeInterceptor interceptor) {
            interceptorArrayList.add(interceptor);
            return this;
        }

        public Builder addSpecialParams(String action,ISpecialParamsListener paramsListener){
            specialJsonParams.put(action,paramsListener);
            return this;
        }

        /**
         * The custom interceptor list is not passed here; set it on the returned object.
         */
        public GmuJsBridge build() {
            return new GmuJsBridge(action, apiJsonParams,specialJsonParams, callbackId,specialCallback,commonCallbackCreator, interceptorArrayList);
        }
    }

}
