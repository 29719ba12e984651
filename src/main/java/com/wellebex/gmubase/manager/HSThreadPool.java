package com.wellebex.gmubase.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
}
