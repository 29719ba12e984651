package com.wellebex.jsnative.extend.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * 定位模块（geolocation）：取一次当前位置、持续监听位置、取消监听
 * params: {"enableHighAccuracy":[bool]}
 * 成功回调 {"coords":{"longitude","latitude","accuracy","altitude","speed","heading"},"timestamp"[,"watchId"]}
 * 失败回调 {"errorCode":[int],"errorMsg":[string]}
 */
public class GeolocationModule extends WXModule {

    private static final int ERROR_NO_PERMISSION = 1;
    private static final int ERROR_NO_PROVIDER = 2;

    private final Map<String, LocationListener> mWatchers = new HashMap<>();
    private int mWatchIdSeq = 0;

    @JSMethod
    public void getCurrentPosition(final JSCallback successCallback, JSCallback errorCallback, String params) {
        final LocationManager manager = getLocationManager(errorCallback);
        if (manager == null) {
            return;
        }
        String provider = selectProvider(manager, params, errorCallback);
        if (provider == null) {
            return;
        }
        requestSingle(manager, provider, successCallback);
    }

    @JSMethod
    public void watchPosition(final JSCallback successCallback, JSCallback errorCallback, String params) {
        final LocationManager manager = getLocationManager(errorCallback);
        if (manager == null) {
            return;
        }
        String provider = selectProvider(manager, params, errorCallback);
        if (provider == null) {
            return;
        }
        final String watchId = String.valueOf(++mWatchIdSeq);
        LocationListener listener = new SimpleLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Map<String, Object> result = toResult(location);
                result.put("watchId", watchId);
                if (successCallback != null) {
                    successCallback.invokeAndKeepAlive(result);
                }
            }
        };
        mWatchers.put(watchId, listener);
        requestUpdates(manager, provider, listener);
    }

    @JSMethod
    public void clearWatch(String watchId) {
        LocationListener listener = mWatchers.remove(watchId);
        if (listener != null && mWXSDKInstance != null) {
            LocationManager manager = (LocationManager) mWXSDKInstance.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(listener);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() != null && !mWatchers.isEmpty()) {
            LocationManager manager = (LocationManager) mWXSDKInstance.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (LocationListener listener : mWatchers.values()) {
                    manager.removeUpdates(listener);
                }
            }
        }
        mWatchers.clear();
    }

    private LocationManager getLocationManager(JSCallback errorCallback) {
        Context context = mWXSDKInstance.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sendError(errorCallback, ERROR_NO_PERMISSION, "no location permission");
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            sendError(errorCallback, ERROR_NO_PROVIDER, "location service unavailable");
        }
        return manager;
    }

    private String selectProvider(LocationManager manager, String params, JSCallback errorCallback) {
        boolean highAccuracy = false;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = JSON.parseObject(params);
                highAccuracy = json != null && json.getBooleanValue("enableHighAccuracy");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (highAccuracy && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        sendError(errorCallback, ERROR_NO_PROVIDER, "location provider disabled");
        return null;
    }

    @SuppressLint("MissingPermission")
    private void requestSingle(LocationManager manager, String provider, final JSCallback successCallback) {
        manager.requestSingleUpdate(provider, new SimpleLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (successCallback != null) {
                    successCallback.invoke(toResult(location));
                }
            }
        }, Looper.getMainLooper());
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates(LocationManager manager, String provider, LocationListener listener) {
        manager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
    }

    private static Map<String, Object> toResult(Location location) {
        Map<String, Object> coords = new HashMap<>();
        coords.put("longitude", location.getLongitude());
        coords.put("latitude", location.getLatitude());
        coords.put("accuracy", location.getAccuracy());
        coords.put("altitude", location.getAltitude());
        coords.put("speed", location.getSpeed());
        coords.put("heading", location.getBearing());
        Map<String, Object> result = new HashMap<>();
        result.put("coords", coords);
        result.put("timestamp", location.getTime());
        return result;
    }

    private static void sendError(JSCallback errorCallback, int code, String msg) {
        if (errorCallback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("errorCode", code);
            result.put("errorMsg", msg);
            errorCallback.invoke(result);
        }
    }

    private abstract static class SimpleLocationListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
