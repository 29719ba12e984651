/*
 * Exposes three UI-thread JS calls: a short on-screen tip, switching the screen between landscape
 * and portrait, and starting a scan on the current jsnative page. setLandscape casts the
 * instance's context to the Activity whose orientation it changes.
 */
package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ToastDialog;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class SystemModule extends WXModule {

    @JSMethod(uiThread = true)
    public void showTip(String msg, JSCallback callback) {
        Log.d("SystemModule", "showTip message = " + msg);
        // Devices whose manufacturer string is exactly "OPPO" get a ToastDialog that closes itself
        // after 1500 ms; all others get a short system Toast.
        if ("OPPO".equals(Build.MANUFACTURER)) {
            ToastDialog.show(mWXSDKInstance.getContext(), msg, false, null);
            ToastDialog.setAutoDismiss(true, 1500);//设置自动取消的时间，1.5s
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @JSMethod(uiThread = true)
    public void setLandscape(boolean landscape, JSCallback cb) {
        Log.d("SystemModule", "setLandscape landscape = " + landscape);
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // Only the landscape branch turns on immersive mode; the portrait branch changes the
        // orientation alone.
        if (landscape) {
            ((PageBaseActivity) activity).setImmersiveMode(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The flag is stored on the instance for both directions.
        mWXSDKInstance.setIsForceLandScape(landscape);
    }

    @JSMethod(uiThread = true)
    public void debug(JSCallback cb) {
        Log.d("SystemModule", "debug");
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // Nothing happens when the current page is of another type.
        if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof CommonJsNativeFragment) {
            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).scan();
        }
    }

}
