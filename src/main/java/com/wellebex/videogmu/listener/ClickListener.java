/*
 * A single callback for a click, with no arguments or event data.
 */
package com.wellebex.videogmu.listener;

public interface ClickListener {
    void onClick();
}
