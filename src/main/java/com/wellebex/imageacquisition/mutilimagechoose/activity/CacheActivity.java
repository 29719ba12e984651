package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 相册选择流程中打开的页面栈，完成或取消选择时一起关闭
 */
public class CacheActivity {

    public static LinkedList<Activity> activityList = new LinkedList<>();

    public static void addActivity(Activity activity) {
        if (activityList == null) {
            activityList = new LinkedList<>();
        }
        activityList.add(activity);
    }

    /**
     * 关闭栈中所有页面并清空
     */
    public static void finishActivity() {
        if (activityList == null) {
            return;
        }
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
