/*
 * Relays compass readings from the shared compass instance of SensorDeviceMotionManager to
 * script-side callbacks. start registers a handler that turns each three-value reading into a
 * direction and an accuracy label and sends it to every callback in a static map. onChange adds
 * the current reply callback to that map under a generated id, and offChange removes one or all
 * entries. The map is shared by all instances, while the reply callback is per instance and is
 * used without a null check, so setPluginCallback must be called first.
 */
package com.wellebex.JSAPI;

import android.hardware.SensorManager;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.SensorDeviceMotionManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JSONUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 Type: 指南针类，文件名称:CompassJSAPI.java  包含对外提供监听指南针的相关api
 ******************************************************/

public class CompassJSAPI {

    private static Map<String, IPluginCallback> mPluginCallbackMap = new HashMap<String, IPluginCallback>();

    private IPluginCallback mPluginCallback = null; // 操作结果


    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }


    /***
     * 开始监听指南针数据
     *
     * 格式：{}
     *
     * 返回：success格式：{ }
     *
     * @param object
     */
    public void start(JSONObject object){
        // Listening runs at the normal sensor rate, and readings reach only callbacks already put
        // in the map by onChange.
        int sensor = SensorDeviceMotionManager.getDeviceCompassInstance().startDeviceMotionListening(HybridCore.getInstance().getContext(), SensorManager.SENSOR_DELAY_NORMAL, new SensorDeviceMotionManager.OnDeviceMotionResultInterface() {
            @Override
            public void onResult(float[] values,int accuracy) {

                // Readings that are not exactly three values long are dropped; only the first
                // value is sent, as direction.
                if(values != null && values.length == 3) {
                    JSONObject info = new JSONObject();

                    try {
                        info.put("direction", values[0]);
                        String compassAccuracy = null;

                        // Any accuracy value outside these five status constants is labelled
                        // "unknow".
                        switch (accuracy) {
                            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                                compassAccuracy = "unreliable";
                                break;
                            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                                compassAccuracy = "low";
                                break;
                            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                                compassAccuracy = "medium";
                                break;
                            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                                compassAccuracy = "high";
                                break;
                            case SensorManager.SENSOR_STATUS_NO_CONTACT:
                                compassAccuracy = "no-contact";
                                break;
                            default:
                                compassAccuracy = "unknow";
                        }

                        info.put("accuracy", compassAccuracy);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Collection<IPluginCallback> iPluginCallbacks = mPluginCallbackMap.values();
                    for (IPluginCallback callback : iPluginCallbacks ) {
                        callback.sendSuccessInfoJavascript(info, true);
                    }
                }
            }
        });

        // 0：启动成功，1：已经启动，2：启动失败
        if(sensor == 0){
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        }
        else if(sensor == 1){
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:已经启动了监听，请先停止");
        }
        else if(sensor == 2){
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:启动失败");
        }
    }


    /***
     * 停止监听指南针数据
     *
     * 格式：{}
     *
     * 返回：success格式：{}
     *
     * @param object
     */
    public void stop(JSONObject object){
        SensorDeviceMotionManager.getDeviceCompassInstance().stopDeviceMotionListening();
        // Reports success whether or not listening was active; the callback map is kept, so
        // registered ids get data again after a new start.
        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
    }

    /***
     * 监听指南针数据返回的事件
     *
     * 格式：{}
     *
     * 返回：success格式：{
     * callbackId:''(指南针回调id)
     * }
     *
     * @param object
     */
    public void onChange(JSONObject object){

        JSONObject resultObject = new JSONObject();
        String callbackId = null;
        try {
            // The id is computed from the current time in milliseconds and is used as the map key.
            callbackId = GmuUtils.md5(""+System.currentTimeMillis());
            resultObject.put("callbackId", callbackId);
            mPluginCallbackMap.put(callbackId, mPluginCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPluginCallback.sendSuccessInfoJavascript(resultObject, true);
    }


    /***
     * 取消监听指南针数据事件
     *
     * 格式：{callbackId:”“}   #([Optional] 为空时，取消所有监听指南针的回调函数)
     *
     * 返回：success格式：{ }
     *
     * @param object
     */
    public void offChange(JSONObject object){
        String id = JSONUtil.optString(object, "callbackId");

        // TextUtils.isEmpty treats both null and "" as empty, so a missing or blank callbackId
        // clears every registered callback.
        if (TextUtils.isEmpty(id)) {
            mPluginCallbackMap.clear();
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        }
        else {
            if(mPluginCallbackMap.containsKey(id)){
                mPluginCallbackMap.remove(id);
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
            else{
                mPluginCallback.sendFailInfoJavascript(null, "10003", "未找到指定[callbackId]的回调事件");
            }
        }

    }
}
