/*
 * Downloads one URL over HTTP GET into a shared temporary directory and reports headers, progress
 * and the outcome to an IDownloadCallback, keyed by mBoundaryKey. Setters configure the callback,
 * headers and timeout, while mUrl, mBoundaryKey and future are protected fields filled from
 * outside before call() runs. call() checks network, URL and key, connects, picks a file name from
 * Content-Disposition or the URL path, streams the body to disk and returns one of the status
 * constants. cancel() sets mAbortTask, closes the connection, cancels future and reports CANCEL
 * itself, so call() polls that flag between steps and skips its own onFinish once it is set.
 */
package com.wellebex.filegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.LightResourcePathUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Callable returning a status code (DONE, CANCEL or an ERROR_ constant), which also becomes the
 * state argument of onFinish.
 */
public class DownloadAsyncTask implements Callable<Integer> {

    public static final int ERROR_NETWORK_DISCONNECT = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_FAILED = 4;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    public static final int ERROR_FILE_BAD_TYPE = 6;
    public static final int DONE = 0;
    public static final int CANCEL = 1;
    public static final int ERROR_BAD_URL = 7;
    public static final int ERROR_BAD_BOUNDARY = 8;
    public static final int ERROR_TASK_SIZE_LIMIT = 9;
    public static final int ERROR_DEFINED = 10;

    // 临时文件前缀&文件夹名，用于将下载的文件暂时保留
    public static final String GMU_DOWNLOAD_TEMP_FILE_PREFIX = "tmp_";
    public static final String GMU_DOWNLOAD_TEMP_FILE_NAME = "commonTempFile";
    // 设置回调监听
    private IDownloadCallback callback = null;
    private HttpURLConnection connection = null;
    private DataOutputStream out = null;
    private FileInputStream source = null;
    private JSONObject mHeader;
    /**
     * Used for both the connect timeout and the read timeout; setTimout ignores values of zero or
     * below, so this stays at 3000 ms unless a positive value is given.
     */
    protected Integer mTimeout = 3000;
    protected String mUrl = null;
    /**
     * Identifies this task in every callback; call() refuses to run with ERROR_BAD_BOUNDARY when
     * it is null or empty.
     */
    protected String mBoundaryKey = null;
    /**
     * Returned by isDone and isCanceled and cancelled by cancel(); while it is null, both queries
     * return false.
     */
    protected Future future = null;
    /**
     * Set by cancel() and checked at several points in call(); call() clears it on each exit path
     * so the same object can be run again.
     */
    private boolean mAbortTask = false;
    /**
     * Starts at -1, so the first chunk read always passes the 100 ms check and fires a progress
     * update.
     */
    private long mLastProgressUpdateTime = -1; //上一次更新渲染的时间
    private long mDownSize = 0; //已下载的size
    private long mTotalSize = 0;//总共要下载的size

    public void setCallback(IDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * HTTP status of the last response, or -1 before a response has been read; cancel() passes
     * this value to onFinish.
     */
    private int code = -1;

    public DownloadAsyncTask() {
    }

    public DownloadAsyncTask(IDownloadCallback callback) {
        setCallback(callback);
    }

    /*
     * 设置请求头
     * */
    public void setHeader(JSONObject header) {
        mHeader = header;
    }


    // 设置超时时间
    public void setTimout(int timeoutMs) {
        if (timeoutMs > 0) {
            mTimeout = timeoutMs;
        }
    }

    public boolean isDone() {
        if (future != null) {
            return future.isDone();
        }
        return false;
    }

    public boolean isCanceled() {
        if (future != null) {
            return future.isCancelled();
        }
        return false;
    }

    /**
     * Closes streams and disconnects before cancelling the future, so a read blocked inside call()
     * ends, and the CANCEL result goes out here because call() skips onFinish while mAbortTask is
     * set.
     */
    public void cancel(boolean interrupt) {
        mAbortTask = true;
        try {
            if (source != null) {
                source.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (connection != null) {
            connection.disconnect();
        }
        if (future != null) {
            future.cancel(interrupt);
        }
        if (callback != null) {
            this.callback.onFinish(mBoundaryKey, this.code, CANCEL, getErrMsg(CANCEL), "");
        }
    }

    public String getKey() {
        return mBoundaryKey;
    }

    @Override
    public Integer call() throws Exception {
        String respMsg = "";

        // Cancelled before starting: returns without any callback, because cancel() has already
        // sent onFinish.
        if (mAbortTask) {
            mAbortTask = false;
            return CANCEL;
        }

        /*
         * 检查是否有网络，给出提示
         */
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            if (callback != null) {
                this.callback.onFinish(mBoundaryKey, -1, ERROR_NETWORK_DISCONNECT, getErrMsg(ERROR_NETWORK_DISCONNECT), "");
            }
            return ERROR_NETWORK_DISCONNECT;
        }

        URL url;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                this.callback.onFinish(mBoundaryKey, -1, ERROR_BAD_URL, getErrMsg(ERROR_BAD_URL), "");
            }
            return ERROR_BAD_URL;
        }

        // The key is checked only after the URL parses, so a bad URL together with an empty key
        // reports ERROR_BAD_URL.
        if (TextUtils.isEmpty(mBoundaryKey)) {
            if (callback != null) {
                this.callback.onFinish(mBoundaryKey, -1, ERROR_BAD_BOUNDARY, getErrMsg(ERROR_BAD_BOUNDARY), "");
            }
            return ERROR_BAD_BOUNDARY;
        }

        // Extension taken from the URL, used later only when the resolved file name has none.
        String extension = LightResourcePathUtils.getFileExtension(mUrl);

        InputStream is = null;
        OutputStream os = null;

        // 从链接中获取文件名称
        String fileName;


        // The shared temp directory is created before connecting, so the containment check below
        // has an existing base to canonicalise.
        String commonTempFileDIR = LightResourcePathUtils.generateGmuCustomFilePath(GMU_DOWNLOAD_TEMP_FILE_NAME);

        File commonTempFileDirFile = new File(commonTempFileDIR);
        if (!commonTempFileDirFile.exists()) {
            commonTempFileDirFile.mkdirs();
        }

        int state = 0;
        // 下载成功时回调给调用方的文件路径
        String destination = "";
        try {
            // 1. 创建URL去请求资源
            connection = (HttpURLConnection) url.openConnection();

            // 2. 设置请求方式
            connection.setRequestMethod("GET");


            // 3. 设置超时时间
            if (mTimeout != null) {
                connection.setConnectTimeout(mTimeout);
                // 读取超时时间设置
                connection.setReadTimeout(mTimeout);
            }

            //请求头传值
            if (mHeader != null) {
                // Each header value is sent as a string via optString, so numbers or booleans in
                // the JSON become their text form.
                Iterator iterator = mHeader.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = mHeader.optString(key);
                    connection.setRequestProperty(key, value);
                }
            }


            // Last check before connect(); returning here still runs the finally block, which
            // disconnects.
            if (mAbortTask) {
                mAbortTask = false;
                return CANCEL;
            }

            // 4. 设置连接 - 正式建立连接
            connection.connect();

            code = connection.getResponseCode();
            // 使用标准的MAP去分离HEADER
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            //有DOWNLOAD回调，需要返回HEADER
            JSONObject headerData = new JSONObject();
            // Flattens the multi-valued header map into one JSON string per name, joining values
            // with no separator; the status line arrives under a null key and is skipped.
            for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                List<String> listValue = entry.getValue();
                StringBuilder strValue = new StringBuilder();
                int listSize = listValue.size();
                for (int j = 0; j < listSize; j++) {
                    strValue.append(listValue.get(j));
                }
                String strKey = entry.getKey();
                if (!TextUtils.isEmpty(strKey) && !"null".equalsIgnoreCase(strKey)) {
                    headerData.put(strKey, strValue.toString());
                }
            }

            if (this.callback != null) {
                //还有header回调
                this.callback.onHeaderReceived(mBoundaryKey, headerData);
            }
            // A non-200 status is not read further: state becomes ERROR_DEFINED and the message is
            // the bare code, e.g. "404".
            if (code != 200) {
                state = ERROR_DEFINED;
                respMsg = code + "";
            } else {
                // 5. 调用getInputStream，获取数据
                // 5.1 如果有文件名,则命名为该文件名称
                String contentDispositionString = connection.getHeaderField("Content-Disposition");

                if (mAbortTask) {
                    mAbortTask = false;
                    return CANCEL;
                }

                if (contentDispositionString == null
                        || contentDispositionString.length() < 1) {
                    // 5.2 如果没有文件名,使用下载链接最后的文件名称为命名
                    String fileToken = connection.getURL().getFile();
                    // Without Content-Disposition the name is the last path segment of the final
                    // URL; for "/files/a.zip?x=1" getFile keeps the query, giving "a.zip?x=1".
                    fileName = fileToken.substring(fileToken.lastIndexOf("/") + 1);
                } else {
                    // The whole header is URL-decoded first, then split on ";"; every part
                    // containing "filename" overwrites fileName, so the last such part wins.
                    fileName = URLDecoder.decode(contentDispositionString, "UTF-8");
                    String[] contentDisposition = fileName.split(";");
                    int length = contentDisposition.length;
                    for (int i = 0; i < length; i++) {
                        if (contentDisposition[i].contains("filename")) {
                            if (contentDisposition[i].contains("*=")) {
                                // RFC 5987 form: decoding "filename*=UTF-8''a%20b.pdf" gives
                                // "filename*=UTF-8''a b.pdf", and splitting on the apostrophe puts
                                // "a b.pdf" at index 2.
                                String[] fileNameArr_1 = contentDisposition[i].split("'");
                                fileName = fileNameArr_1[2];
                            } else {
                                // Plain form: "filename=\"report.pdf\"" takes the text after the
                                // last "=", then the quotes are removed to give report.pdf.
                                int fileNameIndex = contentDisposition[i].lastIndexOf("=") + 1;
                                fileName = contentDisposition[i].substring(fileNameIndex);
                                if (fileName.startsWith("\"")) {
                                    int secondQuoIndex = fileName.lastIndexOf('\"');
                                    fileName = fileName.substring(fileName.indexOf('\"') + 1, secondQuoIndex);
                                }
                            }
                        }
                    }
                }

                // Keeps only the part after the last slash or backslash, so "../x/y.txt" becomes
                // "y.txt" before any path is built.
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);

                // 6. 将数据通过输出流写出去. 首先指定路径
                String ft = LightResourcePathUtils.getFileExtension(fileName);
                String ext = ft.isEmpty() ? extension : ft;
                GmuLightResource resource = LightResourcePathUtils.generateGmuLightResource(GMU_DOWNLOAD_TEMP_FILE_PREFIX, fileName, ext);
                // This source path, not the temp-file path below, is what onFinish reports on
                // success.
                destination = resource.getSourcePath();
                String finalCommonTempFileSaveName = LightResourcePathUtils.lightResourceToGmuCustomPath(resource, GMU_DOWNLOAD_TEMP_FILE_NAME);
                File commonTempFileSaveFile = new File(finalCommonTempFileSaveName);
                // Canonical-path check that the target file lies within the temp directory; on
                // failure the IOException lands in the IOException handler as ERROR_FAILED.
                if (!isInsideDirectory(commonTempFileDirFile, commonTempFileSaveFile)) {
                    throw new IOException("invalid file name: " + fileName);
                }

                if (!commonTempFileSaveFile.exists()) {
                    //判断文件并不存在，先要创建该文件
                    commonTempFileSaveFile.createNewFile();
                }

                if (mAbortTask) {
                    this.mAbortTask = false;
                    return CANCEL;
                }

                is = connection.getInputStream(); // 得到输入流
                os = new FileOutputStream(commonTempFileSaveFile); // 得到输出流
                BufferedInputStream bis = new BufferedInputStream(is);// 输入缓冲流
                byte[] buffer = new byte[65536];// 缓存的数组
                int len; // 实际长度

                // 更新当次下载进度
                if (TextUtils.isEmpty(connection.getHeaderField("Content-Length"))) {
                    // 如果找不到Content-Length大小
                    mTotalSize = 0;
                } else {
                    // Without a Content-Length header the total is kept at 0, which the final
                    // progress call replaces with the downloaded size.
                    mTotalSize = connection.getContentLength();
                }

                /*
                 * 文件写入过程
                 */
                while ((len = bis.read(buffer)) != -1 && !mAbortTask) {
                    os.write(buffer, 0, len);
                    mDownSize += len;
                    //每100ms的触发一次
                    long curTime = System.currentTimeMillis();
                    // Throttles progress callbacks to at most one per 100 ms, no matter how many
                    // chunks arrive in that time.
                    if ((curTime - mLastProgressUpdateTime) > (100)) {
                        // 其余下载相关回调
                        if (callback != null) {
                            this.callback.onProgressUpdate(mBoundaryKey, mDownSize, mTotalSize);
                        }
                        mLastProgressUpdateTime = curTime;
                    }
                }
                // Unthrottled final update; with an unknown total it reports
                // downloaded/downloaded, e.g. 5000 of 5000.
                if (callback != null) {
                    //再回调下完成
                    this.callback.onProgressUpdate(mBoundaryKey, mDownSize, mTotalSize == 0 ? mDownSize : mTotalSize);
                }
                // 重新为state 赋值，判断是否被用户自行cancel
                state = mAbortTask ? CANCEL : DONE;
                if (state == CANCEL) {
                    //用户主动取消?
                    respMsg = getErrMsg(CANCEL);
                } else {
                    // A 200 response with an empty body still ends as DONE, but with an empty
                    // message, so no result path is reported.
                    if (mDownSize > 0) {
                        respMsg = "success";
                    } else {
                        respMsg = "";
                    }
                }

                // 完成IO操作,释放资源

                os.close();
                bis.close();
                if (is != null) {
                    is.close();
                }
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            respMsg = getErrMsg(ERROR_TIMEOUT);
            state = ERROR_TIMEOUT;
        } catch (IOException ex) {
            ex.printStackTrace();
            respMsg = getErrMsg(ERROR_FAILED);
            state = ERROR_FAILED;
        } catch (Exception ex) {
            ex.printStackTrace();
            respMsg = getErrMsg(ERROR_FAILED);
            state = ERROR_FAILED;
        } finally {
            try {
                if (source != null)
                    source.close();
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            connection.disconnect();
        }

        // Cancellation seen after the transfer overrides any result; onFinish is then skipped
        // because cancel() already reported it.
        if (mAbortTask) {
            respMsg = "cancel!";
            state = CANCEL;
        }
        String resultPath = "";
        // The path is passed on only when a non-empty body was fully written.
        if ("success".equals(respMsg)) {
            resultPath = destination;
        }

        if (callback != null && !mAbortTask) {
            this.callback.onFinish(mBoundaryKey, code, state, respMsg, resultPath);
        }

        mAbortTask = false;
        return state;
    }

    /**
     * A separator is appended to the base before the prefix test so that "/data/tmp" does not
     * match a file in "/data/tmpX/".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Codes without a case, such as ERROR_FAILED, ERROR_TASK_SIZE_LIMIT and ERROR_DEFINED, map to
     * "unknow error".
     */
    private String getErrMsg(int errCode) {
        String errMsg = "unknow error";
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
            case ERROR_TIMEOUT:
                errMsg = "timeout";
                break;
            case ERROR_FILE_NOT_FOUND:
                errMsg = "download file not found";
                break;
            case ERROR_FILE_BAD_TYPE:
                errMsg = "don't support download directory";
                break;
            case ERROR_BAD_URL:
                errMsg = "invalid url";
                break;
            case ERROR_BAD_BOUNDARY:
                errMsg = "bad boundary";
                break;
        }

        return errMsg;
    }
}
