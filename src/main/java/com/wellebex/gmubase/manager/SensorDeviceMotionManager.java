package com.wellebex.gmubase.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.wellebex.gmubase.utils.LogUtils;

/**
 * 设备方向监听（加速度计 + 地磁传感器）。两个实例：
 * 指南针 {@link #getDeviceCompassInstance()}：values = {方向(0~360，正北为0顺时针), 俯仰角, 横滚角}，accuracy 为地磁传感器精度；
 * 设备方向 {@link #getDeviceMotionInstance()}：values = {alpha(0~360，绕z轴逆时针), beta(-180~180，绕x轴), gamma(-90~90，绕y轴)}，单位为度。
 */
public class SensorDeviceMotionManager implements SensorEventListener {
    private static final String TAG = "SensorDeviceMotionManager";

    // startDeviceMotionListening 的返回值
    private static final int START_SUCCESS = 0;
    private static final int START_ALREADY = 1;
    private static final int START_FAILED = 2;

    private static SensorDeviceMotionManager mDeviceMotionInstance;
    private static SensorDeviceMotionManager mDeviceCompassInstance;

    private final boolean mIsCompass;
    private SensorManager mSensorManager;
    private OnDeviceMotionResultInterface mResultInterface;
    private float[] mGravity;
    private float[] mGeomagnetic;
    private int mAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;

    public interface OnDeviceMotionResultInterface {
        void onResult(float[] values, int accuracy);
    }

    private SensorDeviceMotionManager(boolean isCompass) {
        mIsCompass = isCompass;
    }

    public static synchronized SensorDeviceMotionManager getDeviceMotionInstance() {
        if (mDeviceMotionInstance == null) {
            mDeviceMotionInstance = new SensorDeviceMotionManager(false);
        }
        return mDeviceMotionInstance;
    }

    public static synchronized SensorDeviceMotionManager getDeviceCompassInstance() {
        if (mDeviceCompassInstance == null) {
            mDeviceCompassInstance = new SensorDeviceMotionManager(true);
        }
        return mDeviceCompassInstance;
    }

    /**
     * 开始监听
     *
     * @param context 上下文
     * @param rate    SensorManager.SENSOR_DELAY_*
     * @param result  结果回调
     * @return 0：启动成功，1：已经启动，2：启动失败
     */
    public synchronized int startDeviceMotionListening(Context context, int rate, OnDeviceMotionResultInterface result) {
        if (mResultInterface != null) {
            return START_ALREADY;
        }
        SensorManager sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return START_FAILED;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetic == null) {
            LogUtils.e(TAG, "accelerometer or magnetic field sensor not available");
            return START_FAILED;
        }
        mGravity = null;
        mGeomagnetic = null;
        mAccuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;
        if (!sensorManager.registerListener(this, accelerometer, rate)) {
            return START_FAILED;
        }
        if (!sensorManager.registerListener(this, magnetic, rate)) {
            sensorManager.unregisterListener(this);
            return START_FAILED;
        }
        mSensorManager = sensorManager;
        mResultInterface = result;
        return START_SUCCESS;
    }

    /**
     * 停止监听
     */
    public synchronized void stopDeviceMotionListening() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mSensorManager = null;
        mResultInterface = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values.clone();
            mAccuracy = event.accuracy;
        } else {
            return;
        }
        OnDeviceMotionResultInterface resultInterface = mResultInterface;
        if (resultInterface == null || mGravity == null || mGeomagnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        float azimuth = (float) Math.toDegrees(orientation[0]);
        float pitch = (float) Math.toDegrees(orientation[1]);
        float roll = (float) Math.toDegrees(orientation[2]);
        if (mIsCompass) {
            resultInterface.onResult(new float[]{(azimuth + 360) % 360, pitch, roll}, mAccuracy);
        } else {
            // W3C deviceorientation 约定：alpha 逆时针增大，beta 顶边抬起为正，gamma 右边下沉为正
            resultInterface.onResult(toW3cOrientation(rotation), mAccuracy);
        }
    }

    private static float[] toW3cOrientation(float[] r) {
        double alpha;
        double beta;
        double gamma;
        if (r[8] > 0 || (r[8] == 0 && r[6] > 0)) {
            alpha = Math.atan2(-r[1], r[4]);
            beta = Math.asin(r[7]);
            gamma = r[8] > 0 ? Math.atan2(-r[6], r[8]) : -Math.PI / 2;
        } else if (r[8] < 0 || r[6] < 0) {
            alpha = Math.atan2(r[1], -r[4]);
            beta = -Math.asin(r[7]);
            beta += beta >= 0 ? -Math.PI : Math.PI;
            gamma = r[8] < 0 ? Math.atan2(r[6], -r[8]) : -Math.PI / 2;
        } else {
            alpha = Math.atan2(r[3], r[0]);
            beta = r[7] > 0 ? Math.PI / 2 : -Math.PI / 2;
            gamma = 0;
        }
        return new float[]{(float) ((Math.toDegrees(alpha) + 360) % 360),
                (float) Math.toDegrees(beta), (float) Math.toDegrees(gamma)};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mAccuracy = accuracy;
        }
    }
}
