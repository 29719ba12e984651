package com.wellebex.gmubase.manager;

import android.app.Activity;

/**
 * 应用被系统回收后重新打开页面时的处理
 */
public interface IAppKillBySystemReopenListener {
    void onAppKillBySystemReopen(Activity activity);
}
