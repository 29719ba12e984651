/*
 * Stand-in for Apache Weex's WXThread: secure(Runnable) wraps a task so an exception in it is logged instead of
 * killing the worker thread.
 */
package org.apache.weex.common;

import org.apache.weex.utils.WXLogUtils;

public class WXThread {

    public static Runnable secure(final Runnable runnable) {
        if (runnable == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    WXLogUtils.e("WXThread", "task failed: " + e);
                }
            }
        };
    }
}
