/*
 * Streams accelerometer readings to script-side callbacks. start registers one listener with the
 * system sensor service, and onChange adds the current callback to a map under a generated id.
 * Each sensor event is scaled and sent to every callback in that map. offChange removes one or all
 * entries, and stop unregisters the listener without touching the map. All state is static, so
 * every instance shares one registration, one map and the callback last passed to
 * setPluginCallback.
 */
package com.wellebex.JSAPI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.wellebex.gmubase.manager.HybridCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************
 Type：加速度计类，.java文件名称:AccelerometerJSAPI.java 包含对外提供监听加速度计的相关api
 ************************************************************************/

public class AccelerometerJSAPI {

    /**
     * Overwritten by each setPluginCallback call; every method replies through whichever callback
     * was set last, and onChange stores it in the map.
     */
    private static IPluginCallback mPluginCallback; // 操作结果

    /**
     * Keyed by ids from onChange; its values receive every sensor event, so an empty map leaves
     * the listener running with nowhere to send data.
     */
    private static Map<String, IPluginCallback> mPluginCallbackMap = new HashMap<String, IPluginCallback>();

    /**
     * Non-null only while a listener is registered; onChange treats null as "not started".
     */
    private static SensorManager sm = null;
    private static Sensor sensor = null;
    private static SensorEventListener sensorEventListener = new SensorEventListener() {


        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == null) {
                return;
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                JSONObject jsonObject = new JSONObject();

                try {
                    // Each axis is multiplied by -0.1 before sending, so a reading of x = 9.8 goes
                    // out as -0.98.
                    jsonObject.put("x", (-0.1) * x);
                    jsonObject.put("y", (-0.1) * y);
                    jsonObject.put("z", (-0.1) * z);

                    for (IPluginCallback callback: mPluginCallbackMap.values()) {
                        // Null entries are skipped; a JSONException skips delivery to all
                        // callbacks for this event.
                        if (callback != null) {
                            callback.sendSuccessInfoJavascript(jsonObject, true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }


    /***
     * 设置加速度状态
     *
     * 格式：{"interval":"string"}
     *
     * 		interval ：加速度计的监听频率，有效值：{ 'game'}（20ms）,{ 'ui'}（60ms），{ 'normal'}（200ms）
     *
     * 返回：success格式：{}
     *
     * @param object
     */
    public void start(JSONObject object) {

        Context mContext = HybridCore.getInstance().getContext();

        // Stays "normal" when object is null or interval is missing, null or not a string; unknown
        // strings such as "fast" also end in SENSOR_DELAY_NORMAL below.
        String interval = "normal";
        if (object!=null){
            Object tempInterval = object.opt("interval");
            if (object.has("interval") && !object.isNull("interval")
                    && tempInterval instanceof String) {
                interval = object.optString("interval");
            }
        }

        int frequency = SensorManager.SENSOR_DELAY_NORMAL;
        if ("game".equals(interval)) {
            frequency = SensorManager.SENSOR_DELAY_GAME;
        } else if ("ui".equals(interval)) {
            frequency = SensorManager.SENSOR_DELAY_UI;
        }

        // Dropping an earlier registration first means calling start again replaces it with one at
        // the newly chosen rate.
        if (sm != null) {
            sm.unregisterListener(sensorEventListener, sensor);
            sm = null;
        }

        sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            //获得加速度传感器
            sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            //注册传感器
            sm.registerListener(sensorEventListener, sensor, frequency);

            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject(),true);
            }
        } else {
            // Only reached when the sensor service is null; sm stays null, so a later onChange
            // will call start again.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "设备不支持加速度功能");
            }
        }
    }


    /***
     * 停止监听加速度数据
     *
     * 格式：{}
     *
     * 返回：success格式：{}
     *
     * @param object
     */
    public void stop(JSONObject object) {

        // The callback map is kept, so a later start resumes delivery to callbacks added before.
        if (sm != null) {
            sm.unregisterListener(sensorEventListener, sensor);
            sm = null;
        }

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        }
    }


    /***
     * 监听加速度数据返回的事件
     *
     * 格式：{}
     *
     * 返回：success格式：{
     *            	callbackId:''(加速度回调id)
     *            }
     *
     * @param object
     */
    public void onChange(JSONObject object) {

        // Starting here uses the normal rate and sends start's own empty success reply before the
        // callbackId reply below.
        if (sm == null) {
            start(new JSONObject());
        }

        JSONObject resultObject = new JSONObject();
        String callbackId = null;
        try {
            // Ids come from the clock in milliseconds, so two calls in the same millisecond give
            // one id and the second replaces the first entry.
            callbackId = "cbId" + System.currentTimeMillis();
            resultObject.put("callbackId", callbackId);
            mPluginCallbackMap.put(callbackId, mPluginCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(resultObject, true);
        }
    }


    /***
     * 取消监听加速度数据事件
     *
     * 格式：{callbackId:”“}   #([Optional] 为空时，取消所有监听加速度的回调函数)
     *
     * 返回：success格式：{ }
     *
     * @param object
     */
    public void offChange(JSONObject object) {

        boolean hasId = object.has("callbackId");

        Object tempId = object.opt("callbackId");
        // Missing, JSON null or non-string ids all take the remove-all branch; a numeric id such
        // as 5 therefore clears every callback.
        if (!hasId || tempId == null || tempId == JSONObject.NULL
                || !(tempId instanceof String)) {
            mPluginCallbackMap.clear();
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }

        } else {
            String id = object.optString("callbackId");
            if (mPluginCallbackMap.containsKey(id)) {
                mPluginCallbackMap.remove(id);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10003",
                            "未找到指定[callbackId]的回调事件");
                }
            }
        }

    }


}
