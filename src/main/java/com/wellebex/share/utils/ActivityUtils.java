/*
 * Treats a null context as finished, an Activity as finished when isFinishing() is true, and any
 * other context as not finished.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {

    /**
     * check if activity is finished
     *
     * @param context context
     * @return boolean
     */
    public static boolean isActivityFinished(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity != null && activity.isFinishing();
        }
        return false;
    }

}
