/*
 * Exposes the process-wide GlobalTempConfigData store to other processes over AIDL. Each bind
 * returns a new stub whose reads and writes go straight to that static store, so all bound clients
 * share one set of keys.
 */
package com.wellebex.gmubase.aidlservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.wellebex.gmubase.HsGlobalConfigInterface;
import com.wellebex.gmubase.utils.GlobalTempConfigData;

public class MultiProcessConfigService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new MyStub();
    }

    private static class MyStub extends HsGlobalConfigInterface.Stub {

        @Override
        public String readData(String key) {
            String config = GlobalTempConfigData.getConfig(key);
            // A missing key comes back as an empty string, so a caller across the binder cannot
            // tell it apart from a stored empty value.
            return config == null ? "" : config;
        }

        @Override
        public void setData(String key, String value) {
            GlobalTempConfigData.putConfig(key,value);
        }
    }
}
