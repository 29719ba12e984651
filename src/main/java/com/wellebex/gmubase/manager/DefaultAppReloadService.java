/*
 * Restarts an app that the system killed and that is now being reopened: it starts a splash screen
 * in a fresh task, then kills the mini-app process through the HybridCore page manager.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Intent;

import com.wellebex.gmubase.utils.LogUtils;

/**
 * 默认App重启服务实现类
 */
public class DefaultAppReloadService implements IAppKillBySystemReopenListener {

    private static final String TAG = "DefaultAppReloadService";

    @Override
    public void onAppKillBySystemReopen(Activity activity) {
        LogUtils.w(TAG, "应用重启");
        Intent intent;
        try {
            // 防止类找不到 导致退出 启动页定义在别的包名中 后期维护包名时需注意
            Class splashClass = Class.forName("com.wellebex.application.base.CommonSplashActivity");
            intent = new Intent(activity, splashClass);
        } catch (ClassNotFoundException e) {
            // Falls back to the package's launcher intent when the splash class cannot be loaded.
            intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        }
        // FLAG_ACTIVITY_CLEAR_TASK = 0x00008000;
        intent.setFlags(0x00008000);
        // FLAG_ACTIVITY_NEW_TASK = 0x10000000;
        intent.addFlags(0x10000000);
        // The activity is started before the mini-app process is killed, and the two flags make
        // the restart replace the existing task.
        activity.startActivity(intent);
        HybridCore.getInstance().getPageManager().killMiniappProcess();
    }
}
