/*
 * Callback receiving a finished task on either error or success.
 */
package com.wellebex.jsnative.https;

public interface WXRequestListener {
    void onError(WXHttpTask task);
    void onSuccess(WXHttpTask task);
}
