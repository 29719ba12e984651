package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 框架默认的HTTP请求适配器，基于 HttpURLConnection 实现。
 * 请求在线程池中以 {@link FetchAsyncTask} 执行；通过 {@link #build(String, String)} 登记了 taskId 的请求可用 {@link #abort(String)} 取消。
 */
public class GMUDefaultHttpAdapter implements IGMUHttpAdapter {

    private static final String TAG = "GMUDefaultHttpAdapter";

    private static GMUDefaultHttpAdapter mInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * 请求事件上报代理，按执行线程保存（FetchAsyncTask 在执行请求的线程上设置）
     */
    private final ThreadLocal<IEventReporterDelegate> mEventReporterDelegate = new ThreadLocal<>();

    /**
     * taskId -> 任务
     */
    private final Map<String, FetchAsyncTask> mTasks = new ConcurrentHashMap<>();

    /**
     * url -> 已登记但尚未发送的 taskId
     */
    private final Map<String, String> mPendingTaskIds = new ConcurrentHashMap<>();

    private GMUDefaultHttpAdapter() {
    }

    public static synchronized GMUDefaultHttpAdapter getInstance() {
        if (mInstance == null) {
            mInstance = new GMUDefaultHttpAdapter();
        }
        return mInstance;
    }

    public void setEventReporterDelegate(IEventReporterDelegate delegate) {
        mEventReporterDelegate.set(delegate);
    }

    /**
     * 为即将发送的 url 请求登记 taskId，之后可通过 {@link #abort(String)} 取消
     */
    public void build(String url, String taskId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(taskId)) {
            return;
        }
        mTasks.put(taskId, new FetchAsyncTask());
        mPendingTaskIds.put(url, taskId);
    }

    /**
     * 取消 taskId 对应的请求
     */
    public void abort(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        FetchAsyncTask task = mTasks.remove(taskId);
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void sendRequest(GMUHTTPRequest request, OnHttpListener listener) {
        final String taskId = request.url == null ? null : mPendingTaskIds.remove(request.url);
        FetchAsyncTask task = taskId == null ? null : mTasks.get(taskId);
        if (task == null) {
            task = new FetchAsyncTask();
        }
        task.setFetchRequest(request);
        task.setOnHttpListener(listener);
        final FetchAsyncTask finalTask = task;
        task.future = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    finalTask.call();
                } finally {
                    if (taskId != null) {
                        mTasks.remove(taskId);
                    }
                }
            }
        });
    }

    /**
     * 在当前线程同步执行请求，过程与结果同时通知 listener
     */
    public GMUHTTPResponse originalRequest(GMUHTTPRequest request, OnHttpListener listener) {
        IEventReporterDelegate reporter = mEventReporterDelegate.get();
        if (reporter == null) {
            reporter = new NOPEventReportDelegate();
        }
        GMUHTTPResponse response = new GMUHTTPResponse();
        if (listener != null) {
            listener.onHttpStart();
        }
        try {
            HttpURLConnection connection = openConnection(request, listener, reporter);
            Map<String, List<String>> headers = connection.getHeaderFields();
            int responseCode = connection.getResponseCode();
            if (listener != null) {
                listener.onHeadersReceived(responseCode, headers);
            }
            reporter.postConnect();

            response.statusCode = responseCode;
            if (responseCode >= 200 && responseCode <= 299) {
                InputStream rawStream = reporter.interpretResponseStream(connection.getInputStream());
                response.originalData = readInputStreamAsBytes(rawStream, listener, reporter);
                if (reporter.isAbortTask()) {
                    response.originalData = null;
                    response.statusCode = -1;
                    response.errorCode = -1;
                    response.errorMsg = "request aborted";
                }
            } else {
                InputStream errorStream = reporter.interpretResponseStream(connection.getErrorStream());
                byte[] errorData = readInputStreamAsBytes(errorStream, listener, reporter);
                response.errorMsg = errorData == null ? null : new String(errorData, "UTF-8");
            }
            connection.disconnect();
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.e(TAG, "request " + request.url + " fail: " + e.getMessage());
            response.statusCode = -1;
            response.errorCode = -1;
            response.errorMsg = e.getMessage();
            if (e instanceof IOException) {
                reporter.httpExchangeFailed((IOException) e);
            }
        }
        if (listener != null) {
            listener.onHttpFinish(response);
        }
        return response;
    }

    private HttpURLConnection openConnection(GMUHTTPRequest request, OnHttpListener listener,
                                             IEventReporterDelegate reporter) throws IOException {
        URL url = new URL(request.url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(request.timeoutMs);
        connection.setReadTimeout(request.timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        String method = TextUtils.isEmpty(request.method) ? "GET" : request.method.toUpperCase();
        boolean hasContentType = false;
        if (request.paramMap != null) {
            for (Map.Entry<String, String> entry : request.paramMap.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if ("content-type".equalsIgnoreCase(entry.getKey())) {
                    hasContentType = true;
                }
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        reporter.preConnect(connection, method);

        boolean withBody = !TextUtils.isEmpty(request.body)
                && ("POST".equals(method) || "PUT".equals(method) || "DELETE".equals(method) || "PATCH".equals(method));
        if ("PATCH".equals(method)) {
            // HttpURLConnection 不支持 PATCH，使用 POST 并携带覆盖头
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        } else {
            connection.setRequestMethod(method);
        }
        if (withBody) {
            if (!hasContentType && !TextUtils.isEmpty(request.mediaType)) {
                connection.setRequestProperty("Content-Type", request.mediaType);
            }
            byte[] body = request.body.getBytes("UTF-8");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                int total = body.length;
                int offset = 0;
                while (offset < total) {
                    int count = Math.min(8192, total - offset);
                    out.write(body, offset, count);
                    offset += count;
                    if (listener != null) {
                        listener.onHttpUploadProgress(offset, total);
                    }
                }
                out.flush();
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private byte[] readInputStreamAsBytes(InputStream inputStream, OnHttpListener listener,
                                          IEventReporterDelegate reporter) throws IOException {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] data = new byte[4096];
            int readCount = 0;
            int nRead;
            while (!reporter.isAbortTask() && (nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
                readCount += nRead;
                if (listener != null) {
                    listener.onHttpResponseProgress(readCount);
                }
            }
        } finally {
            inputStream.close();
        }
        return buffer.toByteArray();
    }

    /**
     * 请求过程事件上报代理
     */
    public interface IEventReporterDelegate {

        void preConnect(HttpURLConnection connection, String method);

        void postConnect();

        boolean isAbortTask();

        void httpExchangeFailed(IOException e);

        InputStream interpretResponseStream(InputStream inputStream);
    }

    private static class NOPEventReportDelegate implements IEventReporterDelegate {

        @Override
        public void preConnect(HttpURLConnection connection, String method) {
        }

        @Override
        public void postConnect() {
        }

        @Override
        public boolean isAbortTask() {
            return false;
        }

        @Override
        public void httpExchangeFailed(IOException e) {
        }

        @Override
        public InputStream interpretResponseStream(InputStream inputStream) {
            return inputStream;
        }
    }
}
