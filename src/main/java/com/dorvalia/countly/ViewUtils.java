package com.dorvalia.countly;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 控件资源名
 */
public class ViewUtils {

    /**
     * @return 完整资源名（包名:id/名称），控件无 id 时为空串
     */
    public static String getResourceName(Context context, int id) {
        if (context == null || id == View.NO_ID) {
            return "";
        }
        try {
            return context.getResources().getResourceName(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * @return Activity 类名 + "_" + 控件 id 名，控件无 id 时为空串
     */
    public static String geResourceNameWithActivity(Activity activity, int id) {
        if (activity == null || id == View.NO_ID) {
            return "";
        }
        try {
            return activity.getClass().getSimpleName() + "_" + activity.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
