/*
 * Exposes file uploads to JavaScript as a three-step task lifecycle. build registers a task with
 * the UploadManager singleton and hands back its key as taskId; uploadFile starts that task by id
 * and streams header, progress and finish events; abort stops it by id. Every entry point checks
 * its JSON argument in a fixed order (presence, then type, then non-blank value) and reports the
 * first failure with a code: 10001 for missing, 10002 for malformed, 10004 for internal. build,
 * uploadFile and abort reply through the callback kept in the one instance field, so
 * setPluginCallback has to be called first, while buildSync returns its reply string directly.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.network.UploadAsyncTask;
import com.wellebex.gmubase.network.UploadManager;
import com.wellebex.gmubase.utils.BaseTool;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadJSAPI {

    /**
     * Target for the asynchronous replies of build, uploadFile and abort; most sends are guarded
     * by a null check and are skipped while it is unset.
     */
    private IPluginCallback mPluginCallback = null;

    /* set callback of this plugin */
    public void setPluginCallback(IPluginCallback cb) {
        this.mPluginCallback = cb;
    }

    /**
     * Synchronous variant of build. It checks the same required keys but reads values with
     * optString, with no type check and no trimming, so url: 123 passes here as "123" while build
     * rejects it. The outcome is returned as a string produced by HSJSSyncResult rather than sent
     * through the callback.
     */
    public String buildSync(JSONObject json) {
        //返回参数模型
        HSJSSyncResult callbackResult = new HSJSSyncResult();
        // A null argument is reported as an internal error (10004), not as a missing parameter.
        if (json == null) {
            return callbackResult.generateFailInfoString(null, "10004", "API内部错误:"
                    + "unknow");
        }

        // 检查url参数
        if (!json.has("url")) {
            return callbackResult.generateFailInfoString(null, "10001", "缺少必要的参数:"
                    + "[url]");
        }

        // 检查filePath参数
        if (!json.has("filePath")) {
            return callbackResult.generateFailInfoString(null, "10001", "缺少必要的参数:"
                    + "[filePath]");
        }

        // 检查name参数
        if (!json.has("name")) {
            return callbackResult.generateFailInfoString(null, "10001", "缺少必要的参数:"
                    + "[name]");
        }

        String url = null;
        String filePath = null;
        String name = null;
        JSONObject header = null;
        JSONObject formData = null;

        // Rejects an empty value and the text null in any letter case, so "NULL" fails just as ""
        // does.
        url = json.optString("url");
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            return callbackResult.generateFailInfoString(null, "10002", "参数格式不正确:"
                    + "[url]不能为空");
        }

        filePath = json.optString("filePath");
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            return callbackResult.generateFailInfoString(null, "10002", "参数格式不正确:"
                    + "[filePath]不能为空");
        }

        name = json.optString("name");
        if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
            return callbackResult.generateFailInfoString(null, "10002", "参数格式不正确:"
                    + "[name]不能为空");
        }

        // optJSONObject gives null when header or formData is absent or is not an object, and that
        // null is handed to the task unchanged.
        header = json.optJSONObject("header");
        formData = json.optJSONObject("formData");
        // Falls back to 3000 whenever BaseTool.toInteger returns null for the supplied value,
        // matching the default named in build's description.
        Integer timeout = BaseTool.toInteger(json.opt("timeout"));
        int outTime = (timeout == null ? 3000 : timeout);

        // The key of the returned task is the taskId that uploadFile and abort later pass to
        // UploadManager to find this task.
        UploadAsyncTask task = UploadManager.getInstance().build(url, filePath, name);
        task.setFormData(formData);
        task.setHeader(header);
        task.setTimout(outTime);

        JSONObject result = new JSONObject();
        try {
            // A JSONException here is only printed, so a success string is still returned, but
            // with an empty result object.
            result.put("taskId", task.getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callbackResult.generateSuccessInfoString(result);
    }

    /**
     * 根据传入参数，构建上传任务 header:{} 头部信息对象 formData:{} 表单信息对象 url:'' 请求地址 filePath:''
     * 文件地址 name:'' 上传的文件名称字段 timeout: 超时时间，选填，默认为3000
     */
    public void build(JSONObject json) {
        // Asynchronous, stricter counterpart of buildSync: url, filePath and name must be JSON
        // strings and are trimmed before the blank check, so a value of "   " is rejected.
        // Outcomes go to mPluginCallback and nothing is returned.
        if (json == null) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"
                        + "unknow");
            return;
        }

        // 检查url参数
        if (!json.has("url")) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:"
                        + "[url]");
            return;
        }

        // 检查filePath参数
        if (!json.has("filePath")) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[filePath]");
            return;
        }

        // 检查name参数
        if (!json.has("name")) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[name]");
            return;
        }

        Object valueObj = null;
        String url = null;
        String filePath = null;
        String name = null;
        JSONObject header = null;
        JSONObject formData = null;

        valueObj = json.opt("url");
        // has() already passed, so valueObj is never null here. The message gets 不能为空 appended
        // only when the value is JSON null, while a number or object yields just the bracketed
        // parameter name.
        if (valueObj == null || !(valueObj instanceof String)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[url]"
                        + (valueObj != JSONObject.NULL ? "" : "不能为空"));
            return;
        }

        valueObj = json.opt("filePath");
        if (valueObj == null || !(valueObj instanceof String)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[filePath]"
                        + (valueObj != JSONObject.NULL ? "" : "不能为空"));
            return;
        }

        valueObj = json.opt("name");
        if (valueObj == null || !(valueObj instanceof String)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[name]"
                        + (valueObj != JSONObject.NULL ? "" : "不能为空"));
            return;
        }

        // The trim runs before the blank test, so an all-space url passes the type check above but
        // fails here.
        url = json.optString("url").trim();
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[url]不能为空");
            return;
        }

        filePath = json.optString("filePath").trim();
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"
                        + "[filePath]不能为空");
            return;
        }

        name = json.optString("name").trim();
        if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"
                        + "[name]不能为空");
            return;
        }

        header = json.optJSONObject("header");
        formData = json.optJSONObject("formData");
        Integer timeout = BaseTool.toInteger(json.opt("timeout"));
        int outTime = timeout == null ? 3000 : timeout;

        UploadAsyncTask task = UploadManager.getInstance().build(url, filePath, name);
        task.setFormData(formData);
        task.setHeader(header);
        task.setTimout(outTime);

        // 返回任务ID，用于后续的upload、abort调用
        JSONObject result = new JSONObject();
        // The success reply carries only the taskId, and the page must keep it to call uploadFile
        // or abort.
        try {
            result.put("taskId", task.getKey());
            if (mPluginCallback != null)
                mPluginCallback.sendSuccessInfoJavascript(result);
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004",
                    "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 根据构建任务时返回的任务ID，开始执行上传任务 taskId:'' 任务ID
     */
    public void uploadFile(JSONObject json) {
        // A null argument counts here as a missing taskId (10001), unlike build, which reports
        // 10004. The id must be a non-blank JSON string and is trimmed, so " abc " is passed to
        // UploadManager as abc.
        if (json == null || !json.has("taskId")) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:"
                        + "[taskId]");
            return;
        }

        Object valueObj = json.opt("taskId");
        if (valueObj == null || !(valueObj instanceof String)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"
                        + "[taskId]" + (valueObj == JSONObject.NULL ? "不能为空" : ""));
            return;
        }

        String taskID = json.optString("taskId").trim();
        if (TextUtils.isEmpty(taskID) || "null".equalsIgnoreCase(taskID)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"
                        + "[taskId]不能为空");
            return;
        }

        /**
         * type = header 表示返回的是header头部信息 type = progress 表示返回的是进度信息 type = finish
         * 表示返回的是结束信息
         */
        UploadManager.getInstance().upload(taskID, new IUploadCallback() {

            // Each callback labels its message with type header, progress or finish plus the
            // taskId, so a single JavaScript listener can tell the events of several tasks apart.
            @Override
            public void onHeaderReceived(final String taskID, final JSONObject headers) {
                if (mPluginCallback != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "header");
                        result.put("taskId", taskID);
                        result.put("result", headers);
                        // Header and progress messages use the two-argument send with true, while
                        // the finish message below uses the one-argument form.
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004",
                                "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onProgressUpdate(final String taskID, final long totalBytesSent,
                                         final long totalBytesExpectedToSend) {
                if (mPluginCallback != null) {
                    try {
                        JSONObject result = new JSONObject();
                        // Adding 0.5 before the int cast rounds to the nearest percent. For
                        // example, 1000 of 1024 bytes gives 97.66 + 0.5 = 98.16, which is sent as
                        // 98. The clamp on the next line keeps a final value such as 100.4 at 100.
                        float progress = 100 * (totalBytesSent * 1.0f / totalBytesExpectedToSend) + 0.5f;
                        progress = progress > 100 ? 100 : progress;
                        result.put("type", "progress");
                        result.put("taskId", taskID);
                        result.put("progress", (int) progress);
                        result.put("totalBytesSent", totalBytesSent);
                        result.put("totalBytesExpectedToSend", totalBytesExpectedToSend);
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    } catch (Exception e) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004",
                                "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFinish(final String taskID, final int statusCode, final String response) {
                if (mPluginCallback != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "finish");
                        result.put("taskId", taskID);
                        // The statusCode passed to onFinish is reported under the key error_code,
                        // and the response text under result.
                        result.put("error_code", statusCode);
                        result.put("result", response);
                        mPluginCallback.sendSuccessInfoJavascript(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004",
                                "API内部错误:" + e.getMessage());
                    }
                }
            }

        });
    }

    /**
     * 结束上传任务 taskId:'' 任务ID
     */
    public void abort(JSONObject json) {
        // Validation is the same as in uploadFile. Once UploadManager.abort has been called,
        // success is reported without reading any outcome from that call.
        if (json == null || !json.has("taskId")) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:"
                        + "[taskId]");
            return;
        }

        Object valueObj = json.opt("taskId");
        if (valueObj == null || !(valueObj instanceof String)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"
                        + "[taskId]" + (valueObj == JSONObject.NULL ? "不能为空" : ""));
            return;
        }

        String taskID = json.optString("taskId").trim();
        if (TextUtils.isEmpty(taskID) || "null".equalsIgnoreCase(taskID)) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"
                        + "[taskId]不能为空");
            return;
        }

        UploadManager.getInstance().abort(taskID);
        if (mPluginCallback != null) {
            // The cast picks the JSONObject overload of sendSuccessInfoJavascript for the null
            // argument.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }
}
