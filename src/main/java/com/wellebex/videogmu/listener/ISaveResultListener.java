/*
 * Reports a save outcome as an integer code plus message text.
 */
package com.wellebex.videogmu.listener;

public interface ISaveResultListener {
    void onResult(int code, String msg);
}
