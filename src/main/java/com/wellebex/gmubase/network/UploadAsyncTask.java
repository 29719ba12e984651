/*
 * Uploads one file as a multipart/form-data POST, run as a Callable on an executor. `call()` first
 * checks the settings that `UploadManager` fills in: URL, boundary key and file path. It then
 * turns the header and form-data JSON into request properties and text parts, and streams the file
 * between a head part and a closing-boundary tail. The callback gets throttled progress, the
 * response headers and an `onFinish` with a result code and either the response body or an error
 * text. `cancel()` may run on another thread: it sets the abort flag, closes the shared streams
 * and connection, and reports CANCEL itself, so `call()` then ends without a second `onFinish`.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class UploadAsyncTask implements Callable<Integer> {
    /**
     * Result codes returned by `call()` and passed to `onFinish`. `getErrMsg` has no text for
     * ERROR_FAILED, ERROR_BAD_URL or ERROR_TASK_SIZE_LIMIT, so those map to "unknow error".
     */
    public static final int DONE = 0;
    public static final int CANCEL = 1;
    public static final int ERROR_NETWORK_DISCONNECT = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_FAILED = 4;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    public static final int ERROR_FILE_BAD_TYPE = 6;
    public static final int ERROR_BAD_URL = 7;
    public static final int ERROR_BAD_BOUNDARY = 8;
    public static final int ERROR_TASK_SIZE_LIMIT = 9;

    private IUploadCallback callback = null;
    /**
     * These are fields rather than locals so that `cancel()` on another thread can close them and
     * break the blocking copy loop in `call()`.
     */
    private HttpURLConnection connection = null;
    private DataOutputStream out = null;
    private FileInputStream source = null;
    private JSONObject mHeader = null;
    private JSONObject mFormData = null;
    /**
     * The protected fields are assigned directly by `UploadManager.build` in the same package; a
     * null `mTimeout` leaves the connect timeout unset.
     */
    protected Integer mTimeout = null;
    protected String mUrl = null;
    protected String mFilePath = null;
    protected String mBoundaryKey = null;
    protected String mFormdataName = null;

    /**
     * Set by `UploadManager.upload` after submitting; until then `isDone` and `isCanceled` report
     * false.
     */
    protected Future future = null;
    /**
     * Set by `cancel()` and polled by `call()` at several checkpoints and inside the copy loop.
     */
    private boolean mAbortTask = false;

    /**
     * Starting at -1 makes the first chunk pass the 100 ms test, so the first progress report
     * fires immediately.
     */
    private long mLastProgressUpdateTime = -1l;
    private long mUpSize = 0l;
    private long mTotalSize = 0l;

    public UploadAsyncTask() {

    }

    public UploadAsyncTask(IUploadCallback callback) {
        setCallback(callback);
    }

    public void setCallback(IUploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Zero or negative values are ignored, so the connection keeps its default connect timeout.
     */
    public void setTimout(int val) {
        if (val > 0) {
            mTimeout = val;
        }
    }

    public void setHeader(JSONObject header) {
        mHeader = header;
    }

    public void setFormData(JSONObject formData) {
        mFormData = formData;
    }

    public boolean isDone() {
        return future != null ? future.isDone() : false;
    }

    public boolean isCanceled() {
        return future != null ? future.isCancelled() : false;
    }

    /**
     * Closing `source` and `out` makes the read or write in the copy loop throw; `call()` catches
     * that, and the abort flag then turns the result into CANCEL. Cancelling the future stops a
     * task that is still queued from ever running.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        mAbortTask = true;

        try {
            if (source != null) {
                source.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (connection != null) {
            connection.disconnect();
        }

        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }

        if (callback != null) {
            // This is the single CANCEL report; `call()` skips its own `onFinish` when the code is
            // CANCEL.
            callback.onFinish(mBoundaryKey, CANCEL, getErrMsg(CANCEL));
            return;
        }
    }

    public String getKey() {
        return mBoundaryKey;
    }

    @Override
    public Integer call() {
        // Validation runs in order: abort, network, URL, boundary, path, existence, directory.
        // Each failure except abort reports through `onFinish` and returns its code.
        int failCode = CANCEL;
        String errmsg = "";

        // An abort before start returns CANCEL silently, because `cancel()` already reported it.
        if (mAbortTask) {
            mAbortTask = false;
            return failCode;
        }

        boolean networkFlag = NetworkManager.getInstance().isNetworkConnected();
        if (!networkFlag) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_NETWORK_DISCONNECT, getErrMsg(ERROR_NETWORK_DISCONNECT));
            }
            return ERROR_NETWORK_DISCONNECT;
        }

        URL urlReq = null;
        try {
            urlReq = new URL(mUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_BAD_URL, getErrMsg(ERROR_BAD_URL));
            }
            return ERROR_BAD_URL;
        }

        if (TextUtils.isEmpty(mBoundaryKey)) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_BAD_BOUNDARY, getErrMsg(ERROR_BAD_BOUNDARY));
            }
            return ERROR_BAD_BOUNDARY;
        }

        String filePath = "";
        if (TextUtils.isEmpty(mFilePath)) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_FILE_NOT_FOUND, getErrMsg(ERROR_FILE_NOT_FOUND));
            }
            return ERROR_FILE_NOT_FOUND;
        }

        if (mFilePath.startsWith("LightResource://")) {
            filePath = GmuUtils.getLightResourceFilePath(mFilePath);
        } else {
            filePath = mFilePath;
        }

        File targetFile = new File(filePath);
        if (!targetFile.exists()) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_FILE_NOT_FOUND, getErrMsg(ERROR_FILE_NOT_FOUND));
            }
            return ERROR_FILE_NOT_FOUND;
        }

        if (targetFile.isDirectory()) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, ERROR_FILE_BAD_TYPE, getErrMsg(ERROR_FILE_BAD_TYPE));
            }
            return ERROR_FILE_BAD_TYPE;
        }

        try {
            connection = (HttpURLConnection) urlReq.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Only the connect timeout is set here; a `SocketTimeoutException` is mapped to
            // ERROR_TIMEOUT below.
            if (mTimeout != null) {
                connection.setConnectTimeout(mTimeout);
            }

            if (mHeader != null) {
                Iterator iterator = mHeader.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    // `optString` turns non-string JSON values into text, so numbers and booleans
                    // become header strings.
                    String value = mHeader.optString(key);
                    connection.setRequestProperty(key, value);
                }
            }

            if (mAbortTask) {
                mAbortTask = false;
                return failCode;
            }

            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundaryKey);
            StringBuffer bodyBuilder = new StringBuffer();

            if (mFormData != null) {
                Iterator iterator = mFormData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = mFormData.optString(key);
                    // Each form field becomes its own part. For example, key "a" with value "x y"
                    // gives "--BD…\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nx+y\r\n",
                    // because `URLEncoder` encodes a space as "+".
                    bodyBuilder.append("--").append(mBoundaryKey + "\r\n")
                            .append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").append(URLEncoder.encode(value))
                            .append("\r\n");
                }
            }

            // Splits at the last dot: "photo.jpg" gives name "photo" and suffix "jpg". A file
            // named "data", or one ending in ".image", ".file", ".video" or ".audio", gets its
            // suffix from `GmuUtils.getFileExtension`.
            String fileName = targetFile.getName();
            int dotIndex = fileName.lastIndexOf(".");
            String suffix;
            if (dotIndex != -1) {
                suffix = fileName.substring(dotIndex + 1);
                fileName = fileName.substring(0, dotIndex);
            } else {
                suffix = "";
            }
            if ("".equals(suffix) || "image".equals(suffix) || "file".equals(suffix)
                    || "video".equals(suffix) || "audio".equals(suffix)) {
                suffix = GmuUtils.getFileExtension(targetFile);
            }

            // The file part header comes after all form fields, so the file is always the last
            // part; the filename is rebuilt as name + "." + suffix.
            String item = bodyBuilder.append("--").append(mBoundaryKey + "\r\n").
                    append("Content-Disposition: form-data; name=\"" + mFormdataName + "\"; filename=\"" + fileName + "." + suffix + "\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n\r\n").toString();
            byte[] head = item.getBytes("utf-8");
            // The leading CRLF ends the file bytes, and the trailing "--" marks the closing
            // boundary.
            byte[] tail = ("\r\n--" + mBoundaryKey + "--\r\n").getBytes("utf-8");

            if (mAbortTask) {
                mAbortTask = false;
                return failCode;
            }

            // `mTotalSize` is compared with `mUpSize` so that the final chunk always triggers a
            // progress report.
            mTotalSize = targetFile.length();
            connection.connect();
            out = new DataOutputStream(connection.getOutputStream());
            out.write(head);

            source = new FileInputStream(targetFile);
            int len = -1;
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks and stops early once `mAbortTask` becomes true.
            while ((len = source.read(buf)) != -1 && !mAbortTask) {
                out.write(buf, 0, len);
                long timestamp = System.currentTimeMillis();
                mUpSize += len;
                // Reports only when more than 100 ms have passed or the whole file is sent. For a
                // 3000-byte file sent quickly, the first chunk (1024) and the last (3000) are
                // reported and the chunks in between are skipped.
                if (timestamp - mLastProgressUpdateTime > 100l || mUpSize == mTotalSize) {
                    if (callback != null) {
                        callback.onProgressUpdate(mBoundaryKey, mUpSize, mTotalSize);
                    }
                    mLastProgressUpdateTime = timestamp;
                }
            }

            out.write(tail);
            out.flush();

            if (!mAbortTask) {
                // Reading the header fields completes the request. Multiple values for one header
                // are joined with no separator, and the status-line entry, whose key is null, is
                // left out.
                Map<String, List<String>> headers = connection.getHeaderFields();
                JSONObject headersJSON = new JSONObject();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    String headerVal = "";
                    List<String> temp = entry.getValue();
                    int size = temp.size();
                    for (int i = 0; i < size; i++) {
                        headerVal += temp.get(i);
                    }
                    String headerKey = entry.getKey();
                    if (!TextUtils.isEmpty(headerKey) && !"null".equalsIgnoreCase(headerKey)) {
                        headersJSON.put(headerKey, headerVal);
                    }
                }
                if (callback != null) {
                    callback.onHeaderReceived(mBoundaryKey, headersJSON);
                }

                // The body is read line by line with the line breaks dropped, and becomes the
                // `onFinish` message on success. `getInputStream` throws for error statuses, which
                // leads to ERROR_FAILED.
                InputStream forData = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(forData));
                StringBuffer bos = new StringBuffer();
                String responseLine = null;
                while ((responseLine = reader.readLine()) != null) {
                    bos.append(responseLine);
                }
                errmsg = bos.toString();
                forData.close();
                failCode = DONE;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            failCode = ERROR_TIMEOUT;
            errmsg = getErrMsg(failCode);
        } catch (IOException e) {
            e.printStackTrace();
            failCode = ERROR_FAILED;
            errmsg = getErrMsg(failCode);
        } catch (Exception e) {
            e.printStackTrace();
            failCode = ERROR_FAILED;
            errmsg = getErrMsg(failCode);
        } finally {
            // Runs on every path after the connection opens; the streams may already have been
            // closed by `cancel()`.
            try {
                if (source != null) {
                    source.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // An abort during the transfer overrides whatever code was reached, including the
        // ERROR_FAILED caused by `cancel()` closing the streams.
        if (mAbortTask) {
            failCode = CANCEL;
            errmsg = getErrMsg(failCode);
        }

        if (callback != null && failCode != CANCEL) {
            callback.onFinish(mBoundaryKey, failCode, errmsg);
        }
        mAbortTask = false;
        return failCode;
    }

    /**
     * Any code without a case here returns "unknow error".
     */
    private String getErrMsg(int errCode) {
        String errMsg = "";
        switch (errCode) {
            case DONE:
                errMsg = "success";
                break;
            case CANCEL:
                errMsg = "cancel by user";
                break;
            case ERROR_NETWORK_DISCONNECT:
                errMsg = "network disconnect";
                break;
            case ERROR_BAD_BOUNDARY:
                errMsg = "bad boundary";
                break;
            case ERROR_TIMEOUT:
                errMsg = "timeout";
                break;
            case ERROR_FILE_NOT_FOUND:
                errMsg = "upload file not found";
                break;
            case ERROR_FILE_BAD_TYPE:
                errMsg = "don't support upload directory";
                break;
            default:
                errMsg = "unknow error";
                break;
        }
        return errMsg;
    }
}
