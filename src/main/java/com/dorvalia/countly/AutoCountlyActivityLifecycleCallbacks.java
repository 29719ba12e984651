package com.dorvalia.countly;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * 自动打点：Activity 生命周期转给 AutoCountly，并把窗口触摸事件交给 AutoCountly 做点击打点
 */
public class AutoCountlyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Window window = activity.getWindow();
        if (window != null && !(window.getCallback() instanceof TouchCallback)) {
            window.setCallback(new TouchCallback(window.getCallback(), activity));
        }
        AutoCountly.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AutoCountly.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static class TouchCallback extends WindowCallbackWrapper {

        private final Activity activity;

        TouchCallback(Window.Callback wrapped, Activity activity) {
            super(wrapped);
            this.activity = activity;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            AutoCountly.getInstance().dispatchTouchEvent(activity, event);
            return super.dispatchTouchEvent(event);
        }
    }
}
