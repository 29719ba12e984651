/*
 * Streams gyroscope readings to JavaScript callers. start registers one static SensorEventListener
 * at the rate named by "interval". Each event after the first turns rotation rates into the angle
 * change since the previous event and sends {x, y, z} to every callback stored by onChange. The
 * sensor manager, sensor, last timestamp and callback map are all static, so all instances share
 * one registration and one subscriber list. stop unregisters the listener but leaves the map as it
 * is.
 */
package com.wellebex.JSAPI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.wellebex.gmubase.manager.HybridCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GyroscopeJSAPI {

    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback) {
        this.mPluginCallback = callback;
    }

    private static SensorManager sm = null;

    private static Sensor sensor = null;

    /**
     * Converts sensor timestamps from nanoseconds to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    /**
     * Timestamp of the previous gyroscope event. A value of 0 means no event has arrived yet, so
     * the next event only sets it.
     */
    private static long mTimestamp = 0L;

    private static SensorEventListener sensorEventListener = new SensorEventListener() {

        // Holds only the latest per-event angle change, overwritten on each event rather than
        // summed.
        private float[] mAngle = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                if (mTimestamp != 0) {
                    // Android gyroscope values are in radians per second, so rate times elapsed
                    // seconds gives the rotation since the last event. For example, events
                    // 20,000,000 ns apart give dT = 0.02, and a rate of 1.5 on x gives x = 0.03.
                    float dT = (event.timestamp - mTimestamp) * NS2S;

                    mAngle[0] = event.values[0] * dT;
                    mAngle[1] = event.values[1] * dT;
                    mAngle[2] = event.values[2] * dT;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("x", mAngle[0]);
                        data.put("y", mAngle[1]);
                        data.put("z", mAngle[2]);
                        // Null entries, stored when onChange ran without a callback, are skipped.
                        Iterator it = mPluginCallbackMap.values().iterator();
                        while (it.hasNext()) {
                            IPluginCallback callback = (IPluginCallback) it.next();
                            if (callback != null) {
                                callback.sendSuccessInfoJavascript(data, true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Set on every gyroscope event, including the first, so the next event measures
                // from here.
                mTimestamp = event.timestamp;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void start(JSONObject object) {
        Context context = HybridCore.getInstance().getContext();
        String interval = "normal";
        if (object != null) {
            Object val = object.opt("interval");
            // Only a string interval is used, and a missing, null or non-string value keeps
            // "normal". An unknown string also falls through to SENSOR_DELAY_NORMAL.
            if (!object.has("interval") || object.isNull("interval") || !(val instanceof String)) {
                interval = "normal";
            } else {
                interval = object.optString("interval");
            }
        }
        int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

        if ("game".equals(interval)) {
            sensorDelay = SensorManager.SENSOR_DELAY_GAME;
        } else if ("ui".equals(interval)) {
            sensorDelay = SensorManager.SENSOR_DELAY_UI;
        } else {
            sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
        }

        // Any earlier registration is removed first, so a second start does not attach the
        // listener twice. Resetting mTimestamp keeps the gap since the last run from becoming one
        // large dT.
        if (sm != null) {
            sm.unregisterListener(sensorEventListener, sensor);
            sm = null;
        }
        mTimestamp = 0L;
        sm = (SensorManager) (context.getSystemService(Context.SENSOR_SERVICE));
        sensor = sm != null ? sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        // Success needs both a gyroscope sensor and a successful registration. Otherwise the
        // caller gets 10004.
        if (sensor != null && sm.registerListener(sensorEventListener, sensor, sensorDelay)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject(), true);
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "设备不支持陀螺仪功能");
            }
        }
    }

    public void stop(JSONObject object) {
        if (sm != null) {
            sm.unregisterListener(sensorEventListener, sensor);
            sm = null;
        }
        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        }
    }

    private static Map<String, IPluginCallback> mPluginCallbackMap = new HashMap<>();

    public void onChange(JSONObject object) {
        JSONObject data = new JSONObject();
        try {
            long callbackId = System.currentTimeMillis();
            // Ids are "cbId" followed by the current time in milliseconds, so a call at 123 ms
            // yields cbId123. An equal id replaces the earlier entry.
            data.put("callbackId", "cbId" + callbackId);
            mPluginCallbackMap.put("cbId" + callbackId, mPluginCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(data, true);
        }
    }

    public void offChange(JSONObject object) {
        boolean haveArg = object.has("callbackId");
        Object val = object.opt("callbackId");
        // A missing, null or non-string callbackId clears every subscriber. A string id removes
        // only that entry, and an unknown id fails with 10003.
        if (!haveArg || val == null || val == JSONObject.NULL || !(val instanceof String)) {
            mPluginCallbackMap.clear();
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        } else {
            String callbackId = object.optString("callbackId");
            if (mPluginCallbackMap.containsKey(callbackId)) {
                mPluginCallbackMap.remove(callbackId);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10003", "未找到指定[callbackId]的回调事件");
                }
            }
        }
    }
}
