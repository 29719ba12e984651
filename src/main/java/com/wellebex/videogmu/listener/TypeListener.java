/*
 * Two no-argument callbacks, cancel and confirm, for a two-choice outcome.
 */
package com.wellebex.videogmu.listener;

public interface TypeListener {
    void cancel();

    void confirm();
}
