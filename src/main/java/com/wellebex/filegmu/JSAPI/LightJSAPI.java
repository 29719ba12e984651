/*
 * Bridges file operations for a light mini-program page to the device: saving a URL download or
 * Base64 data, reading, previewing, task-based downloads, moving temp files into permanent
 * storage, and removing, listing, sizing, choosing, opening and reading files. Each public method
 * takes the script's JSON parameters, checks them, and maps a LightResource-style path to an
 * on-device path through LightResourcePathUtils or GmuUtils before doing any file work. Every
 * reply goes back through the IPluginCallback stored by setPluginCallback, so that callback must
 * be set before calls are made. Most sends are skipped when it is null. Asynchronous paths
 * (download listeners, permission results, activity results) read that field only when they fire.
 */
package com.wellebex.filegmu.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.filegmu.DownloadAsyncTask;
import com.wellebex.filegmu.FileChooseActivity;
import com.wellebex.filegmu.FileDownloadManager;
import com.wellebex.filegmu.IDownloadCallback;
import com.wellebex.filegmu.IFileDownloadCallback;
import com.wellebex.filegmu.fileselect.FileSelectorActivity;
import com.wellebex.filegmu.utils.FileUtiles;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.utils.JsApiParamsCheckUtil;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.permission.PermissionBean;
import com.wellebex.gmubase.utils.permission.PermissionCallback;
import com.wellebex.gmubase.utils.permission.PermissionUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.HSJSCallbackManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * light 小程序 文件模块JS API adapter
 */
public class LightJSAPI {

    /**
     * Request code used when starting FileSelectorActivity; handleOnActivityResult acts only when
     * the returned request code equals this value.
     */
    public static final int REQUEST_SELECT_FILE = 101;
    /**
     * Result code that handleOnActivityResult expects for a completed selection. Any other result
     * code produces no reply at all.
     */
    public static final int RESULT_SELECT_FILE = 102;

    /**
     * Shared reply channel for every API method and every anonymous listener below; the listeners
     * read this field when they fire, not when they are created.
     */
    private IPluginCallback mPluginCallback = null;

    /**
     * Swapping the callback also redirects replies from downloads, permission prompts and file
     * pickers that are already pending, because those listeners read the field late.
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        this.mPluginCallback = pluginCallback;
    }

    /**
     * 保存文件接口
     * @param filePathData, 文件参数对象
     */
    public void save(JSONObject filePathData) {
        // A missing key is reported as a missing parameter (10001). An explicit JSON null falls
        // through to the next check and is reported as a bad format (10002).
        if (filePathData == null || !filePathData.has("path")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
            }
            return;
        }
        if (filePathData.isNull("path")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]");
            }
            return;
        }
        // optString yields "" for absent keys, so the trim calls on url and data are safe even
        // when neither is supplied.
        String path = filePathData.optString("path");
        String url = filePathData.optString("url").trim();
        String data = filePathData.optString("data").trim();
        // overwrite defaults to false when absent or not a boolean; the flag is passed unchanged
        // to both the download and the Base64 save paths.
        boolean isReWrite = filePathData.optBoolean("overwrite");
        // Catches a present but empty path, e.g. {"path":""}, which passed the has/isNull checks
        // above.
        if (TextUtils.isEmpty(path)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]");
            }
            return;
        }
        // At least one source is required. When both url and data are given, url wins and data is
        // ignored.
        if (TextUtils.isEmpty(data) && TextUtils.isEmpty(url)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:url/data");
            }
            return;
        }
        FileUtiles fileutils = new FileUtiles();
        // Only one leading slash is removed, so "/docs/a.txt" becomes "docs/a.txt" and can then be
        // appended to a base directory that already ends in a separator.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // A plain substring test, so a name such as "a..b.txt" is rejected as well, not only a
        // real ".." segment.
        if (path.contains("..")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }
        String savepath;
        // useSandbox picks the AppConfig transfer directory as base; otherwise the file lands
        // under the shared external "download" folder, e.g. "docs/a.txt" becomes
        // "<external>/download/docs/a.txt".
        if (filePathData.optBoolean("useSandbox")) {
            savepath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + path;
        } else {
            savepath = Environment.getExternalStorageDirectory().toString() + "/download/" + path;
        }

        // URL branch: the result is reported through the download listener below rather than by a
        // direct reply here.
        if (!TextUtils.isEmpty(url)) {
            fileutils.setFileDownloadCallback(new IFileDownloadCallback() {
                // The finish hook sends nothing, so the script learns the outcome only from
                // progress events (last one flagged complete) or from onDownloadFail.
                @Override
                public void onDownloadFinish(boolean success, String fromUrl, String saveLocalPath) {

                }

                // Each progress report becomes a success reply carrying currentSize, totalSize and
                // complete, with both sizes sent as floats.
                @Override
                public void onDownloadProcess(int currentSize, int totalSize, boolean isFinish) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("currentSize", (float) currentSize);
                        obj.put("totalSize", (float) totalSize);
                        obj.put("complete", isFinish);
                        if (mPluginCallback != null) {
                            // The second argument is true while the download is still running and
                            // false on the last report, letting the script side keep receiving
                            // updates until completion.
                            mPluginCallback.sendSuccessInfoJavascript(obj, !isFinish);
                        }
                    } catch (JSONException e) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }

                // Passes the download layer's own error code and message straight through to the
                // script.
                @Override
                public void onDownloadFail(String code, String error) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, code, error);
                    }
                }
            });
            // The listener has to be registered before this call so no progress or failure report
            // is missed.
            fileutils.downloadFileFromServer(url, savepath, isReWrite);
        } else {
            // Base64 branch: the decode and write happen in this call, so the reply is sent right
            // away with success or code 10004.
            boolean result = fileutils.saveBase64File(savepath, data, isReWrite);
            if (mPluginCallback != null) {
                if (result) {
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                } else {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:文件保存失败");
                }
            }
        }
    }

    /**
     * 读文件接口
     * @param filePathData, 文件
     */
    public void load(JSONObject filePathData) {
        // load rejects only a null object here; a missing or non-string path is caught by the
        // empty check below.
        if (filePathData == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:参数不能为空");
            }
            return;
        }

        // optString returns "" for an absent key, so missing and empty paths both receive the same
        // 10002 reply.
        String path = filePathData.optString("path");
        if (TextUtils.isEmpty(path)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[path]不能为空");
            }
            return;
        }
        // Same substring test as in save, done before the leading slash is stripped; the order
        // does not change the outcome.
        if (path.contains("..")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }
        FileUtiles fileutils = new FileUtiles();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Reads from AppConfig.QII_LOCAL_PATH, a different base from either save target, and
        // returns the content Base64-encoded under "result".
        String data = fileutils.getFileWithBase64(AppConfig.QII_LOCAL_PATH + path);
        // Any empty result is reported as 10004, whether the file was unreadable or simply encoded
        // to an empty string.
        if (TextUtils.isEmpty(data)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
            }
            return;
        }
        if (mPluginCallback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("result", data);
                mPluginCallback.sendSuccessInfoJavascript(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 文件预览接口
     * @param param, 预览文件时传递的参数
     */
    public void preview(final JSONObject param) {
        // The helper receives the callback so it can report the failed url check itself; this
        // method just stops.
        if (!JsApiParamsCheckUtil.checkStringParams(param, mPluginCallback, "url")) {
            return;
        }
        String title = null;
        // title is used only when it is a non-blank string. Numbers, booleans and whitespace-only
        // text leave it null, so the previewer falls back to its own title.
        if (param.has("title") && !param.isNull("title")) {
            try {
                if (param.opt("title") instanceof String) {
                    title = param.optString("title").trim();
                    if (TextUtils.isEmpty(title)) {
                        title = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final FileUtiles fileutils = new FileUtiles();
        String url = param.optString("url").trim();
        // The ".." test applies to every form of url, including http links.
        if (url.contains("..")) {
            if (this.mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:路径中不能包含..");
            }
            return;
        }
        // Used by the online branch: once the remote file is fetched, the local copy is previewed
        // with the original parameters as JSON text.
        fileutils.setFileDownloadCallback(new IFileDownloadCallback() {
            @Override
            public void onDownloadFinish(boolean success, String fromUrl, String saveLocalPath) {
                fileutils.gotoPreviewLocal(success, saveLocalPath, param.toString());
            }

            @Override
            public void onDownloadProcess(int currentSize, int totalSize, boolean isFinish) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("currentSize", (float) currentSize);
                    obj.put("totalSize", (float) totalSize);
                    obj.put("complete", isFinish);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(obj, !isFinish);
                    }
                } catch (JSONException e) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadFail(String code, String error) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, code, error);
                }
            }
        });
        // Three forms are handled: http(s) links previewed online, absolute-style paths starting
        // with "/", and LightResource paths. Any other string matches no branch and gets no reply.
        if (url.startsWith("http")) {
            fileutils.previewFileOnline(url, title);
        } else if (url.startsWith("/")) {
            url = url.substring(1);
            String savepath = null;
            // Below API 29 the path is resolved in shared external storage; from 29 on it is
            // resolved in the app-specific external files directory, e.g. "/a.pdf" becomes "<app
            // files>/download/previewcache/a.pdf".
            if (Build.VERSION.SDK_INT < 29) {
                savepath = Environment.getExternalStorageDirectory().toString() + "/download/" + url;
            } else {
                File file = HybridCore.getInstance().getContext().getExternalFilesDir(null);
                savepath = file.toString() + "/download/previewcache/" + url;
            }
            fileutils.previewFileLocal(savepath, title, param.toString());
        } else {
            // light 路径预览
            if (LightResourcePathUtils.isLightResourcePath(url)) {
                // The LightResource path is mapped to its common storage location, and its
                // existence is checked before any copy is made.
                String gmuCommonPath = LightResourcePathUtils.lightResourceToGmuCommonPath(url);
                File tempFile = new File(gmuCommonPath);
                if (!tempFile.exists()) {
                    if (this.mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10003", "文件不存在!");
                    }
                    return;
                }
                // 把文件拷贝到 previewcache 目录下再预览
                File rootFile = new File(HybridCore.getInstance().getContext().getExternalFilesDir(null) + "/download/previewcache/");
                if (!rootFile.exists()) {
                    rootFile.mkdirs();
                }
                // The cache entry is named only after the source file name, so two sources with
                // the same name share one cache file and the later copy overwrites it.
                File cacheFile = new File(rootFile, tempFile.getName());
                try {
                    if (!cacheFile.exists()) {
                        cacheFile.createNewFile();
                    }
                    // 调用拷贝的方法，把 tempFile 内容拷贝到 cacheFile 中
                    InputStream in = null;
                    OutputStream out = null;
                    // FileOutputStream truncates an existing cache file, so stale content from an
                    // earlier preview with the same name is replaced. Both streams are closed in
                    // finally.
                    try {
                        in = new FileInputStream(tempFile);
                        out = new FileOutputStream(cacheFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The canonical path resolves relative parts and links before handing the file to
                // the previewer. An IOException here only prints a stack trace.
                try {
                    fileutils.previewFileLocal(cacheFile.getCanonicalPath(), title, param.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 创建downloadFile下载任务
     * @param param, 创建下载任务时传递的参数
     */
    public void downloadBuild(JSONObject param) {
        // Starts no transfer here; it only creates a task and returns its id for downloadFile and
        // downloadAbort.
        if (!JsApiParamsCheckUtil.checkStringParams(param, mPluginCallback, "url")) {
            return;
        }
        String url = param.optString("url").trim();
        JSONObject header = param.optJSONObject("header");
        // Default timeout passed to the task when the script gives none.
        int timeout = 3000;
        Object timeoutObj = param.opt("timeout");
        // Only an Integer value replaces the default; e.g. 5000 is used, while "5000" as a string
        // or 5000.5 as a double keeps 3000.
        if (timeoutObj instanceof Integer) {
            timeout = (int) param.opt("timeout");
        }
        // The task lives in the FileDownloadManager singleton and its key becomes the taskId the
        // script must pass back later.
        DownloadAsyncTask downloadAsyncTask = FileDownloadManager.getInstance().build(url);
        downloadAsyncTask.setTimout(timeout);
        // header is null when absent or not a JSON object; the task receives it as is.
        downloadAsyncTask.setHeader(header);

        JSONObject result = new JSONObject();
        try {
            result.put("taskId", downloadAsyncTask.getKey());
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other replies in this method, this failure call has no null guard on the
            // callback.
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 执行downloadFile下载任务
     * @param param, 下载文件时传递的参数
     */
    public void downloadFile(JSONObject param) {
        if (!JsApiParamsCheckUtil.checkStringParams(param, mPluginCallback, "taskId")) {
            return;
        }
        String taskId = param.optString("taskId").trim();
        // Events are told apart by "type": "header" and "progress" are sent with the extra flag
        // true, while "finish" is sent with the one-argument form.
        FileDownloadManager.getInstance().download(taskId, new IDownloadCallback() {
            @Override
            public void onHeaderReceived(String taskId, JSONObject header) {
                if (mPluginCallback != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "header");
                        result.put("taskId", taskId);
                        result.put("result", header);
                        mPluginCallback.sendSuccessInfoJavascript(result, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onProgressUpdate(String taskId, long totalBytesWritten, long totalBytesExpectedToWrite) {
                if (mPluginCallback != null) {
                    try {
                        JSONObject updateData = new JSONObject();
                        // Computes a percentage rounded half up by adding 0.5 before truncation,
                        // e.g. 333 of 1000 gives 33.8, sent as 33, and 335 of 1000 gives 34.0,
                        // sent as 34. With an expected size of 0, float division yields Infinity,
                        // which the cap turns into 100.
                        float progress = ((float)totalBytesWritten) * 1.0f / totalBytesExpectedToWrite * 100 + 0.5f;
                        if (progress > 100) {
                            progress = 100;
                        }
                        updateData.put("type", "progress");
                        updateData.put("taskId", taskId);
                        // progress is truncated to an int, while the raw byte counts are sent
                        // unchanged beside it.
                        updateData.put("progress", (int) progress);
                        updateData.put("totalBytesWritten", totalBytesWritten);
                        updateData.put("totalBytesExpectedToWrite", totalBytesExpectedToWrite);
                        mPluginCallback.sendSuccessInfoJavascript(updateData, true);
                    } catch (Exception e) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFinish(String taskId, int statusCode, int errorCode, String result, String tempFilePath) {
                if (mPluginCallback != null) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("type", "finish");
                        response.put("taskId", taskId);
                        // tempFilePath is left out of the reply when the download layer gives an
                        // empty value.
                        if (!TextUtils.isEmpty(tempFilePath)) {
                            response.put("tempFilePath", tempFilePath);
                        }
                        response.put("statusCode", statusCode);
                        response.put("errorCode", errorCode);
                        response.put("result", result);
                        // Finish is always sent as a success reply; statusCode, errorCode and
                        // result carry the outcome, so the script has to inspect them.
                        mPluginCallback.sendSuccessInfoJavascript(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 下载文件时，取消下载任务
     * @param param
     */
    public void downloadAbort(JSONObject param) {
        if (!JsApiParamsCheckUtil.checkStringParams(param, mPluginCallback, "taskId")) {
            return;
        }
        String taskId = param.optString("taskId").trim();
        // The success reply follows the abort call without checking any outcome, so an unknown
        // taskId is also answered with success.
        FileDownloadManager.getInstance().abort(taskId);
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }

    /**
     * 保存文件到本地文件系统
     * @param param
     */
    public void saveFile(JSONObject param) {
        if (!JsApiParamsCheckUtil.checkStringParams(param, mPluginCallback, "filePath")) {
            return;
        }
        // JSONUtil helpers read the options; destinationPath and isolationPath together decide
        // where the temp file ends up.
        String filePath = JSONUtil.optString(param, "filePath");
        String appId = JSONUtil.optString(param, "isolationPath");
        String destinationPath = JSONUtil.optString(param, "destinationPath");
        boolean needIntoPermanentPath = false;
        // Defaults to false: the temp file is simply moved. When true, it is copied locally and
        // also exported to public Downloads.
        boolean isSaveExtern = JSONUtil.optBoolean(param, "is_save_extern", false);
        String exteriorFileName = JSONUtil.optString(param, "fileName");
        // Only temp-form LightResource paths (checked with the "tmp_" marker) may be saved.
        boolean isValid = LightResourcePathUtils.isLightResourcePath(filePath, "tmp_");
        if (!isValid) {
            sendFailCallback("10002", "参数格式不正确:[filePath]格式不正确");
            return;
        }
        // Segment-based ".." check on every value later joined into directory paths: the source
        // path, the isolation id and the exported file name.
        if (hasParentSegment(filePath) || hasParentSegment(appId) || hasParentSegment(exteriorFileName)) {
            sendFailCallback("10002", "参数格式不正确:路径中不能包含..");
            return;
        }
        // The temp file is resolved under the "commonTempFile" location; custom is reassigned
        // below to the directory that must exist before writing.
        GmuLightResource sourceGmuLightResource = LightResourcePathUtils.getGmuLightResource(filePath,
                "tmp_");
        String custom = LightResourcePathUtils.lightResourceToGmuCustomPath(sourceGmuLightResource,
                "commonTempFile");
        File tempFile = new File(custom);
        if (!tempFile.exists()) {
            sendFailCallback("10003", "没有找到符合条件的数据:文件不存在");
            return;
        }
        String savedFilePath;
        if (!TextUtils.isEmpty(destinationPath)) {
            // Prefix of this mini-app's own LightResource paths, built from the isolation id with
            // empty remaining parts; only destinations starting with it are honoured.
            String mpPrefix = LightResourcePathUtils.generateGmuMiniAppLightResourcePath(appId, "", "", "");
            if (destinationPath.startsWith(mpPrefix)) {
                // A destination ending in "/" or "/." names a directory, not a file, and is
                // refused with 1301003.
                if (destinationPath.endsWith("/")) {
                    sendFailCallback(getFileErrorJson(1301003, "illegal operation on a directory"));
                    return;
                }
                if (destinationPath.endsWith("/.")) {
                    sendFailCallback(getFileErrorJson(1301003, "illegal operation on a directory"));
                    return;
                }
                // Parent-directory forms in the destination are refused with 1300013 before any
                // path mapping happens.
                if (destinationPath.endsWith("/..") || destinationPath.contains("/../")) {
                    sendFailCallback(getFileErrorJson(1300013, "Permission denied"));
                    return;
                }
                // Keeps everything up to and including the last slash as the target directory,
                // e.g. "<prefix>docs/a.txt" maps "<prefix>docs/" to a device path, and "a.txt"
                // becomes the name below.
                savedFilePath = LightResourcePathUtils.lightResourceToGmuCommonPath(destinationPath.substring(0,
                        destinationPath.lastIndexOf("/") + 1));
                // needIntoPermanentPath makes the name come from the destination rather than from
                // the source resource.
                custom = LightResourcePathUtils.getGmuMiniAppFilePath(appId);
                needIntoPermanentPath = true;
            } else {
                // A destination outside this mini-app's prefix is not used: the file goes into the
                // mini-app directory with its original name.
                custom = LightResourcePathUtils.getGmuMiniAppFilePath(appId);
                savedFilePath = custom;
            }
        } else {
            // With no destination the file goes to the mini-app directory when an isolation id is
            // given, otherwise to the common file directory.
            if (!TextUtils.isEmpty(appId)) {
                custom = LightResourcePathUtils.getGmuMiniAppFilePath(appId);
            } else {
                custom = LightResourcePathUtils.getGmuCommonFilePath();
            }
            savedFilePath = custom;
        }

        String name = null;
        // e.g. with no destination the source resource's own file name is kept; with
        // "<prefix>docs/a.txt" it becomes "a.txt".
        if (TextUtils.isEmpty(destinationPath) || !needIntoPermanentPath) {
            name = sourceGmuLightResource.getFileName();
        } else {
            name = destinationPath.substring(destinationPath.lastIndexOf("/") + 1);
        }

        File savedFile = new File(savedFilePath);
        File customFile = new File(custom);
        // Creating custom makes the existence check below pass whenever savedFilePath equals
        // custom; a mapped destination directory is not created here and must already exist.
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        // The target must be an existing directory; a missing path or a regular file yields
        // 1300002 with the destination in the message.
        if (!savedFile.exists() || savedFile.isFile()) {
            sendFailCallback(getFileErrorJson(1300002, "No such file or directory," + destinationPath));
            return;
        }
        File destFile = new File(savedFile, name);
        // An existing file of the same name is deleted first so the move or copy below replaces
        // it.
        if (destFile.exists()) {
            GmuUtils.deleteFile(destFile);
        }
        if (!isSaveExtern) {
            // Moves the temp file. renameTo returns false rather than throwing when the move is
            // not possible, e.g. across file systems, and that case is reported as 10004.
            boolean result = tempFile.renameTo(destFile);
            if (result) {
                // The reply gives the destination as a LightResource path, not as a device path.
                JSONObject response = new JSONObject();
                try {
                    // 返回 light 资源路径
                    response.put("savedFilePath", LightResourcePathUtils.gmuPathToLightResourcePath(destFile.getAbsolutePath()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendSuccessCallback(response);
            } else {
                sendFailCallback("10004", "API内部错误:");
            }
        } else {
            // The local copy is made before any permission prompt; the temp file is kept until the
            // outcome of both copies is known.
            boolean result = GmuUtils.copyFile(tempFile.getAbsolutePath(), destFile.getAbsolutePath(), true);
            // Below API 29 the public copy is written with plain File APIs after asking for write
            // permission; from 29 on it goes through MediaStore, which needs no such permission.
            if (Build.VERSION.SDK_INT < 29) {
                PermissionUtils.requestPermission(HybridCore.getInstance().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionCallback() {
                            @Override
                            public void onAllPermissionResult(boolean isSuccess) {
                                if (isSuccess) {
                                    // fileName is checked only after the permission is granted, at
                                    // which point the local copy has already been made.
                                    if (TextUtils.isEmpty(exteriorFileName)) {
                                        sendFailCallback("10001", "缺少必要的参数:[fileName]");
                                        return;
                                    }
                                    // Builds the public target, e.g. isolation id "abc" and
                                    // fileName "r/x.pdf" give
                                    // "<Downloads>/LightMiniappFile/abc/permanent/r/x.pdf";
                                    // without an id it goes under "LightCommonFile/".
                                    String externalPath =Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS
                                    ) + "/";
                                    if (!TextUtils.isEmpty(appId)) {
                                        externalPath += "LightMiniappFile/" + appId + "/permanent/";
                                    } else {
                                        externalPath += "LightCommonFile/";
                                    }
                                    externalPath += exteriorFileName;
                                    File exteriorFile = new File(externalPath);
                                    // Cutting at the last slash yields the parent directory of the
                                    // target, which is created when missing so the copy can open
                                    // the file.
                                    externalPath = externalPath.substring(0, externalPath.lastIndexOf("/"));
                                    File rootPath = new File(externalPath);
                                    if (!rootPath.exists()) {
                                        rootPath.mkdirs();
                                    }
                                    boolean externalSave = GmuUtils.copyFile(tempFile.getAbsolutePath(), exteriorFile.getAbsolutePath());
                                    // Success only when both copies worked. When only the local
                                    // copy worked, the temp file is still deleted but 10004 is
                                    // returned. When the local copy failed, the temp file is kept.
                                    if (result && externalSave) {
                                        // 两个文件都保存成功
                                        GmuUtils.deleteFile(tempFile);
                                        JSONObject response = new JSONObject();
                                        try {
                                            // 返回 light 资源路径
                                            response.put("savedFilePath", LightResourcePathUtils.gmuPathToLightResourcePath(destFile.getAbsolutePath()));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        sendSuccessCallback(response);
                                    } else if (result) {
                                        // 当前路径文件保存成功，外部路径保存失败
                                        GmuUtils.deleteFile(tempFile);
                                        sendFailCallback("10004", "API内部错误:");
                                    } else {
                                        // 当前路径文件保存失败
                                        sendFailCallback("10004", "API内部错误:");
                                    }
                                } else {
                                    // 未获取外部存储权限
                                    if (result) {
                                        // 当前路径文件保存成功，外部路径保存失败
                                        GmuUtils.deleteFile(tempFile);
                                    }
                                    // Permission refused: when the local copy succeeded the temp
                                    // file is removed, and the script receives 10004 with the
                                    // permission-denied message.
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:外部存储申请权限失败");
                                    }
                                }
                            }
                        });
            } else {
                // Relative folder under Downloads for the MediaStore entry, chosen the same way as
                // in the older-API branch.
                String folderPath = "";
                if (!TextUtils.isEmpty(appId)) {
                    folderPath = "LightMiniappFile/" + appId + "/permanent/";
                } else {
                    folderPath = "LightCommonFile/";
                }
                // Runs on the calling thread and returns only after the whole file has been
                // copied.
                boolean externalSave = copyFileToExternalDownload(HybridCore.getInstance().getContext(),
                        tempFile, exteriorFileName, folderPath);
                if (externalSave && result) {
                    // 两个文件都保存成功
                    GmuUtils.deleteFile(tempFile);
                    JSONObject response = new JSONObject();
                    try {
                        // 返回 light 资源路径
                        response.put("savedFilePath", LightResourcePathUtils.gmuPathToLightResourcePath(destFile.getAbsolutePath()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendSuccessCallback(response);
                } else if (result) {
                    // 当前路径文件保存成功，外部路径保存失败
                    GmuUtils.deleteFile(tempFile);
                    sendFailCallback("10004", "API内部错误:");
                } else {
                    // 当前路径文件保存失败
                    sendFailCallback("10004", "API内部错误:");
                }
            }
        }
    }

    /**
     * 文件拷贝到外部存储路径
     * @param context   上下文
     * @param sourceFile    需要拷贝的文件
     * @param newFileName   拷贝到外部存储路径的文件名
     * @param folderPath    需要拷贝到的文件夹路径
     * @return 拷贝结果
     */
    private boolean copyFileToExternalDownload(Context context, File sourceFile, String newFileName, String folderPath){
        // DISPLAY_NAME and RELATIVE_PATH place the new entry at
        // Downloads/<folderPath>/<newFileName>. RELATIVE_PATH and MediaStore.Downloads require API
        // 29, which the caller ensures.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + folderPath);

        // The insert creates the MediaStore row first; its content stream is then opened and
        // filled with the source bytes.
        Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[1024];
            int bytesRead;
            inputStream = new FileInputStream(sourceFile);
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // true only after every byte has been written; any IOException leads to false once
            // both streams are closed in finally.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 获取 file 模块码值表
     * @param errCode   错误码
     * @param errMsg    错误提示
     * @return
     */
    private JSONObject getFileErrorJson(int errCode, String errMsg) {
        // Builds the {errCode, errMsg} object consumed by the JSONObject overload of
        // sendFailCallback.
        JSONObject errDes = new JSONObject();
        try {
            errDes.put("errCode", errCode);
            errDes.put("errMsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errDes;
    }

    /**
     * 删除已保存的文件
     * @param param 入参
     */
    public void removeSavedFile(JSONObject param) {
        // Checks run in order: missing key or JSON null give 10001, non-string gives 10002, then
        // blank content gives 10002.
        if (param == null || !param.has("filePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePathObj = param.opt("filePath");
        if (filePathObj == null || filePathObj == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        if (!(filePathObj instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]");
            }
            return;
        }
        String filePath = param.optString("filePath").trim();
        // After trimming, an empty string and the literal text "null" in any letter case are both
        // treated as no path.
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // Any LightResource path is accepted here; no temp marker is required.
        boolean isCorrectFormat = LightResourcePathUtils.isLightResourcePath(filePath);
        if (!isCorrectFormat) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        String appId = param.optString("isolationPath");
        // Both the path and the isolation id go into the device path, so both get the segment
        // check.
        if (hasParentSegment(filePath) || hasParentSegment(appId)) {
            sendFailCallback("10002", "参数格式不正确:路径中不能包含..");
            return;
        }
        String gmuCommonPath;
        // Without an isolation id the path is resolved against the common file directory,
        // otherwise against that mini-app's file directory.
        if (TextUtils.isEmpty(appId)) {
            gmuCommonPath = LightResourcePathUtils.lightResourceToGmuCommonPath(filePath);
        } else {
            gmuCommonPath = LightResourcePathUtils.lightResourceToGmuMiniAppFilePath(filePath, appId);
        }
        File file = new File(gmuCommonPath);
        // On success an empty JSON object is sent. When delete returns false, removal is deferred
        // to process exit through deleteOnExit.
        if (file.exists()) {
            boolean result = file.delete();
            if (!result) {
                file.deleteOnExit();
            } else if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:文件不存在或已删除");
            }
        }
    }

    /**
     * 获取文件信息
     * @param param 入参
     */
    public void getFileInfo(JSONObject param) {
        if (param == null || !param.has("filePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePathObj = param.opt("filePath");
        if (filePathObj == null || filePathObj == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        if (!(filePathObj instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]");
            }
            return;
        }
        String filePath = param.optString("filePath").trim();
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // File info applies only to temp files: the path must carry the "tmp_" marker and is
        // looked up under "commonTempFile".
        boolean isCorrectFormat = LightResourcePathUtils.isLightResourcePath(filePath, "tmp_");
        if (!isCorrectFormat) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        if (hasParentSegment(filePath)) {
            sendFailCallback("10002", "参数格式不正确:路径中不能包含..");
            return;
        }
        String gmuCommonTempPath = LightResourcePathUtils.lightResourceToGmuCustomPath(filePath,
                "commonTempFile");
        File file = new File(gmuCommonTempPath);
        // Directories and missing entries both get the not-found reply; only a regular file is
        // measured.
        if (!(file.exists() && file.isFile())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:该文件不存在！");
            }
            return;
        }
        if (mPluginCallback != null) {
            JSONObject result = new JSONObject();
            try {
                // size is the length in bytes as reported by File.length.
                long fileSize = file.length();
                result.put("size", fileSize);
                mPluginCallback.sendSuccessInfoJavascript(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取已保存的文件信息
     * @param param 入参
     */
    public void getSavedFileInfo(JSONObject param) {
        if (param == null || !param.has("filePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePathObj = param.opt("filePath");
        if (filePathObj == null || filePathObj == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[filePath]");
            }
            return;
        }
        if (!(filePathObj instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]");
            }
            return;
        }
        String filePath = param.optString("filePath").trim();
        if (TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // Saved files accept any LightResource path and are resolved against the common file
        // directory, unlike getFileInfo.
        boolean isCorrectFormat = LightResourcePathUtils.isLightResourcePath(filePath);
        if (!isCorrectFormat) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        if (hasParentSegment(filePath)) {
            sendFailCallback("10002", "参数格式不正确:路径中不能包含..");
            return;
        }
        String gmuCommonPath = LightResourcePathUtils.lightResourceToGmuCommonPath(filePath);
        File file = new File(gmuCommonPath);
        // Same rule as getFileInfo: only an existing regular file counts.
        if (!(file.exists() && file.isFile())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:该文件不存在！");
            }
            return;
        }
        if (mPluginCallback != null) {
            JSONObject result = new JSONObject();
            try {
                long fileSize = file.length();
                result.put("size", fileSize);
                mPluginCallback.sendSuccessInfoJavascript(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取已保存的文件列表
     * @param param 入参
     */
    public void getSavedFileList(JSONObject param) {
        // optString yields "" when isolationPath is absent, which selects the common file
        // directory below.
        String appId = param.optString("isolationPath");
        if (hasParentSegment(appId)) {
            sendFailCallback("10002", "参数格式不正确:路径中不能包含..");
            return;
        }
        String path;
        if (TextUtils.isEmpty(appId)) {
            path = LightResourcePathUtils.getGmuCommonFilePath();
        } else {
            path = LightResourcePathUtils.getGmuMiniAppFilePath(appId);
        }
        File rootFile = new File(path);
        JSONArray result = new JSONArray();
        // A missing directory produces an empty fileList, still sent as a success reply.
        if (rootFile.exists() && rootFile.isDirectory()) { // 目录文件
            try {
                File[] fileList = rootFile.listFiles();
                // Only the direct children that are regular files are listed; subdirectories are
                // neither listed nor searched.
                for(int i=0;i<fileList.length;i++){
                    File file=fileList[i];
                    String filename = file.getName();
                    if(file.isFile()){
                        //如果当前项为子文件
                        long fileSize = file.length();
                        JSONObject obj = new JSONObject();
                        obj.put("size", fileSize);
                        //包含后缀
                        if (TextUtils.isEmpty(appId)) {
                            obj.put("path", "LightResource://" + filename);
                        } else {
                            obj.put("path", "LightResource://mp_" + appId + "/" + filename);
                        }
                        //文件最后修改时间毫秒
                        obj.put("createTime", file.lastModified());
                        result.put(obj);
                    }
                }
            } catch (Exception e) {
                // An exception part-way through the listing keeps the entries already added; it is
                // only logged, and the partial list is still sent.
                LogUtils.e("HSLight", e.getMessage());
            }
        }
        JSONObject arg = new JSONObject();
        try {
            arg.put("fileList", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(arg);
        }
    }

    /**
     * 选择文件
     * @param param
     */
    public void chooseFile(JSONObject param) {
        // Above API 29 the system picker in FileChooseActivity returns a content URI. At 29 and
        // below FileSelectorActivity returns a plain path after the storage permission check.
        if (Build.VERSION.SDK_INT > 29) {
            FileChooseActivity.chooseFile(HybridCore.getInstance().getCurrentActivity(), new FileChooseActivity.OnFileChooseListener() {
                @Override
                public void onFileChoose(int resultCode, FileChooseActivity.FileChooseItem fileChooseItem) {
                    // resultCode 0 means a file was chosen, 11 is answered with the user-cancelled
                    // message, and any other value with the path-failure message.
                    if (resultCode == 0) {
                        String filename = fileChooseItem.getFileName();
                        String suffix = "";
                        // The suffix starts at the last dot only when that dot is not the first
                        // character, e.g. "report.v2.pdf" gives ".pdf" and ".bashrc" gives "".
                        if (!TextUtils.isEmpty(filename) && filename.lastIndexOf(".") > 0) {
                            suffix = filename.substring(filename.lastIndexOf("."));
                        }
                        // 生成 light 资源路径
                        GmuLightResource gmuLightResource = LightResourcePathUtils.generateGmuLightResource("",
                                fileChooseItem.getFileName(), suffix);
                        // The copy target is the common file path of a newly generated resource
                        // built from the chosen name and suffix; the common directory is created
                        // when missing.
                        String gmuCommonFilePath = LightResourcePathUtils.getGmuCommonFilePath();
                        File rootFile = new File(gmuCommonFilePath);
                        if (!rootFile.exists()) {
                            rootFile.mkdirs();
                        }
                        String gmuCommonPath = LightResourcePathUtils.lightResourceToGmuCommonPath(gmuLightResource);
                        File outFile = new File(gmuCommonPath);
                        //如果文件不存在，则创建新的文件
                        if (!outFile.exists()) {
                            try {
                                //创建文件
                                outFile.createNewFile();
                            } catch (IOException e) {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:路径获取失败");
                                }
                                return;
                            }
                        }
                        // 保存文件到公共目录
                        try {
                            // The chosen file is read through the content resolver from the URI,
                            // since on this API level only a URI, not a path, is returned.
                            InputStream fis = HybridCore.getInstance().getCurrentActivity().getContentResolver().openInputStream(fileChooseItem.getFileUri());
                            FileOutputStream out = new FileOutputStream(outFile);
                            //创建缓存数组[1024]字节
                            byte[] buf = new byte[1024];
                            int len = 0;
                            // 循环从输入流读取 buffer字节
                            while (-1 != (len = fis.read(buf))) {
                                //将读取的输入流写入到输出流
                                out.write(buf,0,len);
                            }
                            //关闭输入流
                            fis.close();
                            //将缓存数据写入文件
                            out.flush();
                            //关闭输出流
                            out.close();
                            if (mPluginCallback != null) {
                                JSONObject result = new JSONObject();
                                result.put("originalFileName", filename);
                                // The reply pairs the original display name with the generated
                                // LightResource path the script uses from then on.
                                result.put("filePath", gmuLightResource.getSourcePath());
                                mPluginCallback.sendSuccessInfoJavascript(result);
                            }
                        } catch (Exception e) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:路径获取失败");
                            }
                        }
                    } else if (resultCode == 11) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:用户取消选择");
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:路径获取失败");
                        }
                    }

                }
            });
        } else {
            // isolationPath is passed to the selector only on this older-API branch.
            final String appId = param.optString("isolationPath");
            final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            int checkCode = PackageManager.PERMISSION_GRANTED;
            // Runtime permissions exist from API 23; below that the permission counts as granted.
            if (Build.VERSION.SDK_INT >= 23) {
                // 检查权限
                checkCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkCode != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermission(activity, new PermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        new PermissionCallback() {
                            @Override
                            public void onAllPermissionResult(boolean isSuccess) {
                                if (isSuccess) {
                                    // Results can be relayed only by a PageBaseActivity, so the
                                    // listener is registered on it before the selector is started;
                                    // any other activity type produces no reply.
                                    if (activity instanceof PageBaseActivity) {
                                        ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                                            @Override
                                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                handleOnActivityResult(requestCode, resultCode, data);
                                            }
                                        });
                                        Intent intent = new Intent(activity, FileSelectorActivity.class);
                                        intent.putExtra("isolationPath", appId);
                                        activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
                                    }
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                                    }
                                }
                            }
                        });
            } else {
                if (activity instanceof PageBaseActivity) {
                    ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            handleOnActivityResult(requestCode, resultCode, data);
                        }
                    });
                    Intent intent = new Intent(activity, FileSelectorActivity.class);
                    intent.putExtra("isolationPath", appId);
                    activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
                }
            }
        }
    }

    /**
     * Copies the file picked in FileSelectorActivity into the common file directory and answers
     * the chooseFile call.
     */
    private void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FILE && resultCode == RESULT_SELECT_FILE) {
            try {
                // A missing "filePath" extra leaves file null; opening the stream on a null path
                // then throws, and the catch below reports 10004.
                String filePath = data.getStringExtra("filePath");
                File file = null;
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }
                // 生成 light 资源路径
                GmuLightResource gmuLightResource = LightResourcePathUtils.generateGmuLightResource("",
                        filePath, LightResourcePathUtils.getFileExtension(filePath));
                // The resource is generated from the full picked path and its extension, and its
                // common path receives the copy; the directory is created when missing.
                String gmuCommonFilePath = LightResourcePathUtils.getGmuCommonFilePath();
                File rootFile = new File(gmuCommonFilePath);
                if (!rootFile.exists()) {
                    rootFile.mkdirs();
                }
                String gmuCommonPath = LightResourcePathUtils.lightResourceToGmuCommonPath(gmuLightResource);
                File outFile = new File(gmuCommonPath);
                //如果文件不存在，则创建新的文件
                if (!outFile.exists()) {
                    //创建文件
                    outFile.createNewFile();
                }
                // 保存文件到公共目录
                FileInputStream fis = new FileInputStream(filePath);
                FileOutputStream out = new FileOutputStream(outFile);
                //创建缓存数组[1024]字节
                byte[] buf = new byte[1024];
                int len = 0;
                // 循环从输入流读取 buffer字节
                while (-1 != (len = fis.read(buf))) {
                    //将读取的输入流写入到输出流
                    out.write(buf,0,len);
                }
                //关闭输入流
                fis.close();
                //将缓存数据写入文件
                out.flush();
                //关闭输出流
                out.close();
                if (mPluginCallback != null) {
                    JSONObject result = new JSONObject();
                    // originalFileName is sent only when a path was returned; filePath is the
                    // generated LightResource path.
                    if (file != null) {
                        result.put("originalFileName", file.getName());
                    }
                    result.put("filePath", gmuLightResource.getSourcePath());
                    mPluginCallback.sendSuccessInfoJavascript(result);
                }
            } catch (Exception e) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:路径获取失败");
                }
            }
        }
    }

    /**
     * 打开文件阅读器
     * @param param
     */
    public void reader(JSONObject param) {
        String fileUrl = null;
        File file = null;
        // A missing url is answered with an empty JSON object as data rather than null.
        if (param == null || !param.has("url")) {
            if (mPluginCallback != null) {
                JSONObject arg = new JSONObject();
                mPluginCallback.sendFailInfoJavascript(arg, "10001", "缺少必要的参数:[url]参数不能为空");
            }
            return;
        }
        // The url must be a JSON string; numbers and objects are refused before any trimming.
        boolean isCorrectFormat = param.opt("url") instanceof String;
        if (!isCorrectFormat) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]");
            }
            return;
        }
        fileUrl = param.optString("url").trim();
        if (TextUtils.isEmpty(fileUrl)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]");
            }
            return;
        } else {
            //判断默认支持 HTTP 和 Light 路径
            if (!(fileUrl.startsWith("http") || fileUrl.startsWith("LightResource"))) {
                if (mPluginCallback != null) {
                    JSONObject arg = new JSONObject();
                    mPluginCallback.sendFailInfoJavascript(arg, "10002", "参数格式不正确:不支持的URL");
                }
                return;
            }
            if (fileUrl.startsWith("LightResource")) {
                if (hasParentSegment(fileUrl)) {
                    sendFailCallback("10002", "参数格式不正确:路径中不能包含..");
                    return;
                }
                // Temp resource paths resolve through the temp-file mapping and all other
                // LightResource paths through the common-file mapping; the file must exist in
                // either case.
                if (fileUrl.startsWith("LightResource://tmp_")) { // 小程序临时文件路径
                    String gmuCommonTempPath = GmuUtils.getCommonTempFilePath(fileUrl);
                    file = new File(gmuCommonTempPath);
                } else {// 小程序长期文件路径
                    String gmuCommonPath = GmuUtils.getCommonFilePath(fileUrl);
                    file = new File(gmuCommonPath);
                }
                if (!file.exists()) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败:文件不存在");
                    }
                    return;
                }
            }
        }
        // 封装参数传递给gmu容器
        JSONObject gmuOpenParam = new JSONObject();
        JSONObject gmuExternParam = new JSONObject();

        // The current callback is stored with HSJSCallbackManager under "pdfPreview", so the
        // opened file module can reply to the script later.
        HSJSCallbackManager.getInstance().storeJSCallback("pdfPreview", "pdfPreview", null, this.mPluginCallback);

        // A title is taken only when the value is a string; it goes both into the module
        // parameters and into the screen title extras.
        String title = null;
        // header 信息
        if (param.has("title")) {
            try {
                if (param.get("title") instanceof String) {
                    title = param.optString("title");
                    gmuExternParam.put("title", param.optString("title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        try {
            if (param != null && param.has("showShareButton")) {
                gmuOpenParam.put("showShareButton", param.get("showShareButton"));
            }
            // Local resources are passed as device paths; http links are passed as the trimmed
            // url.
            gmuOpenParam.put("filePath", file != null ? file.getPath() : fileUrl);

            if (param != null && param.has("forceRead") && param.opt("forceRead") instanceof Boolean) {
                gmuExternParam.put("forceRead", param.optBoolean("forceRead"));
            }
            if (param != null && param.has("countDownTime")) {
                // optInt returns 0 for non-numeric values; values above 3600 are capped, e.g. 5000
                // becomes 3600, while smaller values pass unchanged.
                int readTime = param.optInt("countDownTime");
                if (readTime > 3600) {
                    gmuExternParam.put("countDownTime", 3600);
                } else {
                    gmuExternParam.put("countDownTime", readTime);
                }
            }
            if (param != null && param.has("confirmBgImage")) {
                gmuExternParam.put("confirmBgImage", param.optString("confirmBgImage"));
            }
            if (param != null && param.has("canGoBack")) {
                // canGoBack falls back to true when the supplied value is not a boolean.
                gmuExternParam.put("canGoBack", param.optBoolean("canGoBack", true));
            }
            gmuOpenParam.put("param", gmuExternParam);
            // 需要将 title 传递进去。
            Bundle extras = new Bundle();
            // Without a title, a url ending in "pdf" (any case) provides one: its last segment
            // without the extension, URL-decoded, e.g. ".../my%20doc.pdf" gives "my doc".
            if (title == null) {
                if (fileUrl.toLowerCase().endsWith("pdf")) {
                    String pdfName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    pdfName = pdfName.lastIndexOf(".") >= 0 ? pdfName.substring(0,pdfName.lastIndexOf(".")) : pdfName;
                    try {
                        pdfName = URLDecoder.decode(pdfName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    extras.putString("bundle_key_gmu_title", pdfName);
                }
            } else {
                extras.putString("bundle_key_gmu_title", title);
            }
            FragmentActivity context = HybridCore.getInstance().getPageManager().getCurrentActivity();
            GmuManager.getInstance().openGmu(context, "gmu://file", gmuOpenParam, extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取本地文件内容
     * @param param
     */
    public void readFile(JSONObject param) {
        // 模块支持所有类型的文件读取
        if (!JsApiParamsCheckUtil.checkStringParams(param, mPluginCallback, "filePath")) {
            return;
        }
        String filePath = JSONUtil.optString(param, "filePath");
        // Any LightResource path is accepted; the temp-file test below decides which base
        // directory to use.
        boolean isCorrectFormat = LightResourcePathUtils.isLightResourcePath(filePath);
        if (!isCorrectFormat) {
            sendFailCallback("10002", "参数格式不正确:[filePath]格式不正确");
            return;
        }
        if (hasParentSegment(filePath)) {
            sendFailCallback("10002", "参数格式不正确:路径中不能包含..");
            return;
        }
        // position defaults to 0; length defaults to -1, meaning read up to the end of the file,
        // subject to the size cap below.
        long offset = JSONUtil.optLong(param, "position", 0l);
        long length = JSONUtil.optLong(param, "length", -1l);
        String gmuCommonTempPath;
        if (LightResourcePathUtils.isLightResourceTempFilePath(filePath)) {
            gmuCommonTempPath = LightResourcePathUtils.lightResourceToGmuCommonTempPath(filePath);
        } else {
            gmuCommonTempPath = LightResourcePathUtils.lightResourceToGmuCommonPath(filePath);
        }
        File file = new File(gmuCommonTempPath);
        if (!file.exists()) {
            sendFailCallback(getFileErrorJson(1300002, "no such file or directory, open:" + filePath));
            return;
        }
        if (file.isDirectory()) {
            sendFailCallback(getFileErrorJson(1300001, "operation not permitted"));
            return;
        }
        long fileSize = file.length();
        // An offset at or past the end is out of range, so an empty file always fails here.
        if (offset >= fileSize) {
            sendFailCallback(getFileErrorJson(1301009, "the value of position is out of range"));
            return;
        }
        // No more than 100 KiB (102400 bytes) is returned per call.
        int maxReadLength = 100 * 1024;
        long realReadLength = -1;
        // e.g. a 300000-byte file with position 1000 and no length gives 299000, capped to 102400.
        // With length 2000 on a 1000-byte file at position 100, 2100 exceeds the size and 1301006
        // is returned.
        if (length <= 0) {
            realReadLength = fileSize - offset;
        } else {
            realReadLength = length;
        }
        realReadLength = Math.min(realReadLength, maxReadLength);
        if (offset + realReadLength > fileSize) {
            sendFailCallback(getFileErrorJson(1301006, "the length of position is out of range"));
            return;
        }
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                bufferedInputStream.skip(offset);
                // realReadLength is already capped at this point, so the buffer is exactly the
                // number of bytes wanted.
                byte[] buf = new byte[realReadLength > maxReadLength ? maxReadLength : (int)realReadLength];
                int buffer = 0;
                // The loop appends chunks until realReadLength bytes are collected. When a read
                // crosses that limit only the remainder is written, e.g. limit 1500 with 1500
                // collected writes 0 more bytes and stops.
                int len = 0;
                // 循环从输入流读取 buffer字节
                while (-1 != (len = bufferedInputStream.read(buf, 0, buf.length))) {
                    // 将读取的输入流写入到输出流
                    if (buffer + len > realReadLength) {
                        byteArrayOutputStream.write(buf, 0,(int) (realReadLength - buffer));
                        break;
                    }
                    byteArrayOutputStream.write(buf, 0, len);
                    buffer = byteArrayOutputStream.size();
                }
                byte[] dataByte = byteArrayOutputStream.toByteArray();
                // NO_WRAP keeps the Base64 text on one line, so the data field contains no line
                // breaks.
                String dataStr = Base64.encodeToString(dataByte, Base64.NO_WRAP);
                JSONObject response = new JSONObject();
                try {
                    response.put("data", dataStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendSuccessCallback(response);
            } catch (IOException e) {
                e.printStackTrace();
                sendFailCallback("10004", "API内部错误:");
            } finally {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a whole ".." segment between "/" or "\" separators, e.g. "a/../b" and
     * "a\..\b" give true while "a..b" gives false; null gives false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The numeric errCode is turned into text by optString, e.g. 1300002 becomes "1300002", and is
     * sent through the overload that takes no data object.
     */
    private void sendFailCallback(JSONObject errMsg) {
        if (mPluginCallback != null) {
            mPluginCallback.sendFailInfoJavascript(errMsg.optString("errCode"), errMsg.optString("errMsg"));
        }
    }

    /**
     * Sends a failure with null data; used wherever no extra details are returned.
     */
    private void sendFailCallback(String errCode, String errMsg) {
        if (mPluginCallback != null) {
            mPluginCallback.sendFailInfoJavascript(null, errCode, errMsg);
        }
    }
    /**
     * Sends a success reply with the given object, which may be an empty JSON object.
     */
    private void sendSuccessCallback(JSONObject data) {
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(data);
        }
    }
}
