/*
 * A single no-argument callback for a return action that carries no data.
 */
package com.wellebex.videogmu.listener;

public interface ReturnListener {
    void onReturn();
}
