package com.wellebex.JSAPI;

import static com.wellebex.host.AppStart.answerOf;
import static com.wellebex.host.AppStart.callJsapi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import com.wellebex.host.AppStart;
import com.wellebex.host.AppStart.PageEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** accelerometer.*, gyroscope.*, compass.* and deviceMotion.* from the home page, fed by the device's sensors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class SensorsTest {

    private WebView web;
    private ShadowSensorManager sensors;

    /** The device reports a reading; returns the event data the page got, or null if it got none. */
    private JSONObject feed(Sensor sensor, long timestamp, float... values) throws Exception {
        int before = PageEngine.scriptsOf(web).size();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(values).build());
        shadowOf(Looper.getMainLooper()).idle();
        if (PageEngine.scriptsOf(web).size() == before) {
            return null;
        }
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.endsWith(",true)"));
        return answerOf(script).getJSONObject("data");
    }

    private static String code(String script) throws Exception {
        return answerOf(script).getJSONObject("info").getString("error_code");
    }

    @Test
    public void sensorEventsReachThePage() throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        web = AppStart.findWebView(home.getWindow().getDecorView());
        sensors = shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);

        // accelerometer: start, subscribe, readings scaled by -0.1; an unknown callbackId; stop ends the readings
        assertEquals("0", code(callJsapi(web, "accelerometer.start", "{\"interval\":\"game\"}")));
        String accId = answerOf(callJsapi(web, "accelerometer.onChange", "{}")).getJSONObject("data").getString("callbackId");
        JSONObject acc = feed(accelerometer, 1, 10f, -20f, 98f);
        assertEquals(-1.0, acc.getDouble("x"), 1e-4);
        assertEquals(2.0, acc.getDouble("y"), 1e-4);
        assertEquals(-9.8, acc.getDouble("z"), 1e-4);
        assertEquals("10003", code(callJsapi(web, "accelerometer.offChange", "{\"callbackId\":\"cbId0\"}")));
        assertEquals("0", code(callJsapi(web, "accelerometer.offChange", "{\"callbackId\":\"" + accId + "\"}")));
        assertEquals(null, feed(accelerometer, 2, 1f, 1f, 1f));
        assertEquals("0", code(callJsapi(web, "accelerometer.stop", "{}")));

        // gyroscope: the rotation over the time since the previous reading (rad/s × s)
        assertEquals("0", code(callJsapi(web, "gyroscope.start", "{}")));
        String gyroId = answerOf(callJsapi(web, "gyroscope.onChange", "{}")).getJSONObject("data").getString("callbackId");
        assertEquals(null, feed(gyroscope, 1_000_000_000L, 2f, 4f, 6f));
        JSONObject turn = feed(gyroscope, 1_500_000_000L, 2f, 4f, 6f);
        assertEquals(1.0, turn.getDouble("x"), 1e-3);
        assertEquals(2.0, turn.getDouble("y"), 1e-3);
        assertEquals(3.0, turn.getDouble("z"), 1e-3);
        // at a day's uptime (nanosecond timestamps near 8.64e13) the time step keeps its precision
        feed(gyroscope, 86_400_000_000_000L, 2f, 4f, 6f);
        turn = feed(gyroscope, 86_400_500_000_000L, 2f, 4f, 6f);
        assertEquals(1.0, turn.getDouble("x"), 1e-3);
        assertEquals(3.0, turn.getDouble("z"), 1e-3);
        assertEquals("10003", code(callJsapi(web, "gyroscope.offChange", "{\"callbackId\":\"cbId0\"}")));
        assertEquals("0", code(callJsapi(web, "gyroscope.stop", "{}")));
        assertEquals(null, feed(gyroscope, 2_000_000_000L, 2f, 4f, 6f));
        assertEquals("0", code(callJsapi(web, "gyroscope.offChange", "{\"callbackId\":\"" + gyroId + "\"}")));

        // compass: needs a magnetometer; lying flat with magnetic north to the left, the top points east (90°)
        JSONObject noSensor = answerOf(callJsapi(web, "compass.start", "{}"));
        assertEquals("10004", noSensor.getJSONObject("info").getString("error_code"));
        sensors.addSensor(magnetic);
        callJsapi(web, "compass.onChange", "{}");
        assertEquals("0", code(callJsapi(web, "compass.start", "{}")));
        assertEquals("10004", code(callJsapi(web, "compass.start", "{}")));
        assertEquals(null, feed(accelerometer, 1, 0f, 0f, 9.81f));
        JSONObject compass = feed(magnetic, 2, -30f, 0f, -40f);
        assertEquals(90.0, compass.getDouble("direction"), 0.5);
        assertEquals("high", compass.getString("accuracy"));
        assertEquals("10003", code(callJsapi(web, "compass.offChange", "{\"callbackId\":\"unknown\"}")));
        assertEquals("0", code(callJsapi(web, "compass.stop", "{}")));
        assertEquals(null, feed(magnetic, 3, -30f, 0f, -40f));
        assertEquals("0", code(callJsapi(web, "compass.offChange", "{}")));

        // deviceMotion: alpha/beta/gamma in the W3C sense (alpha counter-clockwise); a second start is refused
        callJsapi(web, "deviceMotion.onChange", "{}");
        assertEquals("0", code(callJsapi(web, "deviceMotion.start", "{\"interval\":\"ui\"}")));
        assertEquals("10004", code(callJsapi(web, "deviceMotion.start", "{}")));
        feed(accelerometer, 1, 0f, 0f, 9.81f);
        JSONObject motion = feed(magnetic, 2, -30f, 0f, -40f);
        assertEquals(270.0, motion.getDouble("alpha"), 0.5);
        assertEquals(0.0, motion.getDouble("beta"), 0.5);
        assertEquals(0.0, motion.getDouble("gamma"), 0.5);
        assertEquals("0", code(callJsapi(web, "deviceMotion.offChange", "{}")));
        assertEquals(null, feed(magnetic, 3, -30f, 0f, -40f));
        assertEquals("0", code(callJsapi(web, "deviceMotion.stop", "{}")));
    }
}
