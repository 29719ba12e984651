/*
 * A single callback with no arguments, no return value and no data.
 */
package com.wellebex.videogmu.listener;

public interface ResultListener {

    void callback();

}
