/*
 * Bridges key-value storage requests from script code to HybridCore. writeData, readData and
 * deleteData accept either one request or a "multi_param" batch. They send each entry through a
 * matching helper and turn the helper's JSONObject into a JSON string with getSyncResult.
 * clearData and getDataInfo act on a whole component scope instead. When "issync" is true the
 * caller uses the returned string and storage is addressed by the request's "bundleurl". Otherwise
 * the same outcome is also pushed through the shared static plugin callback, and the bundle URL
 * comes from that callback. Failures use codes 10001 missing parameter, 10002 bad format, 10003
 * not found and 10004 internal error.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.JsApiParamsCheckUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组件储存API
 */

public class StorageJSAPI {

    /**
     * Shared by every instance because it is static, so the last setPluginCallback call wins.
     * Every use is null-checked, so without a callback asynchronous results are only returned,
     * never pushed.
     */
    private static IPluginCallback mPluginCallback;

    /**
     * Must be set before asynchronous requests for their outcome to reach script code and for
     * getBundleUrl to return anything but null.
     */
    public static void setPluginCallback(IPluginCallback mPluginCallback) {
        StorageJSAPI.mPluginCallback = mPluginCallback;
    }

    /**
     * Every path returns a serialized result, including errors. Exceptions thrown by the helper
     * end in the catch as 10004. A null request cannot reveal its mode, so its missing-[key]
     * failure is pushed whenever a callback exists.
     */
    public String writeData(JSONObject jsonParam) {
        if (jsonParam == null) {
            if (null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
        }

        boolean isSync = jsonParam.optBoolean("issync", false);
        // The request's bundle URL is read only in sync mode; async entries later get the URL from
        // the callback instead.
        String bundleUrl = isSync ? jsonParam.optString("bundleurl") : "";
        try {
            // A batch is recognized only by the presence of "multi_param"; otherwise the whole
            // request is handled as one write.
            if (jsonParam != null && jsonParam.has("multi_param")) {
                JSONArray multiParams = jsonParam.optJSONArray("multi_param");
                if (multiParams != null && multiParams.length() > 0) {
                    JSONArray objects = new JSONArray();
                    for (int i = 0; i < multiParams.length(); i++) {
                        JSONObject paramObject = multiParams.optJSONObject(i);
                        // The helper reads mode and URL from the entry it receives, so the batch
                        // values are stamped into each entry. "issync" always overrides the
                        // entry's own value, "bundleurl" only when sync and non-empty. This
                        // modifies the caller's JSON objects.
                        paramObject.put("issync", isSync);
                        if (isSync && !TextUtils.isEmpty(bundleUrl)) {
                            paramObject.put("bundleurl", bundleUrl);
                        }

                        // With isMultiCall true, a blank key or missing value becomes a per-entry
                        // failure object instead of stopping the batch. A success comes back as
                        // {"data":{"result":"success"}}. A null, absent or non-string key still
                        // pushes its own failure in async mode before the array below is pushed.
                        Object object = writeDataHelper(paramObject, true);
                        if (object instanceof JSONObject) {
                            objects.put(object);
                        }
                    }

                    if (!isSync && null != mPluginCallback) {
                        mPluginCallback.sendSuccessInfoJavascript(objects);
                    }
                    // getSyncResult wraps the array as a success even when some entries failed;
                    // those failures stay inside the array as elements.
                    return getSyncResult(objects);
                } else {
                    // Reached when "multi_param" is empty, not an array or JSON null; nothing is
                    // written and the reply is a success with an empty array.
                    JSONArray objects = new JSONArray();
                    if (!isSync && null != mPluginCallback) {
                        mPluginCallback.sendSuccessInfoJavascript(objects);
                    }

                    return new HSJSSyncResult().generateSuccessInfo(objects).toString();
                }
            } else {
                // For a single write the helper does its own callback reporting, so this branch
                // only converts the helper's result with getSyncResult.
                Object object = writeDataHelper(jsonParam, false);
                return getSyncResult(object);
            }


        } catch (Exception e) {
            // Only async mode pushes the 10004 error; the exception message is appended to the
            // error detail in both the push and the returned string.
            e.printStackTrace();
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }
    }

    /**
     * Validates one entry, writes it and returns a JSONObject describing the outcome. Single calls
     * report to the callback themselves and return {"result":"success"} or a failure. Batch
     * entries skip the upfront key/value check, so their problems become failure objects in the
     * batch array.
     */
    public Object writeDataHelper(JSONObject jsonParam, boolean isMultiCall) throws Exception {
        String key = "";
        Object value = null;
        String scope = "";

        boolean isSync = false;
        // The mode comes from the entry itself; in a batch, writeData has already copied the batch
        // mode into it.
        if (jsonParam != null && jsonParam.optBoolean("issync", false)) {
            isSync = true;
        }

        //参数检验
        if (!isMultiCall && (jsonParam == null || !jsonParam.has("key") || !jsonParam.has("value"))) {
            // Whether a message is pushed here depends on the boolean from
            // JsApiParamsCheckUtil.checkStringParams, which also receives the callback. The return
            // value is the same generic 10001 failure either way.
            if (!isSync && null != mPluginCallback && JsApiParamsCheckUtil.checkStringParams(jsonParam, mPluginCallback, "key")) {
                if (!jsonParam.has("value")) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[value]");
                } else {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:");
                }
            }
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:");
        }

        Object keyObj = jsonParam.opt("key");
        // isNull is true both for an absent key and for JSON null.
        if (jsonParam.isNull("key")) {
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key应为String类型]");

            return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key应为String类型]");
        }

        // Any non-string key, such as the number 5, goes to the final else branch and fails with
        // 10002.
        if (keyObj instanceof String) {
            key = jsonParam.optString("key", "");
            value = jsonParam.opt("value");
            String domain;

            Object encyptedObj = jsonParam.opt("encrypted");
            boolean encrypted = false;
            // Only a real JSON boolean enables encryption; a string such as "true" is ignored
            // because of the instanceof check.
            if (encyptedObj instanceof Boolean)
                encrypted = jsonParam.optBoolean("encrypted");

            scope = jsonParam.optString("scope", "");

            String componentScope = jsonParam.optString("component_scope", "");

            JSONObject result = new JSONObject();

            // Without "domain" the file store is used. Only "memory", in any letter case, selects
            // the memory store; every other value behaves like file.
            if (jsonParam.has("domain"))
                domain = jsonParam.getString("domain");
            else
                domain = "file";

            // A key of only spaces counts as blank, but a non-blank key is stored untrimmed. For a
            // single call has("value") was checked above and opt returns non-null for a present
            // key, so only a blank key reaches the else branch.
            if (!TextUtils.isEmpty(key.trim()) && value != null) {
                if (!TextUtils.isEmpty(scope))
                    key = key + "_" + scope;
                if ("memory".equalsIgnoreCase(domain)) {
                    // The memory store receives value.toString(), so numbers and objects are kept
                    // as their text rather than as typed values.
                    HybridCore.getInstance().writeMemoryConfig(key, value.toString());
                } else {
                    // Only the exact lowercase "global" selects Component_global; anything else,
                    // including an absent value, uses Component.
                    ILightStorageManager.Scope_type scopeType = "global".equals(componentScope) ? ILightStorageManager.Scope_type.Component_global : ILightStorageManager.Scope_type.Component;
                    if (isSync) {
                        // Sync mode addresses the entry's own "bundleurl", or null when it has
                        // none.
                        HybridCore.getInstance().writeObject(key, value, encrypted, scopeType, jsonParam.optString("bundleurl", null));
                    } else {//异步默认使用组件bundleUrl
                        HybridCore.getInstance().writeObject(key, value, encrypted, scopeType, getBundleUrl());
                    }
                }
            } else {
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                if (!isMultiCall) {
                    if (!isSync && null != mPluginCallback)
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                    return hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                } else if (TextUtils.isEmpty(key.trim())) {
                    result = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                } else if (value == null) {
                    result = hsjsSyncResult.generateFailInfo(null, "10001", "缺少必要的参数:[value]");
                }
            }

            // A single call gets here only after a successful write, since every single-call
            // failure has already returned.
            if (!isMultiCall) {
                JSONObject object = new JSONObject();
                object.put("result", "success");

                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendSuccessInfoJavascript(object);

                return object;
            } else {
                JSONObject jsonObject = new JSONObject();
                // An "info" key marks result as a failure object from generateFailInfo. Otherwise
                // the still-empty result gets "result":"success" and is nested under "data",
                // giving {"data":{"result":"success"}}. jsonObject holds the same instance, so the
                // order of the two puts does not matter.
                if (!result.has("info")) {
                    jsonObject.put("data", result);
                    result.put("result", "success");
                }
                return result.has("info") ? result : jsonObject;
            }
        } else {
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
            return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
        }
    }

    /**
     * 读取数据
     */
    public String readData(JSONObject jsonParam) {
        // Uses the same structure as writeData (null request, batch, single call, 10004 catch);
        // only the helper it calls differs.
        if (jsonParam == null) {
            if (null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
        }

        boolean isSync = jsonParam.optBoolean("issync", false);
        String bundleUrl = isSync ? jsonParam.optString("bundleurl") : "";

        try {
            if (jsonParam != null && jsonParam.has("multi_param")) {
                JSONArray multiParams = jsonParam.optJSONArray("multi_param");
                if (multiParams != null && multiParams.length() > 0) {
                    JSONArray objects = new JSONArray();
                    for (int i = 0; i < multiParams.length(); i++) {
                        JSONObject paramObject = multiParams.optJSONObject(i);
                        // As in writeData, the batch mode and URL are stamped into each entry
                        // before readDataHelper reads them.
                        paramObject.put("issync", isSync);
                        if (isSync && !TextUtils.isEmpty(bundleUrl)) {
                            paramObject.put("bundleurl", bundleUrl);
                        }

                        // Each entry yields {"data":{"result":value}} on success or a failure
                        // object; a failing entry does not stop the ones after it.
                        Object object = readDataHelper(paramObject, true);
                        if (object instanceof JSONObject) {
                            objects.put(object);
                        }
                    }

                    if (!isSync && null != mPluginCallback) {
                        mPluginCallback.sendSuccessInfoJavascript(objects);
                    }
                    return getSyncResult(objects);
                } else {
                    JSONArray objects = new JSONArray();
                    if (!isSync && null != mPluginCallback) {
                        mPluginCallback.sendSuccessInfoJavascript(objects);
                    }

                    return new HSJSSyncResult().generateSuccessInfo(objects).toString();
                }
            } else {

                Object object = readDataHelper(jsonParam, false);
                return getSyncResult(object);
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }
    }

    /**
     * Looks up one key. Returns {"result":value} for a single call, {"data":{"result":value}} for
     * a batch entry, or a failure object. Single calls push their own outcome in async mode. Batch
     * entries only collect failures, except null or non-string keys, which push immediately in
     * async mode.
     */
    public Object readDataHelper(JSONObject jsonParam, boolean isMultiCall) throws Exception {
        String key = "";
        String scope = "";
        boolean isSync = false;
        if (jsonParam != null && jsonParam.optBoolean("issync", false)) {
            isSync = true;
        }

        //参数检验
        if (!isMultiCall && (jsonParam == null || !jsonParam.has("key"))) {
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]");
        }

        // result stays empty until a failure is recorded; the batch branch at the end tells
        // success from failure by the "info" key.
        JSONObject result = new JSONObject();
        Object keyObj = jsonParam.opt("key");
        if (jsonParam.isNull("key")) {
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key应为String类型]");
            return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key应为String类型]");
        }

        if (keyObj instanceof String) {
            key = jsonParam.optString("key", "");
            String componentScope = jsonParam.optString("component_scope", "");
            scope = jsonParam.optString("scope", "");

            // storageKey, not key, is used both for the lookup and in the not-found message.
            // Example: key "a" with scope "s" reads "a_s" and reports [key:a_s].
            String storageKey = key;
            if (!TextUtils.isEmpty(scope))
                storageKey = key + "_" + scope;

            // Trace for a batch entry whose key is " ". result gets the 10002 failure, but the
            // read still runs on " ". If nothing is found, the 10003 failure replaces the 10002
            // one. If something is found, the 10002 failure is still returned because result has
            // "info".
            if (TextUtils.isEmpty(key.trim())) {
                HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
                if (!isMultiCall) {
                    if (!isSync && null != mPluginCallback)
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                    return hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                }
                // batch calls keep the error and still perform the read
                result = hsjsSyncResult.generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
            }

            Object object;

            String domain;

            if (jsonParam.has("domain"))
                domain = jsonParam.getString("domain");
            else
                domain = "file";

            if ("memory".equalsIgnoreCase(domain)) {
                object = HybridCore.getInstance().readMemoryConfig(storageKey);
            } else {
                ILightStorageManager.Scope_type scopeType = "global".equals(componentScope) ? ILightStorageManager.Scope_type.Component_global : ILightStorageManager.Scope_type.Component;
                if (isSync) {
                    object = HybridCore.getInstance().readObject(storageKey, scopeType, jsonParam.optString("bundleurl", null));
                } else {//异步默认使用组件bundleUrl
                    object = HybridCore.getInstance().readObject(storageKey, scopeType, getBundleUrl());
                }
            }

            // A null from either store means not found. In a batch the 10003 failure stays in
            // result and is returned below.
            if (object == null) {
                result = new HSJSSyncResult().generateFailInfo(null, "10003", "没有找到符合条件的数据:[key:" + storageKey + "]");

                if (!isMultiCall) {
                    if (!isSync && null != mPluginCallback)
                        mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[key:" + storageKey + "]");
                    return result;
                }

            }

            JSONObject jsonObject = new JSONObject();
            if (!isMultiCall) {
                // For a single call result is still empty here, so it becomes {"result":value},
                // which getSyncResult recognizes as a success.
                result.put("result", object);
                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendSuccessInfoJavascript(result);

                return result;
            } else {
                if (!result.has("info")) {
                    jsonObject.put("result", object);
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("data", jsonObject);
                    return dataObject;
                }

                return result;
            }
        } else {
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
            return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
        }
    }

    /**
     * 删除数据
     */
    public String deleteData(JSONObject jsonParam) {
        // Uses the same flow as writeData and readData, sending each entry to deleteDataHelper.
        if (jsonParam == null) {
            if (null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            return new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]").toString();
        }

        boolean isSync = jsonParam.optBoolean("issync", false);
        String bundleUrl = isSync ? jsonParam.optString("bundleurl") : "";

        try {
            if (jsonParam != null && jsonParam.has("multi_param")) {
                JSONArray multiParams = jsonParam.optJSONArray("multi_param");
                if (multiParams != null && multiParams.length() > 0) {
                    JSONArray objects = new JSONArray();
                    for (int i = 0; i < multiParams.length(); i++) {
                        JSONObject paramObject = multiParams.optJSONObject(i);
                        paramObject.put("issync", isSync);
                        if (isSync && !TextUtils.isEmpty(bundleUrl)) {
                            paramObject.put("bundleurl", bundleUrl);
                        }

                        // Each entry yields {"data":{"result":"success"}} or a failure object; a
                        // failing entry does not stop the later ones.
                        Object object = deleteDataHelper(paramObject, true);
                        if (object instanceof JSONObject) {
                            objects.put(object);
                        }
                    }

                    if (!isSync && null != mPluginCallback) {
                        mPluginCallback.sendSuccessInfoJavascript(objects);
                    }
                    return getSyncResult(objects);
                } else {
                    JSONArray objects = new JSONArray();
                    if (!isSync && null != mPluginCallback) {
                        mPluginCallback.sendSuccessInfoJavascript(objects);
                    }

                    return new HSJSSyncResult().generateSuccessInfo(objects).toString();
                }
            } else {
                Object object = deleteDataHelper(jsonParam, false);
                return getSyncResult(object);
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }
    }

    /**
     * Removes one key. Returns {"result":"success"} for a single call,
     * {"data":{"result":"success"}} for a batch entry, or a failure object. Unlike the other
     * helpers, a single nested check covers both modes, so an absent key is 10001 in batches too.
     */
    public Object deleteDataHelper(JSONObject jsonParam, boolean isMultiCall) throws Exception {
        String key = "";
        String scope = "";

        boolean isSync = false;
        if (jsonParam != null && jsonParam.optBoolean("issync", false)) {
            isSync = true;
        }

        JSONObject result = new JSONObject();

        if (jsonParam != null && jsonParam.has("key")) {
            Object keyObj = jsonParam.opt("key");
            // A JSON null key fails with 10002 and is pushed in async mode even inside a batch.
            if (jsonParam.isNull("key")) {
                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key应为String类型]");
                return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key应为String类型]");
            }
            if (keyObj instanceof String) {
                key = jsonParam.optString("key", "");
                // The key is trimmed before the scope suffix is added; writeDataHelper and
                // readDataHelper keep the spaces around their keys.
                key = key.trim();
                scope = jsonParam.optString("scope", "");
                String componentScope = jsonParam.optString("component_scope", "");

                String domain;

                if (jsonParam.has("domain"))
                    domain = jsonParam.getString("domain");
                else
                    domain = "file";
                if (!TextUtils.isEmpty(key)) {
                    if (!TextUtils.isEmpty(scope))
                        key = key + "_" + scope;
                    if ("memory".equalsIgnoreCase(domain)) {
                        HybridCore.getInstance().deleteMemoryConfig(key);
                    } else {
                        ILightStorageManager.Scope_type scopeType = "global".equals(componentScope) ? ILightStorageManager.Scope_type.Component_global : ILightStorageManager.Scope_type.Component;
                        if (isSync) {
                            HybridCore.getInstance().deleteConfig(key, scopeType, jsonParam.optString("bundleurl", null));
                        } else {//异步默认使用组件bundleUrl
                            HybridCore.getInstance().deleteConfig(key, scopeType, getBundleUrl());
                        }
                    }
                } else {
                    // A blank key fails with 10002. A single call returns it at once; a batch
                    // entry carries it to the branch below, which returns it because it has
                    // "info".
                    result = new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key]不能为空");
                    if (!isMultiCall) {
                        if (!isSync && null != mPluginCallback)
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                        return result;
                    }
                }

                // Single calls reach this point only after the delete call has run.
                if (!isMultiCall) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", "success");
                    if (!isSync && null != mPluginCallback)
                        mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                    return jsonObject;
                } else {
                    JSONObject jsonObject = new JSONObject();
                    if (!result.has("info")) {
                        jsonObject.put("data", result);
                        result.put("result", "success");
                    }
                    return result.has("info") ? result : jsonObject;
                }
            } else {
                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key必须为字符串]");
                return new HSJSSyncResult().generateFailInfo(null, "10002", "参数格式不正确:[key必须为字符串]");
            }
        } else {
            // A null entry or absent key fails with 10001. It is pushed only for a single async
            // call; batch entries just carry it back.
            result = new HSJSSyncResult().generateFailInfo(null, "10001", "缺少必要的参数:[key]");
            if (!isMultiCall && !isSync) {
                if (null != mPluginCallback)
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            }

            return result;
        }
    }

    /**
     * 获取当前上下文的bundleUrl
     */
    private String getBundleUrl() {
        // Returns null when there is no callback or the callback has no URL; async storage calls
        // pass that value straight to HybridCore.
        if (mPluginCallback != null && mPluginCallback.getBundleUrl() != null) {
            return mPluginCallback.getBundleUrl();
        }
        return null;
    }

    /**
     * Turns a helper result into the string returned to callers. A JSONObject with "result" (a
     * single-call success) is wrapped by generateSuccessInfo. Any other JSONObject, such as a
     * failure, is serialized unchanged. A JSONArray (a batch) is wrapped as a success, and
     * anything else becomes "{}".
     */
    private String getSyncResult(Object object) {
        String result;
        HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.has("result")) {//单个调用
                result = hsjsSyncResult.generateSuccessInfo((JSONObject) object).toString();
            } else {
                result = object.toString();
            }
        } else if (object instanceof JSONArray) {//批量调用
            result = hsjsSyncResult.generateSuccessInfo((JSONArray) object).toString();
        } else {
            result = "{}";
        }

        return result;
    }

    /**
     * 清除组件所有储存的数据
     */
    public String clearData(JSONObject jsonParam) {
        // Clears the stored data of Scope_type.Component only, so Component_global data is not
        // passed here. A null request is accepted and treated as async.
        boolean isSync = jsonParam != null && jsonParam.optBoolean("issync", false);
        try {
            ILightStorageManager.Scope_type scopeType = ILightStorageManager.Scope_type.Component;
            boolean result;
            if (isSync) {
                // In sync mode the URL comes only from the request; a request without "bundleurl"
                // passes null.
                result = HybridCore.getInstance().clearScopeData(scopeType, jsonParam.optString("bundleurl", null));
            } else {
                result = HybridCore.getInstance().clearScopeData(scopeType, getBundleUrl());
            }

            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();

            // The boolean from clearScopeData decides the outcome. Success carries a null data
            // object, and false is reported as 10004 with no detail text.
            if (result) {
                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                return hsjsSyncResult.generateSuccessInfoString((JSONObject) null);
            } else {
                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");

                return hsjsSyncResult.generateFailInfoString(null, "10004", "API内部错误:");

            }

        } catch (Exception e) {
            // Exceptions from HybridCore end here; as in the other entry points, only async mode
            // pushes them.
            e.printStackTrace();
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }
    }

    /**
     * 获取数据信息
     */
    public String getDataInfo(JSONObject jsonParam) {
        // Fetches a JSONObject describing the stored data of Scope_type.Component, with the same
        // mode and URL rules as clearData, including acceptance of a null request as async.
        boolean isSync = jsonParam != null && jsonParam.optBoolean("issync", false);
        try {
            ILightStorageManager.Scope_type scopeType = ILightStorageManager.Scope_type.Component;
            JSONObject jsonObject;

            if (isSync) {
                jsonObject = HybridCore.getInstance().getScopeData(scopeType, jsonParam.optString("bundleurl", null));
            } else {
                jsonObject = HybridCore.getInstance().getScopeData(scopeType, getBundleUrl());
            }

            HSJSSyncResult hsjsSyncResult = new HSJSSyncResult();
            // A null from getScopeData fails with 10003. That failure goes through getSyncResult,
            // which returns its text unchanged unless it has a "result" key. The success string is
            // built directly with generateSuccessInfoString.
            if (jsonObject == null) {
                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:");
                return getSyncResult(hsjsSyncResult.generateFailInfo(null, "10003", "没有找到符合条件的数据:"));
            } else {
                if (!isSync && null != mPluginCallback)
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                return hsjsSyncResult.generateSuccessInfoString(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!isSync && null != mPluginCallback)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            return new HSJSSyncResult().generateFailInfo(null, "10004", "API内部错误:" + e.getMessage()).toString();
        }
    }
}
