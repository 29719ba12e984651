/*
 * Reports any uncaught exception as an event through NetworksCountly, then passes it to the
 * default handler that was installed earlier. init installs this single instance as the default
 * handler and remembers the previous one; the stored activity is used only when no other handler
 * is left.
 */
package com.dorvalia.countly;

import android.app.Activity;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CountlyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static CountlyCrashHandler INSTANCE = new CountlyCrashHandler();

    private Context context = null;

    private Activity activity = null;

    private Thread.UncaughtExceptionHandler mDefaultHandler = null;


    private CountlyCrashHandler() {
    }

    public static CountlyCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    /**
     * 捕获全局异常，重写Thread的未捕获异常处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);

        // Comparing with this keeps the handler from calling itself after init has run twice; with
        // no other handler, the app's onTerminate runs and the process exits with status 1.
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);

        } else {
            this.activity.getApplication().onTerminate();
            System.exit(1);
        }
    }


    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        Map<String, Object> segmentation = new HashMap<>();
        // Class.toString gives a value such as "class java.lang.IllegalStateException".
        segmentation.put("exception_name", ex.getClass().toString());
        segmentation.put("exception_reason", ex.getMessage());
        segmentation.put("exception_callStackSymbols", getTraceString(ex));
        NetworksCountly.getInstance().sendEvent("APP_UNCAUGHT_EXCEPTION_HANDLED",segmentation);
        return true;
    }

    private String getTraceString(Throwable ex) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        // The trace includes each chained cause, as printStackTrace prints them.
        ex.printStackTrace(printWriter);
        return result.getBuffer().toString();

    }

}
