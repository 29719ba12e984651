/*
 * Reports the device's current network type and signal strength once, through a callback, as a
 * MobilePhoneState. getMobilePhoneState creates a MyPhoneStateListener and wraps the caller's
 * callback so that the listener unregisters itself before forwarding. It then registers the
 * listener for signal-strength updates, and the result arrives from onSignalStrengthsChanged. On
 * Android S and later with no SIM, the result is delivered at once without listening. Without a
 * TelephonyManager, a fixed "none" state is delivered. The network type comes from NetworkManager,
 * and the signal value from the Wi-Fi RSSI or from SignalStrength.getDbm.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.wellebex.gmubase.bean.MobilePhoneState;
import com.wellebex.gmubase.network.NetworkManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneStateManager {

    /**
     * Lazily created single instance, created under the mLock monitor.
     */
    private static PhoneStateManager mInstance;

    /**
     * Empty array used only as the monitor for creating the instance in getInstance.
     */
    public static byte[] mLock = new byte[0];

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check keeps two racing threads from each creating an instance.
     */
    public static PhoneStateManager getInstance() {
        if (null == mInstance) {
            synchronized (mLock) {
                if (null == mInstance) {
                    mInstance = new PhoneStateManager();
                }
            }
        }

        return mInstance;
    }

    private PhoneStateManager() {
    }


    public void getMobilePhoneState(Context context, final GetMobileNetInfoCallback callback) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            // Without the telephony service, the caller still gets one answer: dbm 0, type "none",
            // no proxy.
            MobilePhoneState state = MobilePhoneState.generateMobilePhoneStateData(0, "none", false);
            callback.onGetMobileNetInfoResult(state);
            return;
        }

        final MyPhoneStateListener myPhoneStateListener = new MyPhoneStateListener();
        // The wrapper stops the listener before forwarding, so after the first result no further
        // signal updates reach the caller's callback.
        myPhoneStateListener.init(context, new GetMobileNetInfoCallback() {
            @Override
            public void onGetMobileNetInfoResult(MobilePhoneState state) {
                myPhoneStateListener.unRegister();
                callback.onGetMobileNetInfoResult(state);
            }
        });
        // The result comes later from the listener, unless register answers immediately.
        myPhoneStateListener.register();
    }

    /**
     * Created per request; init has to run before register, because register and
     * onSignalStrengthsChanged read the context, TelephonyManager and callback that init sets.
     */
    static class MyPhoneStateListener extends PhoneStateListener {

        private Context context;
        private TelephonyManager tm;
        private GetMobileNetInfoCallback callback;

        public void init(Context context, GetMobileNetInfoCallback callback) {
            // Holds the application context, which lives as long as the process, rather than the
            // caller's context.
            this.context = context.getApplicationContext();
            this.callback = callback;
            this.tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        public void register() {
            if (null == tm) {
                MobilePhoneState state = MobilePhoneState.generateMobilePhoneStateData(0, "none", false);
                callback.onGetMobileNetInfoResult(state);
                return;
            }

            // On Android S and later with no SIM present, no signal update is awaited. The answer
            // is built from the network type alone: dbm 0 on Wi-Fi, Integer.MAX_VALUE otherwise.
            // For example, a SIM-less phone with no network gets MAX_VALUE and "none".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!getInstance().hasSimCard(context)) {
                    String mobilePhoneNetType = getMobilePhoneNetType(context);

                    int dbm = mobilePhoneNetType.equals("wifi") ? 0 : Integer.MAX_VALUE;
                    MobilePhoneState mobilePhoneState = MobilePhoneState.generateMobilePhoneStateData(dbm,
                            mobilePhoneNetType,
                            NetworkManager.getInstance().isWifiProxy());

                    callback.onGetMobileNetInfoResult(mobilePhoneState);
                    return;
                }
            }

            // Subscribing to signal strengths makes the system call onSignalStrengthsChanged,
            // which builds and delivers the result.
            tm.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        public void unRegister() {
            if (null != tm) {
                // LISTEN_NONE removes every subscription of this listener.
                tm.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }

        @Override
        @SuppressWarnings("all")
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            String mobilePhoneNetType = getMobilePhoneNetType(context);

            // 获取mobileDbm
            int dbm;
            // Integer.MAX_VALUE marks "no network", as in the SIM-less path of register.
            if (mobilePhoneNetType.equals("none")) {
                dbm = Integer.MAX_VALUE;
            } else if (mobilePhoneNetType.equals("wifi")) {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if (null != wifiManager) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // RSSI of the connected Wi-Fi network in dBm, or 0 when no connection info is
                    // returned.
                    dbm = null != wifiInfo ? wifiInfo.getRssi() : 0;
                } else {
                    dbm = 0;
                }
            } else {
                // Cellular case: dbm stays 0 if getDbm cannot be found or invoked reflectively.
                dbm = 0;
                try {
                    Class clz = signalStrength.getClass();
                    Method method = clz.getMethod("getDbm");
                    dbm = (Integer)method.invoke(signalStrength);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            MobilePhoneState mobilePhoneState = MobilePhoneState.generateMobilePhoneStateData(dbm, mobilePhoneNetType, NetworkManager.getInstance().isWifiProxy());
            callback.onGetMobileNetInfoResult(mobilePhoneState);
        }

        /**
         * Maps NetworkManager's code: -1 to "none", 0 to "unknown", 1 to "wifi", and any other n
         * to n followed by "g", so 4 becomes "4g".
         */
        private String getMobilePhoneNetType(Context context) {
            // 获取mobileNetType
            int netType = NetworkManager.getInstance().getNetWorkType(context);
            switch (netType) {
                case -1:
                    return "none";
                case 0:
                    return "unknown";
                case 1:
                    return "wifi";
                default:
                    return netType + "g";
            }
        }
    }

    /**
     * A SIM counts as present for every state other than unknown or absent, so a PIN-locked SIM
     * also counts.
     */
    private boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        return simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Receives the single MobilePhoneState built for one request.
     */
    public interface GetMobileNetInfoCallback {
        void onGetMobileNetInfoResult(MobilePhoneState data);
    }
}
