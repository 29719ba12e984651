package com.wellebex.filegmu.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.wellebex.filegmu.IFileDownloadCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.gmubase.utils.permission.PermissionBean;
import com.wellebex.gmubase.utils.permission.PermissionCallback;
import com.wellebex.gmubase.utils.permission.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Objects;

import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class FileUtiles {

    /**
     * Receiver of progress, finish and fail events; every call site checks it for null, so with no
     * callback set, operations run without reporting anything.
     */
    private IFileDownloadCallback callback;
    /**
     * Set by previewFileOnline and previewFileLocal and read again by the Handler when
     * gotoPreviewLocal triggers a preview, so the most recently set title is the one used.
     */
    private String mFileTitle = null;

    public void setFileDownloadCallback(IFileDownloadCallback callback) {
        this.callback = callback;
    }


    //保存base64文件
    public boolean saveBase64File(String filename, String base64, boolean cover) {
        // Returns false for an empty name or content; returns true both when the file is written
        // and when an existing file is kept because cover is false.
        if (TextUtils.isEmpty(filename))
            return false;
        if (TextUtils.isEmpty(base64))
            return false;
        try {
            File file = new File(filename);
            if (file.exists()) {
                if (cover)
                    file.delete();
                else
                    return true;
            }
            // Any decoding or write failure is caught below and turns into a false result.
            Base64Utils.decodeToFile(filename, base64);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //获取指定文件的base64
    public String getFileWithBase64(String filePath) {
        String base64 = null;
        try {
            // Any encoding failure, such as an unreadable path, yields null instead of throwing.
            base64 = Base64Utils.encodeFile(filePath);
        } catch (Exception es) {
            base64 = null;
        }
        return base64;
    }


    public void previewFileOnline(final String url, final String mFileTitle) {
        if (TextUtils.isEmpty(url))
            return;
        this.mFileTitle = mFileTitle;
        // Resolving the name opens a network connection, so it runs in doInBackground;
        // onPostExecute then starts the download once the name is known.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String reallyFileName = getReallyFileName(url);
                return reallyFileName;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // getReallyFileName returns null only for an empty url, but it can return "" when
                // no name is found, and then no download starts.
                if (o != null && !TextUtils.isEmpty((String) o)) {
                    // Below Android 10 (Q) the cache sits in shared external storage, which needs
                    // the write permission checked in downloadFileFromServer; from Q on the
                    // app-specific external files dir is used. With previewFileName "report.pdf"
                    // the target becomes ".../download/previewcache/report.pdf".
                    String path = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            ? Environment.getExternalStorageDirectory().toString() + "/download/previewcache/" + previewFileName
                            : HybridCore.getInstance().getContext().getExternalFilesDir(null).toString() + "/download/previewcache/" + previewFileName;
                    // cover is true, so an earlier cached copy at the same path is replaced.
                    downloadFileFromServer(url, path, true);
                }
            }
        };
        asyncTask.execute();

    }


    public void previewFileLocal(String filePath, String mFileTitle, String previewParam) {
        if (TextUtils.isEmpty(filePath))
            return;
        File tempFile = new File(filePath);
        // A missing file is reported with code 10003 and no preview is opened.
        if (!tempFile.exists()) {
            if (callback != null) {
                callback.onDownloadFail("10003", "文件不存在!");
            }
            return;
        }
        try {
            // The suffix check runs on the lowercased path, so "A.PDF" matches; the suffixes carry
            // no dot, so any path ending in these letters takes this branch.
            if (filePath.toLowerCase().endsWith("doc") || filePath.toLowerCase().endsWith("docx")
                    || filePath.toLowerCase().endsWith("xls") || filePath.toLowerCase().endsWith("xlsx")
                    || filePath.toLowerCase().endsWith("pdf") || filePath.toLowerCase().endsWith("txt") || filePath.toLowerCase().endsWith("ppt") || filePath.toLowerCase().endsWith("pptx")) {
                this.mFileTitle = mFileTitle;
                JSONObject json = new JSONObject();
                json.put("filePath", filePath);
                // A file under the previewcache folder is flagged so the preview page can treat it
                // as a downloaded preview copy.
                if (filePath.contains("/previewcache/"))
                    json.put("isPreview", true);
                json.put("previewParam", previewParam);
                // 构建Bundle
                Bundle bundle = new Bundle();
                // Without a title, the name after the last slash minus its extension is used, e.g.
                // "/sdcard/a/report.pdf" gives "report"; a name with no dot makes substring throw,
                // which the catch below logs.
                if (this.mFileTitle == null) {
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    bundle.putString("bundle_key_gmu_title", fileName.substring(0, fileName.lastIndexOf(".")));
                } else {
                    bundle.putString("bundle_key_gmu_title", this.mFileTitle);
                }

                FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                // 打开Gmu页面
                GmuManager.getInstance().openGmu(activity, "gmu://file", json, bundle);
            } else {
                // Types not listed above are handed to any installed app that can view them.
                Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                if (activity != null) {
                    String extension = FileTool.getExtensionName(filePath);
                    String type = "*/*";
                    if (!TextUtils.isEmpty(extension)) {
                        for (int i = 0; i < FileTool.MIME_MAPTABLE.length; i++) {
                            if (extension.equals(FileTool.MIME_MAPTABLE[i][0])) {
                                type = FileTool.MIME_MAPTABLE[i][1];
                            }
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority must match a FileProvider declared for this package with the
                    // ".filegmu.provider" suffix, otherwise getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".filegmu.provider", tempFile);
                    intent.setDataAndType(uri, type);
                    // Grants the receiving app temporary read access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }
            }
            // Reports completion with the file size as both done and total; sizes above
            // Integer.MAX_VALUE bytes wrap when cast to int.
            if (callback != null)
                callback.onDownloadProcess((int) tempFile.length(), (int) tempFile.length(), true);
        } catch (Exception e) {
            // Exceptions here, such as a JSON error or no app to handle the intent, are only
            // logged and the callback receives no fail event.
            e.printStackTrace();
        }
    }

    /**
     * 从服务器端下载文件，localpath为存放路径，最终包含文件名
     */
    public void downloadFileFromServer(String fileUrl, String localpath, boolean cover) {
        // An existing target is deleted when cover is true; otherwise code 10004 is reported and
        // nothing is downloaded.
        File file = new File(localpath);
        if (file.exists()) {
            if (cover) {
                file.delete();
            } else {
                if (callback != null)
                    callback.onDownloadFail("10004", "文件已存在!");
                return;
            }
        }

        // onPostExecute does nothing with the result; all outcomes reach the caller only through
        // the callback.
        AsyncTask<Objects, Integer, DownloadResult> asyncTask = new AsyncTask<Objects, Integer, DownloadResult>() {

            @Override
            protected DownloadResult doInBackground(Objects[] objects) {
                // From Android 10 on, no storage permission is requested before downloading.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    downloadFile(fileUrl, localpath);
                    return null;
                } else {
                    // 本地读写权限的判断
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    // Below Android 6 (M) permissions are granted at install time, so 0
                    // (PERMISSION_GRANTED) is assumed.
                    int permissionCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) : 0;
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        PermissionBean permission = new PermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // When the permission is granted later, the download continues on a new
                        // HSThreadPool rather than inside this task; a refusal reports 10005, then
                        // a failed finish.
                        PermissionUtils.requestPermission(activity, permission, new PermissionCallback() {
                            @Override
                            public void onAllPermissionResult(boolean permissionResult) {
                                if (permissionResult) {
                                    // 获得权限下载文件
                                    HSThreadPool hsThreadPool = new HSThreadPool();
                                    hsThreadPool.execute(new Runnable() {
                                        public void run() {
                                            downloadFile(fileUrl, localpath);
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onDownloadFail("10005", "未获取读写权限！");
                                        callback.onDownloadFinish(false, "未获得读写权限!", null);
                                        // The settings dialog appears only below Android 11 (R),
                                        // only while an activity is current, and only when a
                                        // callback is set.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                                                && HybridCore.getInstance().getPageManager().getCurrentActivity() != null) {
                                            showWaringDialog();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // 获得权限下载文件
                        downloadFile(fileUrl, localpath);
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(DownloadResult aBoolean) {
                super.onPostExecute(aBoolean);
            }
        };
        asyncTask.execute();
    }

    /**
     * Declared as the AsyncTask result type; doInBackground always returns null.
     */
    public class DownloadResult {
        boolean result;
        String info;
        String path;
    }

    /**
     * Blocking network and file I/O, so callers run it off the main thread; all results go to the
     * callback.
     */
    public void downloadFile(String fileUrl, String localpath) {
        try {
            URLWrapper urlWrapper = new URLWrapper(fileUrl);
            HttpURLConnection connection = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null);
            InputStream is = connection.getInputStream();
            // Creates the parent directory of localpath; a path without '/' makes substring throw,
            // which ends up reported as code 10004.
            String dir = localpath.substring(0, localpath.lastIndexOf('/'));
            File file = new File(dir);
            if (!file.exists())
                file.mkdirs();
            OutputStream os = new FileOutputStream(localpath);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024 * 64];
            int count = 0;
            int total = 0;
            int length = 0;
            // Without a Content-Length header the total is reported as 0, so callers cannot
            // compute a percentage.
            if (TextUtils.isEmpty(connection.getHeaderField("Content-Length")))
                length = 0;
            else
                length = connection.getContentLength();

            long pretime = System.currentTimeMillis();
            while ((count = bis.read(buffer)) != -1) {
                os.write(buffer, 0, count);
                total += count;
                long curtime = System.currentTimeMillis();
                // Progress is throttled to one event per 100 ms, e.g. a file read entirely within
                // 100 ms produces no intermediate event, only the final one.
                if ((curtime - pretime) > 100) {
                    if (callback != null)
                        callback.onDownloadProcess(total, length, false);
                    pretime = curtime;
                }
            }
            os.close();
            bis.close();
            is.close();
            // A response of zero bytes counts as failure even though an empty file has been
            // created at localpath.
            if (total != 0) {
                if (callback != null) {
                    callback.onDownloadProcess(total, length, true);
                    callback.onDownloadFinish(true, "sucess", localpath);
                }
            } else {
                if (callback != null) {
                    callback.onDownloadFinish(false, "下载文件失败!", null);
                    callback.onDownloadFail("10004", "下载文件失败!");
                }
            }
        } catch (Exception ec) {
            // Any exception, from the connection, stream or path handling, reports a failed finish
            // with the message, then code 10004.
            if (callback != null) {
                callback.onDownloadFinish(false, ec.getMessage(), null);
                callback.onDownloadFail("10004", "API内部错误:"+ec.getMessage());
            }
        }
    }


    /**
     * Full file name with extension from the latest getReallyFileName call; written on the
     * background thread and read in onPostExecute.
     */
    private String previewFileName = "";

    /**
     * Returns the name without extension from Content-Disposition, falling back to the last path
     * segment of the final URL, then of the original URL.
     */
    private String getReallyFileName(String url) {
        String fileName = "";
        if (null != url && url.length() >= 1) {
            HttpURLConnection httpConn = null;
            try {
                URL murl = new URL(url);
                httpConn = (HttpURLConnection) murl.openConnection();
                httpConn.connect();
                // getResponseCode makes the request complete, so headers and the final URL after
                // redirects are available below.
                httpConn.getResponseCode();
                URL urll = httpConn.getURL();
                fileName = httpConn.getHeaderField("Content-Disposition");
                if (!TextUtils.isEmpty(fileName)) {
                    // The header is URL-decoded as UTF-8 before parsing, so percent-encoded names
                    // become readable.
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                    String[] split = fileName.split(";");
                    for (String info : split) {
                        if (info.contains("filename")) {
                            // For "filename*=UTF-8''report.pdf", splitting on the apostrophe
                            // yields ["filename*=UTF-8", "", "report.pdf"], so element 2 is the
                            // name; the loop does not break, so the last part containing
                            // "filename" wins.
                            if (info.contains("*=")) {
                                fileName = info.split("'")[2];
                            } else {
                                // For filename="a b.pdf" the text after '=' is "\"a b.pdf\"", and
                                // stripping the quotes leaves "a b.pdf".
                                fileName = info.substring(info.lastIndexOf("=") + 1);
                                if (fileName.startsWith("\"")) {
                                    fileName = fileName.substring(fileName.indexOf("\"") + 1, fileName.lastIndexOf("\""));
                                }
                            }
                        }
                    }
                    // With an extension, previewFileName keeps the full name while the returned
                    // value drops it; without a dot previewFileName keeps its previous value.
                    if (fileName.contains(".")) {
                        previewFileName = fileName;
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                }

                // Falls back to the path of the final URL after redirects, e.g.
                // "/files/report.pdf".
                if (TextUtils.isEmpty(fileName) || fileName.length() < 1) {
                    fileName = urll.getPath();
                    previewFileName = fileName;
                }
                Uri uri = Uri.parse(url);
                // Only reached when the final URL has an empty path; the last segment of the
                // original URL is used.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
                    previewFileName = fileName;
                } else {
                    // Strips directories from both names, e.g. "/files/report.pdf" becomes
                    // "report.pdf"; on the path fallback the returned name keeps its extension.
                    previewFileName = previewFileName.substring(previewFileName.lastIndexOf("/") + 1, previewFileName.length());
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                }
            } catch (Exception e) {
                // On failure the method returns whatever fileName held so far, possibly the raw
                // header or "".
                e.printStackTrace();
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
            return fileName;
        } else {
            return null;
        }
    }

    /**
     * Bound to the main looper so previewFileLocal, which starts activities, runs on the UI
     * thread; what 1 means preview a local file.
     */
    Handler doInMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        Bundle data = msg.getData();
                        String path = data.getString("path");
                        String previewParam = data.getString("previewParam");

                        // Uses the mFileTitle field as it is when the message is handled, not when
                        // it was posted.
                        previewFileLocal(path, mFileTitle, previewParam);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * 在主线程预览本地文件
     */
    public void gotoPreviewLocal(boolean result, String path, String previewParam) {
        // Only a successful result posts a message; the call returns immediately without waiting
        // for the preview.
        if (result) {
            Message message = Message.obtain();
            message.what = 1;
            // getData creates an empty Bundle when the message has none, so it can be filled
            // directly.
            Bundle bundle = message.getData();
            bundle.putString("path", path);
            bundle.putString("previewParam", previewParam);
            message.setData(bundle);
            doInMainThreadHandler.sendMessage(message);
        }
    }


    /**
     * 本地读写权限弹出弹窗
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showWaringDialog() {
        // The current activity is looked up separately when the dialog is built and when the
        // button is clicked.
        new AlertDialog.Builder(HybridCore.getInstance().getPageManager().getCurrentActivity()).setTitle("警告！")
                .setMessage("请前往设置打开读写权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Opens this app's details page in system settings, where the user can
                        // grant the storage permission.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", HybridCore.getInstance().getPageManager().getCurrentActivity().getPackageName(), null);
                        intent.setData(uri);
                        HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                    }
                }).show();
    }


}
