package com.wellebex.gmubase.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池
 */
public class HSThreadPool {
    private static volatile HSThreadPool sInstance;
    private final ExecutorService mExecutor;

    public HSThreadPool() {
        mExecutor = Executors.newCachedThreadPool();
    }

    public static HSThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (HSThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new HSThreadPool();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }

    /**
     * @param isImport 是否为重要任务（如登录页发起的请求）。线程池不排队，任务总是立即开始执行，重要任务同样如此
     */
    public Future<?> submit(Runnable runnable, boolean isImport) {
        return submit(runnable);
    }
}
