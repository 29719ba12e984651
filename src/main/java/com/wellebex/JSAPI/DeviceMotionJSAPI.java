/*
 * Bridges device-orientation readings from the shared SensorDeviceMotionManager to JavaScript
 * callers. start picks a rate code and registers one listener, and each reading from it is sent to
 * every callback that onChange stored under a generated id. offChange removes one id or all of
 * them. The callback map is static, so all instances of this class share one subscriber list.
 */
package com.wellebex.JSAPI;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.SensorDeviceMotionManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JSONUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMotionJSAPI {

    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        this.mPluginCallback = callback;
    }

    public void start(JSONObject object) {
        // Interval names map to rate codes 1 to 3. Any other name, including a missing one, falls
        // back to "normal" (3), so times.get cannot return null below.
        Map<String, Integer> times = new HashMap<>(3);
        times.put("game", 1);
        times.put("ui", 2);
        times.put("normal", 3);
        String interval = JSONUtil.optString(object, "interval");
        if (!times.containsKey(interval)) {
            interval = "normal";
        }
        int res = SensorDeviceMotionManager.getDeviceMotionInstance().startDeviceMotionListening(
                HybridCore.getInstance().getContext(),
                times.get(interval),
                new SensorDeviceMotionManager.OnDeviceMotionResultInterface() {
                    @Override
                    public void onResult(float[] angle, int code) {
                        // Readings without exactly three values are dropped. A valid reading
                        // becomes {alpha, beta, gamma} from indexes 0, 1 and 2.
                        if (angle == null || angle.length != 3) {
                            return;
                        }
                        // 回调注册的所有监听函数
                        JSONObject data = new JSONObject();
                        try {
                            data.put("alpha", angle[0]);
                            data.put("beta", angle[1]);
                            data.put("gamma", angle[2]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The shared map is read again for each reading, so onChange and offChange
                        // take effect on the next reading without a restart.
                        Iterator it = mPluginCallbackMap.values().iterator();
                        while (it.hasNext()) {
                            IPluginCallback callback = (IPluginCallback) it.next();
                            callback.sendSuccessInfoJavascript(data, true);
                        }
                    }
                });
        // The manager's result picks the reply: 0 succeeds, 1 means listening is already on, and 2
        // means start failed. Any other value sends no reply.
        if (res == 0) {
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        } else if (res == 1) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:已经启动了监听，请先停止");
        } else if (res == 2) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:启动失败");
        }
    }

    public void stop(JSONObject object) {
        SensorDeviceMotionManager.getDeviceMotionInstance().stopDeviceMotionListening();
        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
    }

    private static Map<String, IPluginCallback> mPluginCallbackMap = new HashMap<>();

    public void onChange(JSONObject object) {
        JSONObject data = new JSONObject();
        try {
            // The id is the MD5 text of the current time in milliseconds, so an equal id maps onto
            // the same single entry.
            long callbackId = System.currentTimeMillis();
            data.put("callbackId", GmuUtils.md5(callbackId + ""));
            mPluginCallbackMap.put(GmuUtils.md5(callbackId + ""), mPluginCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPluginCallback.sendSuccessInfoJavascript(data, true);
    }

    public void offChange(JSONObject object) {
        String callbackId = JSONUtil.optString(object, "callbackId");
        // An empty or missing id removes every registered callback. Otherwise only a known id is
        // removed, and an unknown one fails with 10003.
        if (TextUtils.isEmpty(callbackId)) {
            mPluginCallbackMap.clear();
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        } else {
            if (mPluginCallbackMap.containsKey(callbackId)) {
                mPluginCallbackMap.remove(callbackId);
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "未找到指定[callbackId]的回调事件");
            }
        }
    }

}
