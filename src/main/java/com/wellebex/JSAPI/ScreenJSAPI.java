/*
 * Lets JavaScript keep the screen awake, stop orientation listening on the current page, and
 * listen for user screenshots. The plugin callback is static, so the last setPluginCallback call
 * is used by every instance and by the screenshot listener. The screenshot listener is one static
 * object, so the start and stop calls pass the same instance to UserCaptureManager. Both calls are
 * posted to the main looper.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.UserCaptureManager;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.plugin.HSJSCallbackManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenJSAPI {

    /**
     * Static and shared by every instance; each setPluginCallback call replaces it.
     */
    private static IPluginCallback mPluginCallback;
    private static HLPushReceiveCallBack mPushCallBack;

    /**
     * Single static listener, so the object passed to stop is the same one passed to start.
     */
    private static final ScreenShotListenManager.DefaultOnScreenShotListener
        ON_SCREEN_SHOT_LISTENER = new ScreenShotListenManager.DefaultOnScreenShotListener() {
        @Override
        public boolean onShotImagePath(String imagePath) {
            // On each screenshot a callback stored in HSJSCallbackManager under
            // "globalScreenShot"/"onUserCaptureScreen" is looked up. If none is stored yet, the
            // current static callback is stored and used, so later screenshots go to that stored
            // callback even after setPluginCallback changes.
            IPluginCallback pluginCallback = HSJSCallbackManager.getInstance().getJSCallback(
                "globalScreenShot", "onUserCaptureScreen");
            if(pluginCallback == null) {
                HSJSCallbackManager.getInstance().storeJSCallback("globalScreenShot", "onUserCaptureScreen", null,
                    mPluginCallback);
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
            } else {
                pluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
            }
            return false;
        }
    };

    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    public void setKeepScreenOn(JSONObject jsonObject) {
        // A null object or an absent key gives 10001.
        if (jsonObject == null || !jsonObject.has("keepScreenOn")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[keepScreenOn]");
            }
            return;
        }
        // optString returns "null" for an explicit JSON null, and also for the string "null"; both
        // count as missing.
        if ("null".equals(jsonObject.optString("keepScreenOn"))){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[keepScreenOn]");
            }
            return;
        }
        // optBoolean takes true or a "true" string in any case. Other values, such as 1, give
        // false, and false clears the flag.
        boolean isOnControl = jsonObject.optBoolean("keepScreenOn", false);
        final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (isOnControl){
            if (activity != null) {
                // Window flags change on the UI thread, and the success reply below is sent at
                // once, before the posted code runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("result", "success");
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No current activity gives 10004 and the flag is left unchanged.
                if (mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:当前Activity已销毁");
                }
            }
        } else {
            // Same path as above, but it clears FLAG_KEEP_SCREEN_ON instead of adding it.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("result", "success");
                    if (mPluginCallback != null){
                        mPluginCallback.sendSuccessInfoJavascript(resultObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:当前Activity已销毁");
                }
            }
        }
    }

    public void resetSupportScreenOrientation(JSONObject jsonObject){
        Object currPage = HybridCore.getInstance().getPageManager().getCurrentPage();
        // Only PageBaseFragment pages are handled; any other page gets no reply. Success is sent
        // before the listener is disabled.
        if(currPage instanceof PageBaseFragment){
            if (mPluginCallback != null){
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }
            ((PageBaseFragment)currPage).disablePhoneOrientationEventListener();
        }
    }

    /**
     * 开始监听用户截屏
     *
     */
    public void onUserCaptureScreen(JSONObject jsonObject){
        // Posted to the main looper, so it works when called from any thread; it sends no reply to
        // JavaScript.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserCaptureManager.getInstance().startScreenShotListener(ON_SCREEN_SHOT_LISTENER);
            }
        });
    }

    /**
     * 停止监听用户截屏
     *
     */
    public void offUserCaptureScreen(JSONObject jsonObject){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper like the start call, so start and stop run in the
                // order they were called.
                UserCaptureManager.getInstance().stopScreenShotListener(ON_SCREEN_SHOT_LISTENER);
            }
        });
    }
}
