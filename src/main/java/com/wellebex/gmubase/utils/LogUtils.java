/*
 * Logging facade over android.util.Log with one process-wide threshold and an optional watcher.
 * Each level method writes to logcat only when its level is at or above LOGLEVEL, which starts at
 * ERROR, but it forwards every message to the LogWatcher regardless of that threshold. The
 * Throwable overloads append "|" and the exception message, and the String... overloads run
 * String.format first, so logcat and the watcher see the same final text. Before reaching the
 * watcher, the tag is extended with the file, line and method of the first caller outside this
 * class, found by walking the current stack.
 */
package com.wellebex.gmubase.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class LogUtils {
    /**
     * These values match the android.util.Log priority constants, so isLoggable follows the order
     * VERBOSE < DEBUG < INFO < WARN < ERROR.
     */
    public static final int VERBOSE = 2;
    public static final int INFO = 4;
    public static final int DEBUG = 3;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    private static final String LOG_LEVEL_ERROR = "ERROR";
    private static final String LOG_LEVEL_WARN = "WARN";
    private static final String LOG_LEVEL_INFO = "INFO";
    private static final String LOG_LEVEL_DEBUG = "DEBUG";
    private static final String LOG_LEVEL_VERBOSE = "VERBOSE";
    /**
     * Shared, public and mutable threshold for logcat output; with the default ERROR, only the e
     * methods reach logcat.
     */
    public static int LOGLEVEL = ERROR;
    private static boolean save_Default = false;
    private static LogWatcher sLogWatcher;
    public static final String LIGHT_TAG = "HSLight";

    public static void setLogLevel(int level) {
        LOGLEVEL = level;
        Log.i("CordovaLog", "Changing log level to " + level);
    }

    public static void setLogLevel(String logLevel) {
        // Names are matched case-sensitively here, so an unrecognized name such as "debug" leaves
        // LOGLEVEL unchanged, though the message below still reports it.
        if (LOG_LEVEL_VERBOSE.equals(logLevel))
            LOGLEVEL = VERBOSE;
        else if(LOG_LEVEL_DEBUG.equals(logLevel))
            LOGLEVEL = DEBUG;
        else if(LOG_LEVEL_INFO.equals(logLevel))
            LOGLEVEL = INFO;
        else if(LOG_LEVEL_WARN.equals(logLevel))
            LOGLEVEL = WARN;
        else if(LOG_LEVEL_ERROR.equals(logLevel))
            LOGLEVEL = ERROR;
        Log.i("CordovaLog", "Changing log level to " + logLevel + "(" + LOGLEVEL + ")");
    }

    /**
     * Returns true if the message log level is loggable given the current log level.
     */
    public static boolean isLoggable( int logTagLevel) {
        // With LOGLEVEL at WARN (5), isLoggable(INFO) compares 4 >= 5 and returns false, while
        // WARN and ERROR return true.
        return (logTagLevel >= LOGLEVEL);
    }

    /**
     * Returns the current log level being used.
     */
    public static int getCurrentLogLevel() {
        return LOGLEVEL;
    }

    /**
     * Convert a string log level to an int
     */
    public static int getLogLevel(String logLevel) {
        // Case-insensitive, unlike setLogLevel(String). Anything unrecognized, null included, maps
        // to INFO rather than being ignored.
        if (LOG_LEVEL_VERBOSE.equalsIgnoreCase(logLevel)) {
            return VERBOSE;
        } else if (LOG_LEVEL_DEBUG.equalsIgnoreCase(logLevel)) {
            return DEBUG;
        } else if (LOG_LEVEL_INFO.equalsIgnoreCase(logLevel)) {
            return INFO;
        } else if (LOG_LEVEL_WARN.equalsIgnoreCase(logLevel)) {
            return WARN;
        } else if (LOG_LEVEL_ERROR.equalsIgnoreCase(logLevel)) {
            return ERROR;
        }
        return INFO;
    }



    public static void v(String tag, String message) {
        v(tag, message, save_Default);
    }

    @Deprecated
    public static void v(String tag, String message, boolean isDebugger) {
        // The logcat write is gated by the threshold, but the watcher call below runs for every
        // message.
        if (isLoggable(VERBOSE)) {
            Log.v(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.VERBOSE);
    }

    public static void d(String tag, String message) {
        d(tag, message, save_Default);
    }

    @Deprecated
    public static void d(String tag, String message, boolean isDebugger) {
        if (isLoggable(DEBUG)) {
            Log.d(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.DEBUG);
    }

    public static void i(String tag, String message) {
        i(tag, message, save_Default);
    }

    public static void i(String tag, String message, boolean isDebugger) {
        if (isLoggable(INFO)) {
            Log.i(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.INFO);
    }

    public static void w(String tag, String message) {
        w(tag, message, save_Default);
    }

    @Deprecated
    public static void w(String tag, String message, boolean isDebugger) {

        if (isLoggable(WARN)) {
            Log.w(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.WARN);

    }

    public static void e(String tag, String message) {
        e(tag, message, save_Default);
    }

    @Deprecated
    public static void e(String tag, String message, boolean isDebugger) {

        if (isLoggable(ERROR)) {
            Log.e(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.ERROR);

    }

    public static void v(String tag, String message, Throwable throwable) {
        v(tag, message, throwable, save_Default);
    }

    public static void v(String tag, String message, Throwable throwable, boolean isDebugger) {
        // A Throwable with no message appends "|null".
        message += "|" + throwable.getMessage();
        if (isLoggable(VERBOSE)) {
            Log.v(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.VERBOSE);
    }

    public static void d(String tag, String message, Throwable throwable) {
        d(tag, message, throwable, save_Default);
    }

    public static void d(String tag, String message, Throwable throwable, boolean isDebugger) {
        message += "|" + throwable.getMessage();
        if (isLoggable(DEBUG)) {
            Log.d(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.DEBUG);
    }

    public static void i(String tag, String message, Throwable throwable) {
        i(tag, message, throwable, save_Default);
    }

    public static void i(String tag, String message, Throwable throwable, boolean isDebugger) {
        message += "|" + throwable.getMessage();
        if (isLoggable(INFO)) {
            Log.i(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.INFO);
    }

    public static void w(String tag, String message, Throwable throwable) {
        w(tag, message, throwable, save_Default);
    }

    public static void w(String tag, String message, Throwable throwable, boolean isDebugger) {
        message += "|" + throwable.getMessage();
        if (isLoggable(WARN)) {
            Log.w(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.WARN);
    }

    public static void e(String tag, String message, Throwable throwable) {
        e(tag, message, throwable, save_Default);
    }

    public static void e(String tag, String message, Throwable throwable, boolean isDebugger) {
        message += "|" + throwable.getMessage();
        if (isLoggable(ERROR)) {
            Log.e(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.ERROR);
    }

    /**
     * Normal log.
     * Usage: LogUtils.v("Foo", "The package is %s", "com.foo");
     *
     * @param tag     The log tag.
     * @param message The message you would like logged.
     * @param objects The arguments in message.
     */
    public static void v(String tag, String message, String... objects) {
        v(tag, message, save_Default, objects);
    }

    public static void v(String tag, String message, boolean isDebugger, String... objects) {
        // The String arguments are copied into an Object[] and handed to String.format. A pattern
        // that does not fit them, such as "%d" with a string, throws there before anything is
        // logged. Example: ("Foo", "The package is %s", "com.foo") logs "The package is com.foo".
        message = String.format(message, Arrays.copyOf(objects, objects.length, Object[].class));
        if (isLoggable(VERBOSE)) {
            Log.v(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.VERBOSE);
    }

    public static void d(String tag, String message, String... objects) {
        d(tag, message, save_Default, objects);
    }

    public static void d(String tag, String message, boolean isDebugger, String... objects) {
        message = String.format(message, Arrays.copyOf(objects, objects.length, Object[].class));
        if (isLoggable(DEBUG)) {
            Log.d(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.DEBUG);
    }

    public static void i(String tag, String message, String... objects) {
        i(tag, message, save_Default, objects);
    }

    public static void i(String tag, String message, boolean isDebugger, String... objects) {
        message = String.format(message, Arrays.copyOf(objects, objects.length, Object[].class));
        if (isLoggable(INFO)) {
            Log.i(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.INFO);
    }

    public static void w(String tag, String message, String... objects) {
        w(tag, message, save_Default, objects);
    }

    public static void w(String tag, String message, boolean isDebugger, String... objects) {
        message = String.format(message, Arrays.copyOf(objects, objects.length, Object[].class));
        if (isLoggable(WARN)) {
            Log.w(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.WARN);
    }

    public static void e(String tag, String message, String... objects) {
        e(tag, message, save_Default, objects);
    }

    public static void e(String tag, String message, boolean isDebugger, String... objects) {
        message = String.format(message, Arrays.copyOf(objects, objects.length, Object[].class));
        if (isLoggable(ERROR)) {
            Log.e(tag, message);
        }
        sendLogToWatcher(tag, message, LogLevel.ERROR);
    }

    /**
     * 获取某个函数的位置信息
     */
    private static String getMethodTag(StackTraceElement element) {
        // Produces text such as "[MainActivity.java | 42 | onCreate]", which sendLogToWatcher
        // appends directly to the tag.
        StringBuilder builder = new StringBuilder();
        builder.append("[")
                .append(element.getFileName())
                .append(" | ")
                .append(element.getLineNumber())
                .append(" | ")
                .append(element.getMethodName())
                .append("]");
        return builder.toString();
    }

    /**
     * 寻找调用打印的函数
     */
    private static StackTraceElement getTargetStackTraceElement() {
        // Walks the frames from the innermost outward: first the stack-capture call itself, then
        // this class's own frames. The first frame right after a LogUtils frame that is not itself
        // in LogUtils is the caller of the public log method. For a call from Main.load through
        // e(tag, msg) and its overloads, the result is the Main.load frame; null is returned if no
        // such frame exists.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        boolean shouldTrace = false;
        for (StackTraceElement st : stack) {
            boolean isLogMethod = st.getClassName().equals(LogUtils.class.getName());
            if (shouldTrace && !isLogMethod) {
                return st;
            }
            shouldTrace = isLogMethod;
        }
        return null;
    }

    /**
     * Receives the level name, the tag with the caller location appended, and the message, after
     * formatting and regardless of LOGLEVEL.
     */
    public interface LogWatcher {
        void onLog(String level, String tag, String msg);
    }

    public static void setLogWatcher(LogWatcher watcher) {
        // Only one watcher is held, so a new one replaces the previous one, and null stops
        // forwarding.
        sLogWatcher = watcher;
    }

    private static void sendLogToWatcher(String tag, String msg, LogLevel level) {
        // Messages with an empty tag or message are not forwarded, though they may already have
        // gone to logcat.
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) && (level != null)) {
            if(sLogWatcher != null) {
                // The stack walk runs only when a watcher is set, so logging without a watcher
                // skips that cost.
                sLogWatcher.onLog(level.getName(), tag + getMethodTag(getTargetStackTraceElement()), msg);
            }
        }
    }
}
