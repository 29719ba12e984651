/*
 * Keeps a process-wide table of download tasks, keyed by generated boundary keys, and runs them on
 * a small fixed thread pool. A caller first calls build(url) to register a task and get its key.
 * It then calls download(key, callback) to attach the callback and submit the task, and may call
 * abort(key) to unregister and cancel it. Creating the single instance also clears the shared
 * commonTempFile folder, unless a stored flag shows that this was already done.
 */
package com.wellebex.filegmu;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.MultiProcessConfigHelper;
import com.wellebex.gmubase.utils.ResUtil;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDownloadManager {
    private static FileDownloadManager mInstance = null;

    /**
     * Any abort call sets this to true; it is one flag for the whole manager, not one per task.
     */
    boolean mAbortTask = false;
    ThreadPoolExecutor mUploadTaskExecutor;
    /**
     * Holds the tasks registered by build, keyed by boundary key, for download and abort to look
     * up.
     */
    Hashtable<String, DownloadAsyncTask> mTaskLib;

    private static final String DELETE_TEMP_FILE_FLAG = "delete_temp_file";

    private FileDownloadManager() {
        mTaskLib = new Hashtable<String, DownloadAsyncTask>();
        // Three core and three maximum threads with a queue bounded at 50, so 3 tasks run and 50
        // wait. A 54th task in flight is rejected with RejectedExecutionException under the
        // default abort policy.
        mUploadTaskExecutor = new ThreadPoolExecutor(3, 3, 0,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));

        //删除缓存的临时文件
         deleteTempFolder();
    }

    public static FileDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileDownloadManager();
        }

        return mInstance;
    }

    /**
     * 删除原有缓存文件夹和标识
     */
    private void deleteTempFolder(){
        final Context currentContext = HybridCore.getInstance().getContext();
        if (currentContext != null) {
            MultiProcessConfigHelper.readConfig(currentContext,new MultiProcessConfigHelper.OnConfigReadListener(){
                @Override
                public void onConfigRead(String[] values) {
                    // The folder is deleted only when the stored flag reads back missing or empty.
                    // Setting the flag afterwards makes later reads that return it skip this
                    // branch.
                    if(null == values || values.length <= 0 || TextUtils.isEmpty(values[0])){
                        //删除缓存的临时文件夹
                        GmuUtils.deleteFolder(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonTempFile");
                        MultiProcessConfigHelper.setConfig(currentContext,DELETE_TEMP_FILE_FLAG,"delete");
                    }
                }
            }, DELETE_TEMP_FILE_FLAG);
        }
    }

    /**
     * 创建下载任务，需要传入一个url，任务以生成的boundaryKey登记
     */
    public DownloadAsyncTask build(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DownloadAsyncTask task = new DownloadAsyncTask();
        task.mUrl = url;
        // Keys look like BD followed by the generated id, and this same key is the taskId that
        // download and abort take.
        task.mBoundaryKey = "BD" + ResUtil.generateId();
        mTaskLib.put(task.mBoundaryKey, task);
        return task;
    }

    public void download(String taskId, IDownloadCallback callback) {
        if (mTaskLib != null) {
            DownloadAsyncTask task = mTaskLib.get(taskId);
            if (task != null) {
                // A finished or cancelled task is not resubmitted; it is dropped without any
                // callback.
                if(task.isDone() || task.isCanceled()){
                    mTaskLib.remove(taskId);
                    return ;
                }
                task.setCallback(callback);

                try {
                    // The Future returned by submit is kept on the task.
                    task.future = mUploadTaskExecutor.submit(task);
                } catch (RejectedExecutionException ex) {
                    if (callback != null) {
                        String errMsg = "more than 50 tasks in work queue!";
                        int errorNo = 9;
                        // Reported as errorNo -1 with status 9, after which the task is
                        // unregistered.
                        callback.onFinish(taskId, -1, errorNo, errMsg, "");
                        mTaskLib.remove(taskId);
                    }
                }
            } else {
                if (callback != null) {
                    String errMsg = "task id invalid!";
                    int errorNo = 4;

                    // An unknown id is reported as errorNo -1 with status 4.
                    callback.onFinish(taskId, -1, errorNo, errMsg, "");
                    mTaskLib.remove(taskId);
                }
            }
        }
    }

    public void abort(String taskId) {
        mAbortTask = true;

        if (mTaskLib != null) {
            // The entry is removed first, so later download calls treat the id as unknown even if
            // the task had already finished.
            DownloadAsyncTask task = mTaskLib.remove(taskId);
            if (task != null && !task.isDone() && !task.isCanceled()) {
                // cancel(true) allows a running task to be interrupted.
                task.cancel(true);
            }

            // purge removes cancelled Future entries still waiting in the queue, so they stop
            // holding any of the 50 slots.
            mUploadTaskExecutor.purge();
        }
    }
}
