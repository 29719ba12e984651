/*
 * Application initializer named FILE_TBS_GMU, with priority 1, that prepares the TBS library when
 * the application is created and asks to run first after privacy consent.
 */
package com.wellebex.filegmu;

import android.app.Application;

import com.wellebex.gmubase.manager.DefaultAppInitializerImpl;

public class FileTbsGmuInit extends DefaultAppInitializerImpl {

    @Override
    public boolean initOnApplicationCreate(Application application) {
        TbsPrepareManager.prepareTbsLibrary();
        return true;
    }

    @Override
    public String getInitializerName() {
        return "FILE_TBS_GMU";
    }

    @Override
    public int priority() {
        return 1;
    }

    @Override
    public boolean shouldFirstInitAfterPrivacy() {
        // TBS X5 需要在隐私同意后加载
        return true;
    }
}
