/*
 * Turns grayscale rendering of the current activity on or off and stores the state under
 * "isScreenGray" through MultiProcessConfigHelper. Both methods run the same steps on the UI
 * thread and differ only in the ScreenUtils call and the stored value.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.view.View;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.MultiProcessConfigHelper;
import com.wellebex.gmubase.utils.ScreenUtils;

import org.json.JSONObject;

public class GrayJSAPI {

    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        this.mPluginCallback = callback;
    }

    public void open(JSONObject object) {
        // Without a current activity nothing changes and the caller gets 10004.
        final Activity currentActivity = HybridCore.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            // The view change is posted to the UI thread. The success reply is sent from inside
            // the runnable, so it comes only after the view and the stored flag are updated.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View rootView = currentActivity.getWindow().getDecorView();
                    // 让当前Activity变灰
                    ScreenUtils.openGray(rootView);
                    //存储变灰
                    MultiProcessConfigHelper.setConfig(HybridCore.getInstance().getContext(), "isScreenGray", "true");
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                    }
                }
            });
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
            }
        }
    }

    public void close(JSONObject object) {
        final Activity currentActivity = HybridCore.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View rootView = currentActivity.getWindow().getDecorView();
                    // 让当前Activity取消变灰
                    ScreenUtils.closeGray(rootView);
                    //清除存储灰度状态
                    MultiProcessConfigHelper.setConfig(HybridCore.getInstance().getContext(), "isScreenGray", "false");
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                    }
                }
            });
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
            }
        }
    }

}
