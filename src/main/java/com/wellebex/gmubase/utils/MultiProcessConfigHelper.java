package com.wellebex.gmubase.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.wellebex.gmubase.HsGlobalConfigInterface;
import com.wellebex.gmubase.aidlservice.MultiProcessConfigService;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过绑定MultiProcessConfigService(HsGlobalConfigInterface)在各进程间读写全局临时配置。
 * 绑定是异步的，未连上之前的读写排队，连上后依次执行。
 */
public class MultiProcessConfigHelper {

    private static final String TAG = "MultiProcessConfigHelper";

    private static HsGlobalConfigInterface sService;
    private static boolean sBinding = false;
    private static final List<ConfigTask> sPendingTasks = new ArrayList<>();

    public interface OnConfigReadListener {
        void onConfigRead(String[] values);
    }

    private interface ConfigTask {
        void run(HsGlobalConfigInterface service);
    }

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<ConfigTask> tasks;
            HsGlobalConfigInterface service = HsGlobalConfigInterface.Stub.asInterface(binder);
            synchronized (MultiProcessConfigHelper.class) {
                sService = service;
                sBinding = false;
                tasks = new ArrayList<>(sPendingTasks);
                sPendingTasks.clear();
            }
            for (ConfigTask task : tasks) {
                task.run(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (MultiProcessConfigHelper.class) {
                sService = null;
                sBinding = false;
            }
        }
    };

    public static void setConfig(Context context, final String key, final String value) {
        execute(context, new ConfigTask() {
            @Override
            public void run(HsGlobalConfigInterface service) {
                try {
                    service.setData(key, value);
                } catch (Exception e) {
                    LogUtils.e(TAG, "setConfig " + key + " failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 读取一组配置，结果按keys的顺序回调，不存在的为""
     */
    public static void readConfig(Context context, final OnConfigReadListener listener, final String... keys) {
        if (listener == null) {
            return;
        }
        execute(context, new ConfigTask() {
            @Override
            public void run(HsGlobalConfigInterface service) {
                String[] values = new String[keys == null ? 0 : keys.length];
                for (int i = 0; i < values.length; i++) {
                    try {
                        values[i] = service.readData(keys[i]);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "readConfig " + keys[i] + " failed: " + e.getMessage());
                        values[i] = "";
                    }
                }
                listener.onConfigRead(values);
            }
        });
    }

    public static void stopService(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (MultiProcessConfigHelper.class) {
            if (sService != null || sBinding) {
                try {
                    appContext.unbindService(sConnection);
                } catch (Exception e) {
                    LogUtils.e(TAG, "unbindService failed: " + e.getMessage());
                }
            }
            sService = null;
            sBinding = false;
            sPendingTasks.clear();
        }
        appContext.stopService(new Intent(appContext, MultiProcessConfigService.class));
    }

    private static void execute(Context context, ConfigTask task) {
        HsGlobalConfigInterface service;
        synchronized (MultiProcessConfigHelper.class) {
            service = sService;
            if (service == null) {
                if (context == null) {
                    LogUtils.e(TAG, "context is null");
                    return;
                }
                sPendingTasks.add(task);
                if (!sBinding) {
                    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    sBinding = appContext.bindService(new Intent(appContext, MultiProcessConfigService.class),
                            sConnection, Context.BIND_AUTO_CREATE);
                    if (!sBinding) {
                        LogUtils.e(TAG, "bind MultiProcessConfigService failed");
                        sPendingTasks.clear();
                    }
                }
                return;
            }
        }
        task.run(service);
    }
}
