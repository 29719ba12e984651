/*
 * Keeps one lazily created instance that ties screenshot listening to the app's foreground state.
 * Its constructor registers a HybridCore callback that starts ScreenShotListenManager when the app
 * activates and stops it when the app deactivates. The start and stop methods add or remove
 * listeners on that same manager.
 */
package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 截屏监听管理类：
 *
 */
public class UserCaptureManager {

    private boolean mIsObserve = false;
    private static UserCaptureManager mInstance;

    private UserCaptureManager() {
        HybridCore.getInstance().registerAppStateCallbacks(new HybridCore.IAppStateCallback() {
            @Override
            public void onActivated() {
                ScreenShotListenManager.getInstance().startListen();
            }

            @Override
            public void onDeactivated() {
                ScreenShotListenManager.getInstance().stopListen();
            }
        });
    }

    public static UserCaptureManager getInstance() {
        // The constructor, and so the callback registration, runs only on the first call while
        // mInstance is null.
        if (mInstance == null) {
            mInstance = new UserCaptureManager();
        }
        return mInstance;
    }

    public void startScreenShotListener(ScreenShotListenManager.OnScreenShotListener listener) {
        ScreenShotListenManager.getInstance().registerScreeShotListening(listener);
        mIsObserve = true;
    }

    public void stopScreenShotListener(ScreenShotListenManager.OnScreenShotListener listener) {
        ScreenShotListenManager.getInstance().unRegisterScreenShotListening(listener);
    }

}
