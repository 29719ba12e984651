package com.wellebex.gmubase.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态管理：连接状态、网络类型、代理检测和网络变化监听
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    /** 无网络 */
    private static final int NETWORK_NONE = -1;
    /** 未知网络 */
    private static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_5G = 5;

    private static NetworkManager mInstance;

    private final List<NetWorlStateCallBack> mCallBacks = new ArrayList<>();
    private BroadcastReceiver mNetReceiver;
    private Context mReceiverContext;

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    private static Context getContext() {
        return HybridCore.getInstance() == null ? null : HybridCore.getInstance().getContext();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * 当前是否有可用网络连接
     */
    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo(getContext());
        return info != null && info.isConnected();
    }

    /**
     * 当前是否为wifi连接
     */
    public boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前是否设置了（wifi）代理
     */
    public boolean isWifiProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int proxyPort = -1;
        if (!TextUtils.isEmpty(portStr)) {
            try {
                proxyPort = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                proxyPort = -1;
            }
        }
        return !TextUtils.isEmpty(proxyHost) && proxyPort != -1;
    }

    /**
     * 获取网络类型
     *
     * @return -1:无网络 0:未知 1:wifi 2:2G 3:3G 4:4G 5:5G
     */
    public int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    private static String getNetTypeName(int type) {
        switch (type) {
            case NETWORK_NONE:
                return "none";
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
            case NETWORK_3G:
            case NETWORK_4G:
            case NETWORK_5G:
                return type + "g";
            default:
                return "unknown";
        }
    }

    /**
     * 添加网络状态变化监听，首次添加时注册系统网络变化广播
     */
    public synchronized void setNetWorkStatWatcher(NetWorlStateCallBack callBack) {
        if (callBack != null && !mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
        if (mNetReceiver == null && !mCallBacks.isEmpty()) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            mReceiverContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mNetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        notifyNetState(context);
                    }
                }
            };
            mReceiverContext.registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * 移除网络状态变化监听，无监听时注销系统网络变化广播
     */
    public synchronized void removeNetWorkStatCallBack(NetWorlStateCallBack callBack) {
        mCallBacks.remove(callBack);
        if (mCallBacks.isEmpty() && mNetReceiver != null) {
            try {
                mReceiverContext.unregisterReceiver(mNetReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "unregister net receiver fail: " + e.getMessage());
            }
            mNetReceiver = null;
            mReceiverContext = null;
        }
    }

    private void notifyNetState(Context context) {
        int type = getNetWorkType(context);
        List<NetWorlStateCallBack> callBacks;
        synchronized (this) {
            callBacks = new ArrayList<>(mCallBacks);
        }
        for (NetWorlStateCallBack callBack : callBacks) {
            if (type == NETWORK_NONE) {
                callBack.onDisConnect(getNetTypeName(type));
            } else {
                callBack.onConnect(getNetTypeName(type));
            }
        }
    }
}
