/*
 * Stand-in for Tencent TBS's QbSdk (com.tencent.smtt.sdk, the X5 core's set-up entry; the TBS SDK is not served here, it
 * is a host program's component). Only the members this project's TbsPrepareManager calls.
 * There is no X5 core here: nothing is downloaded or installed, so reset has nothing to clear and the TbsListener never
 * gets an event; initX5Environment reports, on the main thread, that initialisation is over and that the X5 view core
 * is not loaded (onViewInitFinished(false): pages use the system WebView, documents the stand-in TbsReaderView).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;

public class QbSdk {

    public interface PreInitCallback {

        void onCoreInitFinished();

        /**
         * @param isX5Core true if the X5 core was loaded, false if the system WebView is used
         */
        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * Clears an installed X5 core: the stand-in never installs one.
     */
    public static void reset(Context context) {
    }

    /**
     * The stand-in has no X5 core download or install whose progress it could report to the listener.
     */
    public static void setTbsListener(TbsListener listener) {
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
