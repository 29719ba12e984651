/*
 * Keeps a process-wide registry of upload tasks keyed by their boundary key, and runs them on a
 * fixed pool of three threads. `build` creates and registers a task, whose key (from `getKey`) is
 * both the task id and the multipart boundary. `upload` attaches a callback and submits the task,
 * while `abort` unregisters it and cancels it.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.utils.ResUtil;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadManager {
    private static UploadManager mInstance = null;
    boolean mAbortTask = false;
    Hashtable<String,UploadAsyncTask> mTaskLib = null;
    ThreadPoolExecutor mUploadTaskExecutor;

    private UploadManager() {
        mTaskLib = new Hashtable<>();
        // Three fixed threads and a queue bounded at 50; submitting beyond that throws
        // `RejectedExecutionException`, which `upload` reports as ERROR_TASK_SIZE_LIMIT.
        mUploadTaskExecutor = new ThreadPoolExecutor(3, 3, 0l, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
    }

    public static UploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadManager();
        }
        return mInstance;
    }

    /**
     * Returns null if any argument is empty; otherwise the new task is registered under "BD" +
     * `ResUtil.generateId()`.
     */
    public UploadAsyncTask build(String url, String filePath, String formDataName) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        if (TextUtils.isEmpty(formDataName)) {
            return null;
        }

        UploadAsyncTask taskUnit = new UploadAsyncTask();
        taskUnit.mUrl = url;
        taskUnit.mFilePath = filePath;
        taskUnit.mBoundaryKey = "BD" + ResUtil.generateId();
        taskUnit.mFormdataName = formDataName;
        mTaskLib.put(taskUnit.mBoundaryKey, taskUnit);
        return taskUnit;
    }

    public void upload(String taskID, IUploadCallback callback) {
        if (mTaskLib != null) {
            UploadAsyncTask taskUnit = mTaskLib.get(taskID);
            if (taskUnit != null) {
                // A task that already finished or was cancelled cannot be resubmitted; it is
                // dropped from the registry with no callback.
                if(taskUnit.isDone() || taskUnit.isCanceled()){
                    mTaskLib.remove(taskID);
                    return;
                }
                taskUnit.setCallback(callback);

                try {
                    taskUnit.future = mUploadTaskExecutor.submit(taskUnit);
                } catch (RejectedExecutionException e) {
                    // When a callback is given, the rejection is reported through `onFinish` and
                    // the task is removed from the registry.
                    if (callback != null) {
                        callback.onFinish(taskID, UploadAsyncTask.ERROR_TASK_SIZE_LIMIT, "more than 50 tasks in work queue!");
                        mTaskLib.remove(taskID);
                    }
                }
            } else {
                if(callback != null){
                    callback.onFinish(taskID,UploadAsyncTask.ERROR_FAILED,"task id invalid!");
                    mTaskLib.remove(taskID);
                }
            }
        }
    }

    /**
     * The task is removed from the registry first, so its id becomes invalid for `upload`. `purge`
     * then clears cancelled futures from the queue so they stop taking up its 50 slots.
     */
    public void abort(String taskID) {
        mAbortTask = true;
        if (mTaskLib != null) {
            UploadAsyncTask taskUnit = mTaskLib.remove(taskID);

            if (taskUnit != null && !taskUnit.isDone() && !taskUnit.isCanceled()) {
                taskUnit.cancel(true);
            }
            mUploadTaskExecutor.purge();
        }
    }

    public int getActiveTaskCount(){
        if(mUploadTaskExecutor != null){
            // Counts only threads currently running an upload, not queued tasks.
            return mUploadTaskExecutor.getActiveCount();
        }
        return 0;
    }
}
