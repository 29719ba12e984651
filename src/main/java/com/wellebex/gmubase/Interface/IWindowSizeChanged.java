/*
 * Receives the new window width and height after a size change.
 */
package com.wellebex.gmubase.Interface;

public interface IWindowSizeChanged {
    void onChanged(int width, int height);
}
